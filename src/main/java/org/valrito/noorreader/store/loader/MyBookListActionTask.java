/*
 * Only holds the Action enum; the class has no members of its own.
 */
package org.valrito.noorreader.store.loader;

public final class MyBookListActionTask {
    /**
     * The two operations a my-book list task can run on a book.
     */
    public enum Action {
            ADD_TO_MY_BOOK, REMOVE_FROM_MY_BOOK
        }
}
