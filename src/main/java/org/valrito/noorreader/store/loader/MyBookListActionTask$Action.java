package org.valrito.noorreader.store.loader;

/**
 * The two operations a my-book list task can run on a book.
 */
public enum MyBookListActionTask$Action {
        ADD_TO_MY_BOOK, REMOVE_FROM_MY_BOOK
    }
