/*
 * List row for a store series entry: it binds an OwnerItem's title and book count into two text
 * views, and a tap opens SeriesActivity for that item. The count is drawn at a fixed width, and
 * its leading zero padding is made transparent so the counts line up. A click does nothing until
 * bind has stored an item.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.valrito.noorreader.R;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.SeriesActivity;

public class StoreSeriesHolder extends BaseViewHolder implements View.OnClickListener {

    public TextView titleView;
    public TextView countView;
    // Number of digits every count is padded to
    public final int digitCount = ((int) (Math.log10(9999) + 1));
    public OwnerItem item;
    public Context context;

    public StoreSeriesHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        titleView = itemView.findViewById(R.id.title);
        countView = itemView.findViewById(R.id.count_view);
        // In reversed-alignment layouts both texts are right-aligned; otherwise the gravity from
        // the layout stays.
        if (LayoutUtils.isAlignmentReversed()) {
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            countView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Object data) {
        if (data != null) {
            OwnerItem item = (OwnerItem) data;
            this.item = item;
            String text = PersianTextUtils.normalize(item.getTitle());
            ViewUtils.setTextOrHide(titleView, text, View.INVISIBLE);
            int dataCount = item.getCount();
            // If formatting fails, the error is logged and countView is not updated, so a recycled
            // row keeps the previous item's count.
            try {
                CharSequence s = formatNumber(dataCount, R.string.book_count);
                ViewUtils.setTextOrHide(countView, s, View.INVISIBLE);
            } catch (Exception eText) {
                eText.printStackTrace();
            }
        }
    }

    @Override
    public void unbind() {

    }

    @Override
    public void onClick(View view) {
        if (view.equals(itemView)) {
            // The language comes from a tag on the row view and is null when no tag was set.
            StoreService.StoreLanguage language = (StoreService.StoreLanguage) view.getTag(R.id.tag_language);
            Context context = view.getContext();
            OwnerItem item = this.item;
            if (item != null) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing SeriesActivity in the task forward by
                // clearing the activities above it.
                Intent intent = new Intent(context, SeriesActivity.class)
                        .putExtra("title", item.getTitle())
                        .putExtra("category", SeriesActivity.SeriesMaster.SUBJECT)
                        .putExtra("master_id", item.getMasterId())
                        .putExtra("languageId", language)
                        .putExtra("in_subscription", LibraryViewUtils.getBooleanThemeAttr(context))
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    // Pads the number with hidden zeros so that all counts line up
    public final CharSequence formatNumber(int count, int pluralId) {
        // For count 7: "%1$4s" gives "   7" and the spaces become "0007". If pluralId is positive,
        // a space and the book_count string are appended. The text is then converted for the
        // current language, and the first 4 - 1 = 3 characters get a transparent colour.
        String numberText = String.valueOf(count);
        int length = numberText.length();
        String format = "%1$" + digitCount + "s";
        String result = String.format(format, numberText).replace(' ', '0');
        if (pluralId > 0) {
            String def = context.getString(pluralId);
            String formatToApply = MessageBuilder.newBuilderOf(" ").append(def).toString();
            result = result.concat(formatToApply);
        }
        result = PersianTextUtils.formatForLanguage(result, Configuration.getInstance().getLanguage());
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(result);
        // The span end assumes the padded digits are still the first characters after
        // formatForLanguage has converted the text.
        spannable.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, digitCount - length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
