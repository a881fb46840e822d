/*
 * Tests the series screen that a store deep link opens: its books in each tab, a language filter
 * taken from the link, link parsing under another default locale, and closing when the link names
 * no series. start opens the link from a store activity and builds SeriesActivity from the intent
 * that Ui.started returns for that store activity. open also waits until every tab holds at least
 * one book. titles reads a tab's titles through tab, which fetches that tab's fragment from the
 * view pager's adapter.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;

import unnamed.BookListFragment;
import unnamed.SliderItemClickListener;

/** One series of the store (here a subject), opened by a store link: its books in each tab. */
@RunWith(StubServerRunner.class)
public class SeriesActivityTest {

    @Test
    public void listsTheSubjectsBooksPerTab() throws Exception {
        // open returns only once each of the tabs has at least one book, so the title checks below
        // see loaded lists.
        SeriesActivity activity = open("noorreader://subject/4003");
        assertEquals(3, activity.tabLayout.getTabCount());
        // most downloaded free, newest, all (by title)
        assertEquals(List.of("Notes on Logic"), titles(activity, 0));
        assertEquals(List.of("Lessons in Grammar", "Notes on Logic"), titles(activity, 1));
        // The all tab holds both titles in title order, the same two books as the newest tab.
        assertEquals(List.of("Lessons in Grammar", "Notes on Logic"), titles(activity, 2));
    }

    @Test
    public void aLanguageOfTheLinkKeepsOnlyItsBooks() throws Exception {
        SeriesActivity activity = open("noorreader://subject/4003?languageId=3");
        // Compared with the unfiltered link, languageId=3 drops Lessons in Grammar from the all
        // tab.
        assertEquals(List.of("Notes on Logic"), titles(activity, 2));
    }

    @Test
    public void aLinkIsReadAlikeInEveryLocaleAndOneToNoSeriesCloses() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(SeriesActivity.SeriesMaster.COLLECTION, start("noorreader://collection/5001").master);
        } finally {
            // Restored in finally, so later tests run in the original locale even when the
            // assertion fails.
            Locale.setDefault(locale);
        }
        // A book link names no series, so the activity is already finishing right after setup.
        assertTrue(start("noorreader://book/1003").isFinishing());
    }

    private static SeriesActivity start(String link) throws Exception {
        Activity from = Robolectric.setupActivity(StoreActivity.class);
        SliderItemClickListener.openLink(from, link);
        return Robolectric.buildActivity(SeriesActivity.class, Ui.started(from, SeriesActivity.class)).setup().get();
    }

    private static SeriesActivity open(String link) throws Exception {
        SeriesActivity activity = start(link);
        Await.until("the tabs' books", () -> {
            for (int tab = 0; tab < activity.tabLayout.getTabCount(); tab++) {
                // An empty adapter means that tab's page has not arrived yet, so the wait goes on.
                if (tab(activity, tab).adapter.getItemCount() == 0) {
                    return false;
                }
            }
            return true;
        });
        return activity;
    }

    private static BookListFragment tab(SeriesActivity activity, int tab) {
        // The cast assumes every tab's fragment is a BookListFragment.
        return (BookListFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, tab);
    }

    private static List<String> titles(SeriesActivity activity, int tab) {
        List<String> titles = new ArrayList<>();
        BookListFragment fragment = tab(activity, tab);
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            titles.add(fragment.adapter.getItem(i).getTitle());
        }
        return titles;
    }
}
