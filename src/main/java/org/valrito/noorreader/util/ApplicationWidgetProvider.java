/*
 * Draws a home-screen widget showing covers of the most recently read books in a grid of up to 5
 * rows by 10 columns, each cover opening its book at the last read position. onUpdate and
 * onAppWidgetOptionsChanged store the Context in a field, then call createRemoteViews, which sizes
 * the grid from the widget's dimensions, queries the library database and fills fixed image slots
 * looked up by name. The id lookups read that stored Context, so they run only after a callback
 * has set it. sendUpdateBroadcast lets other components refresh every placed widget.
 */
package org.valrito.noorreader.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.sql.SQLException;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

import unnamed.AccessChecker;
import unnamed.LibraryDocument;
import unnamed.LibraryViewUtils;
import unnamed.MessageBuilder;
import unnamed.StringUtils;

public class ApplicationWidgetProvider extends AppWidgetProvider {

    /**
     * The grid never exceeds these bounds, and slot names are computed from them, so the layout's
     * image slots follow this 10-column numbering.
     */
    private static final int IMAGE_VIEW_COLUMN = 10;
    private static final int IMAGE_VIEW_ROW = 5;
    /**
     * Set by each callback before drawing; while it is still null, the id lookups and
     * createRemoteViews would throw NullPointerException.
     */
    public Context context;

