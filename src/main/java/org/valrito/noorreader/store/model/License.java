/*
 * Separates free from purchased content with two lowercase constants.
 */
package org.valrito.noorreader.store.model;

public enum License {
        free, purchased
    }
