/*
 * Compact find-in-text bar that shows the query, a "current/total" counter and next/previous
 * arrows. The host passes results in through showResults and listens through OnNavigateListener.
 * Arrow clicks move currentIndex by one and report the new index, then updateButtons re-derives
 * the arrow states and the counter from currentIndex and totalResults. reset sets totalResults to
 * -1, so hasResults reports false until a search has returned a count.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import unnamed.PersianTextUtils;
import unnamed.ViewAlphaUtils;

public class FindBar extends LinearLayout {
    public interface OnNavigateListener {
        public void onNavigate(int index);
        public void onClose();
    }

	public TextView queryText;
	public TextView counterText;
	public ImageView nextButton;
	public ImageView prevButton;
	public OnNavigateListener navigateListener;
	/**
	 * -1 after reset means no search has completed yet; 0 means a search found nothing.
	 */
	public int totalResults;
	public int currentIndex;
	/**
	 * One listener serves the close, next and previous views, told apart by view id.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.findbar_close:
                    if (navigateListener != null)
                        navigateListener.onClose();
                    break;
                case R.id.imageview_next:
                    if (navigateListener != null)
                        navigateListener.onNavigate(++currentIndex);
                    updateButtons();
                    break;
                case R.id.imageview_prev:
                    if (navigateListener != null)
                        navigateListener.onNavigate(--currentIndex);
                    updateButtons();
                    break;
            }
        }
    };

	public FindBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(context, R.layout.widget_findbar, this);
		queryText = (TextView) findViewById(R.id.textview_title);
		counterText = (TextView) findViewById(R.id.textview_counter);
		nextButton = (ImageView) findViewById(R.id.imageview_next);
		nextButton.setOnClickListener(clickListener);
		prevButton = (ImageView) findViewById(R.id.imageview_prev);
		prevButton.setOnClickListener(clickListener);
		findViewById(R.id.findbar_close).setOnClickListener(clickListener);
		// Runs after all views are found, because updateButtons touches both arrows and the
		// counter.
		reset();
	}

	public boolean hasResults() {
		return totalResults > 0;
	}

	/**
	 * currentIndex is zero-based; the counter shows it plus one.
	 */
	public void showResults(String query, int total, int currentIndex) {
		SpannableStringBuilder span = new SpannableStringBuilder(getContext()
				.getString(R.string.pref_search_results));
		int resultsColor = getContext().getResources().getColor(
                R.color.default_dark_primary_bg);
		span.setSpan(new ForegroundColorSpan(resultsColor), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The query is appended after the span is set with exclusive bounds, so only the results
		// label is coloured and the quoted query keeps the default colour.
		span.append(" \"" + query + "\"");
		queryText.setText(span);

		this.totalResults = total;
		this.currentIndex = currentIndex;
		updateButtons();
	}

	public void reset() {
		totalResults = -1;
		currentIndex = 0;
		updateButtons();
	}

	public final void updateButtons() {
        int enableColor = ContextCompat.getColor(getContext(), R.color.icon_enabled);
        int disableColor = ContextCompat.getColor(getContext(), R.color.icon_disabled);

        // Next is enabled only before the last result: with 5 results, indices 0 to 3 enable it
        // and index 4 disables it; with a total of 0 or -1 it stays disabled.
        nextButton.setEnabled(currentIndex < totalResults - 1);
		nextButton.setColorFilter(nextButton.isEnabled() ?
        		enableColor : disableColor);
        // A disabled arrow gets the disabled tint and is also dimmed to half alpha.
        ViewAlphaUtils.setAlpha(nextButton, nextButton.isEnabled() ? 1f : 0.5f);

		prevButton.setEnabled(currentIndex > 0);
        prevButton.setColorFilter(prevButton.isEnabled() ?
        		enableColor : disableColor);
        ViewAlphaUtils.setAlpha(prevButton, prevButton.isEnabled() ? 1f : 0.5f);

		// For example, index 2 of 5 results gives "3/5" before PersianTextUtils.localize is
		// applied.
		counterText.setText(PersianTextUtils.localize(
                (currentIndex + 1) + "/" + totalResults, -1));
	}

	public int getCurrentResultIndex() {
		return currentIndex;
	}

	public void setOnNavigateListener(OnNavigateListener listener) {
		this.navigateListener = listener;
	}
}
