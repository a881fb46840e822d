/*
 * Shows a rating summary: the average score, a RatingBar, the comment count and, for each of five
 * vote counts, a count text and a bar sized to its share of all votes. The constructor inflates
 * the layout, caches its views, grays the rating bar on Lollipop and later, and rewrites every
 * TextView in the tree with Persian digits and the medium font. setData stores the CommentStats
 * first, because animateBar reads its total. It then fills the texts and, unless
 * setAnimation(false) was called, animates each bar up from 0. Numbers pass through formatNumber
 * and toPersianDigits, which swap only ASCII digits.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.CommentStats;

public class CommentHeaderLayout extends RelativeLayout {
    public RelativeLayout headerRoot;
    public RatingBar ratingBar;
    public TextView totalText, averageText;
    public TextView countText1, countText2, countText3, countText4, countText5;
    public ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;
    public CommentStats commentStats;
    /**
     * Read by animateBar on each setData call, so setAnimation must be called before setData to
     * take effect.
     */
    public boolean animate = true;

    public CommentHeaderLayout(Context context) {
        this(context, null);
    }

    public CommentHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        CommentHeaderLayout.inflate(getContext(), R.layout.layout_comment_holder, this);

        headerRoot = (RelativeLayout) findViewById(R.id.headerRoot);
        totalText = (TextView) findViewById(R.id.textTotalAverage);
        averageText = (TextView) findViewById(R.id.textAverage);
        TextView percentText1 = (TextView) findViewById(R.id.textPercent1);
        TextView percentText2 = (TextView) findViewById(R.id.textPercent2);
        TextView percentText3 = (TextView) findViewById(R.id.textPercent3);
        TextView percentText4 = (TextView) findViewById(R.id.textPercent4);
        TextView percentText5 = (TextView) findViewById(R.id.textPercent5);
        countText1 = (TextView) findViewById(R.id.textVotesCount1);
        countText2 = (TextView) findViewById(R.id.textVotesCount2);
        countText3 = (TextView) findViewById(R.id.textVotesCount3);
        countText4 = (TextView) findViewById(R.id.textVotesCount4);
        countText5 = (TextView) findViewById(R.id.textVotesCount5);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
        progressBar4 = (ProgressBar) findViewById(R.id.progressBar4);
        progressBar5 = (ProgressBar) findViewById(R.id.progressBar5);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#a0a0a0"), PorterDuff.Mode.SRC_ATOP);
        }

        // Runs once, over the texts the layout was inflated with; texts set later by setData are
        // converted on their own.
        CommentHeaderLayout.setBatchTypeface(headerRoot);
    }

    public final void animateBar(int count, ProgressBar bar) {
        // Bar percentage, integer-truncated: 3 of 7 votes gives 42, and no votes at all give 0.
        int total = commentStats.getTotalCount();
        int value = total == 0 ? 0 : (count * 100) / total;
        if (animate) {
            // The bar climbs from 0 to its value over 1000 ms through ProgressAnimation.
            ProgressAnimation progressAnimation = new ProgressAnimation(bar, 0, value, 1000);
            bar.startAnimation(progressAnimation);
        } else
            bar.setProgress(value);
    }

    public void setAnimation(boolean value) {
        animate = value;
    }

    /**
     * commentStats must be non-null, and it is stored before anything else because animateBar
     * reads its total count.
     */
    public void setData(CommentStats commentStats) {
        this.commentStats = commentStats;

        // Keeping three characters truncates rather than rounds: an average whose text is 4.25
        // shows as 4.2, in Persian digits, while the '.' is kept as is.
        String totalAverage = CommentHeaderLayout.toPersianDigits(String.valueOf(commentStats.getAverageRating()));
        if (totalAverage.length() > 3)
            totalAverage = totalAverage.substring(0, 3);
        totalText.setText(totalAverage);

        averageText.setText(formatNumber(this.commentStats.getCommentCount()));
        countText1.setText(formatNumber(this.commentStats.getCount1()));
        countText2.setText(formatNumber(this.commentStats.getCount2()));
        countText3.setText(formatNumber(this.commentStats.getCount3()));
        countText4.setText(formatNumber(this.commentStats.getCount4()));
        countText5.setText(formatNumber(this.commentStats.getCount5()));

        ratingBar.setRating(this.commentStats.getAverageRating());

        animateBar(this.commentStats.getCount1(), progressBar1);
        animateBar(this.commentStats.getCount2(), progressBar2);
        animateBar(this.commentStats.getCount3(), progressBar3);
        animateBar(this.commentStats.getCount4(), progressBar4);
        animateBar(this.commentStats.getCount5(), progressBar5);
    }

    /**
     * Walks the tree depth first. A child is tested against both types separately, so a nested
     * group is fully converted before the TextView check on that same child. A null root does
     * nothing.
     */
    private static void setBatchTypeface(ViewGroup viewGroup) {
        if (viewGroup == null)
            return;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                CommentHeaderLayout.setBatchTypeface((ViewGroup) childView);
            }
            if (childView instanceof TextView) {
                TextView txt = (TextView) childView;
                txt.setText(CommentHeaderLayout.toPersianDigits(txt.getText().toString()));
                txt.setTypeface(Font.MEDIUM.getTypeface());
            }
        }
    }

    /**
     * Builds a fresh US-locale formatter on each call and forces ',' grouping, then converts
     * digits: 12345 becomes 12,345 and then the same string in Persian digits.
     */
    public static String formatNumber(int number) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        return toPersianDigits(formatter.format(number));
    }

    /**
     * Adds U+06C0 to each ASCII digit, mapping '0' (U+0030) to U+06F0 up to '9' to U+06F9, the
     * extended Arabic-Indic digits; '3' becomes U+06F3. Every other character, including '.' and
     * ',', is kept.
     */
    public static String toPersianDigits(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > '9' || chars[i] < '0')
                continue;
            chars[i] = (char) ('\u06C0' + chars[i]);
        }
        return new String(chars);
    }

    /**
     * Interpolates a ProgressBar's progress linearly from from to to over the given duration; with
     * from 0 and to 42, the halfway point sets 21, and the float is truncated when set.
     */
    public class ProgressAnimation extends Animation {
        public ProgressBar bar;
        public float from;
        public float to;

        public ProgressAnimation(ProgressBar bar, float fromDegrees, float toDegrees, long duration) {
            this.bar = bar;
            from = fromDegrees;
            to = toDegrees;
            setDuration(duration);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            bar.setProgress((int) value);
        }
    }
}
