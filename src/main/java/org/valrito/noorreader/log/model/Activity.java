/*
 * Three constants naming log activity kinds: adding, removing and reading.
 */
package org.valrito.noorreader.log.model;

public enum Activity {
    ADD,
    REMOVE,
    Reading;
}
