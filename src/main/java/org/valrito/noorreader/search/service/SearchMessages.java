/*
 * Names search outcomes: I/O, nothing-indexed, parser and inefficient-query errors, plus END.
 */
package org.valrito.noorreader.search.service;

public enum SearchMessages {
    Error_IO, Error_Nothing_Indexed, Error_Parser, Error_Inefficient_Query, END
}
