/*
 * Lists the three library search kinds, each of which shows its title string through toString.
 */
package org.valrito.noorreader.search;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

public enum SearchType {
    BOOK_CONTENT(R.string.book_content),
	BOOK_TITLE(R.string.search_books_by_title),
	BOOK_AUTHOR(R.string.search_books_by_author);

	private int titleResId;

	SearchType(int titleResId) {
		this.titleResId = titleResId;
	}

	@Override
	public String toString() {
		// Resolved through the app context on every call rather than cached.
		return ReaderApp.appContext.getString(titleResId);
	}
}
