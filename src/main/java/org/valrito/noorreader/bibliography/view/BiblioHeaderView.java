/*
 * Header for one book: it inflates biblio_header into this frame, keeps its cover, title, detail
 * and extra views, and puts a click listener on the cover. bindData stores the book id and fills
 * the text views with title, author and publisher in that order. It then asks LibraryDataProvider
 * for a cover URI and loads it with ImageLoader after ServerSetting resolves it. The cover
 * listener reads the stored bookId at click time, so bindData must run before the cover can open
 * anything.
 */
package org.valrito.noorreader.bibliography.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorreader.R;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.noorreader.library.LibraryDataProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.StringUtils;
import unnamed.ViewUtils;

public class BiblioHeaderView extends FrameLayout {

    public ImageView imageView;
    public TextView titleView;
    public TextView detailView;
    public TextView extraView;

    public BiblioHeaderView(Context context) {
        super(context);
        initView();
    }

    public BiblioHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        View view = View.inflate(getContext(), R.layout.biblio_header, this);
        imageView = view.findViewById(R.id.image);
        titleView = view.findViewById(R.id.title);
        detailView = view.findViewById(R.id.detail);
        extraView = view.findViewById(R.id.extra);
        // When LayoutUtils reports reversed alignment, all three text lines get right gravity
        // together so they stay aligned with one another.
        if(LayoutUtils.isAlignmentReversed()) {
            titleView.setGravity(Gravity.RIGHT);
            detailView.setGravity(Gravity.RIGHT);
            extraView.setGravity(Gravity.RIGHT);
        }

        imageView.setOnClickListener(imageClickListener);
    }

    /**
     * Shows the book's title, author and publisher (each hidden when missing) and its cover.
     */
    public void bindData(String bookId, String title, String publisher, String author) {
        // Kept in a field because imageClickListener looks the cover up again by this id on each
        // click.
        this.bookId = bookId;
        ViewUtils.setTextOrHide(titleView, title, View.GONE);
        ViewUtils.setTextOrHide(detailView, author, View.GONE);
        ViewUtils.setTextOrHide(extraView, publisher, View.GONE);
        String coverUri = LibraryDataProvider.getInstance().getCoverUri(bookId);
        // With no cover URI, no image request is made.
        if (!StringUtils.isEmpty(coverUri)) {
            ImageLoader.getInstance().displayImage(ServerSetting.resolve(coverUri), imageView);
        }
    }

    public String bookId;
    // Opens the book's cover image full screen, if one is available
    public OnClickListener imageClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            String coverUri = LibraryDataProvider.getInstance().getCoverUri(bookId);
            if(!StringUtils.isEmpty(coverUri)) {
                Intent imgActivity = new Intent(getContext(), ImageActivity.class);
                // The extra holds the cover URI as LibraryDataProvider returned it, not passed
                // through ServerSetting.resolve, under the key img_src.
                imgActivity.putExtra("img_src", coverUri);
                getContext().startActivity(imgActivity);
            }
        }
    };
}