    //sending broadcast explicitly to appWidgetProvider to receive by all the instances of the appWidget
    public static void sendUpdateBroadcast(Context context) {
        // Gathers the ids of all placed instances of this widget and sends an explicit
        // ACTION_APPWIDGET_UPDATE carrying them, which AppWidgetProvider routes into onUpdate.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ApplicationWidgetProvider.class));
        Intent updateIntent = new Intent(context.getApplicationContext(), ApplicationWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        this.context = context;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        RemoteViews view = createRemoteViews(newOptions);
        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;

        for (int appWidgetId : appWidgetIds) {
            // Each widget is drawn from its own current size options, so widgets of different
            // sizes get different grid sizes.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            RemoteViews remoteViews = createRemoteViews(options);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    public final int getImageViewId(int row, int column) {
        Resources resources = context.getResources();
        // Slots are numbered row by row from 1 with a stride of 10; for example, row 1, column 2
        // gives index 1*10+2+1 = 13. getIdentifier returns 0 when no id with the built name
        // exists.
        String imageViewName = MessageBuilder.concatStringInt("image", row * IMAGE_VIEW_COLUMN + column + 1);
        int id = resources.getIdentifier(imageViewName, "id", context.getPackageName());
        return id;
    }

    public final int getRowViewId(int row) {
        Resources resources = context.getResources();
        String rowViewName = MessageBuilder.appendSumAsString(row, 1, MessageBuilder.newBuilderOf("widget_row"));
        // Looked up by name at runtime like the image slots, giving 0 if the layout has no such
        // id.
        int id = resources.getIdentifier(rowViewName, "id", context.getPackageName());
        return id;
    }

    public final RemoteViews createRemoteViews(Bundle newOptions) {
        context.getResources().getDimensionPixelSize(R.dimen.widget_min_height);
        context.getResources().getDimensionPixelSize(R.dimen.widget_min_width);

        int screenWidth;
        int screenHeight;

        int orientation = context.getResources().getConfiguration().orientation;

        // Portrait takes the narrow minimum width and the tall maximum height, while landscape
        // takes the maximum width and the minimum height. The dp values are turned into pixels
        // with the display density; for example, 250 dp at density 2 gives 500 px.
        if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * context.getResources().getDisplayMetrics().density);
            screenHeight = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);
        } else {
            screenWidth = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
            screenHeight = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) * context.getResources().getDisplayMetrics().density);
        }

        float rowLayoutPadding = 10 * context.getResources().getDisplayMetrics().density;
        float widgetPaddingVertical = 2 * 2 * context.getResources().getDisplayMetrics().density;

        // cover height plus a 3dp margin and the row padding
        float XdpiSpace = 3 * context.getResources().getDisplayMetrics().density + context.getResources().getDimensionPixelSize(R.dimen.widget_cover_height) + rowLayoutPadding;
        // Rows are the widget height plus 4 dp of padding, divided by the space one row needs and
        // truncated. For example, at density 2 with a 100 px cover and a 400 px height, 408 / (6 +
        // 100 + 20) = 3.2, giving 3 rows.
        double Y = screenHeight + widgetPaddingVertical;
        double rowCount = ((Y / XdpiSpace) + 0.0);
        int row_count = (int) rowCount;
        // Capped at 5 rows, and at least one row is kept even when the widget is shorter than a
        // single row.
        if (row_count > IMAGE_VIEW_ROW)
            row_count = IMAGE_VIEW_ROW;
        else if (row_count == 0)
            row_count = 1;


        float widgetPaddingHorizontal = 2 * 2 * context.getResources().getDisplayMetrics().density;
        // cover width plus a 3dp margin
        float XPPCItem_needed_gArea_Width = context.getResources().getDimensionPixelSize(R.dimen.widget_cover_width) + 3 * context.getResources().getDisplayMetrics().density;
        // Columns are the width less 4 dp of padding, divided by one cover width plus 3 dp and
        // truncated. For example, at density 2 with an 80 px cover and a 500 px width, 492 / 86 =
        // 5.7, giving 5 columns; the result is then clamped to 1..10 like the rows.
        double X = screenWidth - widgetPaddingHorizontal;
        double columnCount = ((X / XPPCItem_needed_gArea_Width) + 0.0);
        int column_count = (int) columnCount;
        if (column_count > IMAGE_VIEW_COLUMN)
            column_count = IMAGE_VIEW_COLUMN;
        else if (column_count == 0)
            column_count = 1;

        LibraryDataProvider dataProvider = LibraryDataProvider.getInstance();
        // Fetches no more books than the grid can show, newest LastReadDate first.
        int limit = row_count * column_count;
        List<LibraryDocument> latelyReadBooks;
        try {
            QueryBuilder builder = dataProvider.database.getDao(LibraryDocument.class).queryBuilder();
            builder.orderBy("LastReadDate", false).limit((long) limit);
            latelyReadBooks = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query is treated like an empty library, so every row is hidden.
            latelyReadBooks = null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_recent_books);

        // Index of the next book to place; it advances only when a slot receives a book, so the
        // grid fills row by row.
        int id = 0;
        if (latelyReadBooks != null && latelyReadBooks.size() > 0) {
            for (int i = 0; i < IMAGE_VIEW_ROW; i++) {
                // Each row starts visible and is hidden again only when its first slot gets no
                // book.
                remoteViews.setViewVisibility(getRowViewId(i), View.VISIBLE);
                for (int j = 0; j < IMAGE_VIEW_COLUMN; j++) {
                    // A slot past the computed column count or past the last book stays empty. For
                    // example, with 2 columns and 3 books, row 0 shows books 0 and 1, row 1 shows
                    // book 2 and hides column 1 onward, and row 2 and later are hidden whole at
                    // column 0.
                    if (j >= column_count || id >= latelyReadBooks.size()) {
                        if (j == 0) {
                            remoteViews.setViewVisibility(getRowViewId(i), View.GONE);
                            break;
                        } else {
                            remoteViews.setViewVisibility(getImageViewId(i, j), View.GONE);
                        }
                    } else {
                        LibraryDocument book = latelyReadBooks.get(id++);
                        if (book != null) {
                            String docID = book.getDocId();
                            // The document is read again by id, so the click target uses its
                            // current record and access rights.
                            LibraryDocument openBook = LibraryDataProvider.getInstance().getDocument(docID);
                            // If the book is no longer found, or may not be read, the intent stays
                            // null and the click has nothing to start.
                            Intent intent = null;
                            if (openBook != null && AccessChecker.check(context, openBook.getAccessInfo(), false)) {
                                intent = new Intent();
                                intent.putExtra("doc_id", docID).putExtra("doc_title", openBook.getTitle());
                                // The pair's first value is used as the section title and its
                                // second as the page number; empty values are left out of the
                                // intent.
                                Pair<String, String> position = openBook.getLastReadPosition();
                                if (!StringUtils.isEmpty(position.first) && !intent.hasExtra("section_title")) {
                                    intent.putExtra("section_title", position.first);
                                }
                                if (!StringUtils.isEmpty(position.second) && !intent.hasExtra("page_no")) {
                                    intent.putExtra("page_no", position.second);
                                }
                                // PDF documents open in MuPDFActivity; other documents open in
                                // ScrollViewActivity or PageViewActivity, depending on the
                                // configured page view type.
                                intent.setClass(context,
                                        LibraryViewUtils.isPdfDocument(docID) ? MuPDFActivity.class
                                        : Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                                        ? ScrollViewActivity.class : PageViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            // The doc id hash as request code gives each cover its own
                            // PendingIntent, so one does not overwrite another; each update puts
                            // the book's latest position into it.
                            PendingIntent pendingIntent = intent == null ? null : PendingIntent.getActivity(context, book.getDocId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            int w = context.getResources().getDimensionPixelSize(R.dimen.widget_cover_height) / 2;
                            int h = context.getResources().getDimensionPixelSize(R.dimen.widget_cover_width) / 2;
                            ImageSize size = new ImageSize(w, h);
                            Bitmap coverBitmap = null;
                            try {
                                // Any failure while loading the cover is ignored; no bitmap is
                                // set, but the slot is still given its click action and made
                                // visible.
                                coverBitmap = ImageLoader.getInstance().loadImageSync(LibraryDataProvider.getInstance().getCoverUri(book.getCoverName()), size);
                            } catch (Exception ex) {
                                /*do nothing*/
                            }
                            if (coverBitmap != null)
                                remoteViews.setImageViewBitmap(getImageViewId(i, j), coverBitmap);

                            remoteViews.setOnClickPendingIntent(getImageViewId(i, j), pendingIntent);
                            remoteViews.setViewVisibility(getImageViewId(i, j), View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            // With no books at all, every one of the 5 rows is hidden.
            for (int i = 0; i < IMAGE_VIEW_ROW; i++) {
                remoteViews.setViewVisibility(getRowViewId(i), View.GONE);
            }
        }
        return remoteViews;
    }
}
