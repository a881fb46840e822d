/*
 * Binds one store comment into a list row and handles taps on it. bind fills the row's views from
 * a Comment and keeps it in the comment field, which onClick then reads. Like and dislike first
 * disable both vote buttons and then start a RateCommentTask with rate type 1 or 2. Report opens a
 * confirm dialog, and edit opens a CommentDialog whose result comes back through onResult and
 * rebinds the row. Every tap first needs a logged-in account, and the two static task classes send
 * rate and delete requests through StoreService.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import java.util.Calendar;

import org.valrito.account.INoorAccount;
import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.view.CommentHeaderLayout;

public class CommentViewHolder extends BaseViewHolder<Comment> implements View.OnClickListener,
        CommentDialog.CommentDialogListener
{
    public TextView     bodyText;
    public TextView     dateText;
    public TextView     cityText;
    public TextView     likeCount;
    public TextView     dislikeCount;
    public TextView     reportButton;
    public RatingBar    ratingBar;

    public ImageButton  editButton;
    /**
     * The last bound comment; onClick and the tasks it starts act on this one, so after the row is
     * recycled and rebound, taps apply to the newly bound comment.
     */
    public Comment      comment;
    public Context      context;
    /**
     * Made by showToast on first use and kept, so later calls update the same toast rather than
     * making a new one each time.
     */
    public Toast        toast;

    public CommentViewHolder(View itemView) {
        super(itemView);

        context     = itemView.getContext();
        // In bind, bodyText receives the commenter's name and cityText the comment message.
        bodyText    = itemView.findViewById(R.id.comment_modifyhistory);
        dateText    = itemView.findViewById(R.id.comment_edittime);
        cityText    = itemView.findViewById(R.id.comment_location);
        ratingBar   = itemView.findViewById(R.id.comment_rating);
        likeCount   = itemView.findViewById(R.id.comment_commentlikecount);
        dislikeCount= itemView.findViewById(R.id.comment_commentdislikecount);
        reportButton= itemView.findViewById(R.id.comment_reportcomment);
        editButton  = itemView.findViewById(R.id.comment_edit);

        RelativeLayout rl_date = itemView.findViewById(R.id.comment_dateandlocation);

        // In right-to-left layouts the name, message and report text are aligned to the end edge.
        if (LayoutUtils.isRtl()) {
            bodyText.setGravity(Gravity.END);
            cityText.setGravity(Gravity.END);
            reportButton.setGravity(Gravity.END);
        }

        // This holder is the listener for all five views, and onClick tells them apart by view id;
        // the date row's id has no case there, so a tap on it only reaches the login check.
        rl_date.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        likeCount.setOnClickListener(this);
        dislikeCount.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    // reuses the existing toast; creates a new one when there is none yet
    public static void showToast(CommentViewHolder holder) {
        // Callers take turns on the holder's monitor, so checking and replacing the toast happens
        // for one caller at a time.
        synchronized (holder) {
            try {
                // Any exception here, including the NullPointerException when toast is still null,
                // sends control to the catch, which makes a fresh toast; an existing toast just
                // gets the failure message set again.
                holder.toast.getView().isShown();
                holder.toast.setText(R.string.MSG_Error_SubmitCommentFailed);
            } catch (Exception e) {
                holder.toast = ToastFactory.getInstance().makeToast(holder.context, R.string.MSG_Error_SubmitCommentFailed);
            }
            holder.toast.show();
        }
    }

    @Override
    public void bind(final Comment comment) {
        this.comment = comment;
        // The full name is preferred; a null or empty full name falls back to the user name.
        if(comment.getUserFullName() != null && !comment.getUserFullName().equals(""))
            bodyText.setText(comment.getUserFullName());
        else {
            String uName = comment.getUserName();
            // Names longer than 10 characters keep their first and last four characters, with the
            // middle swapped for "***": "abcdefghijkl" (12) has middle "efgh" and shows
            // "abcd***ijkl". Because replace acts on every occurrence, each copy of that middle
            // text is masked. Names of 10 characters or fewer are shown unchanged.
            if(uName.length() > 10){
                uName = uName.substring(4, uName.length() - 4);
                uName = comment.getUserName().replace(uName, "***");
                bodyText.setText(uName);
            }
            else
                bodyText.setText(uName);
        }

        // Expects the date, a "T", then hours:minutes:seconds with an optional fractional part,
        // which is dropped. A value with no "T" or fewer parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] date = comment.getInsertDate().split("T");
        String[] date1 = date[0].split("-");
        String[] date2 = date[1].split(":");
        String[] date3 = date2[2].split("\\.");
        Calendar c1 = Calendar.getInstance();
        // The month is lowered by one because Calendar months are zero-based. The fields are read
        // in the device's default time zone and then turned into epoch millis for PersianTime.
        c1.set(Integer.valueOf(date1[0]), Integer.valueOf(date1[1]) - 1, Integer.valueOf(date1[2]),
                Integer.valueOf(date2[0]), Integer.valueOf(date2[1]), Integer.valueOf(date3[0]));
        long timeMilis = c1.getTimeInMillis();
        PersianTime pDate = new PersianTime(timeMilis);
        // The formatted date and time go through toPersianDigits before display.
        dateText.setText(CommentHeaderLayout.toPersianDigits(String.format(context.getString(R.string.time_and_date_format),
                pDate.getDateTime())));

        // The message text, normalised by PersianTextUtils, is shown in cityText.
        cityText.setText(PersianTextUtils.normalize(comment.getMessage(), -1));
        ratingBar.setRating(comment.getBookRate());

        // The gray tint on the rating bar's progress drawable is applied only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
            ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#a0a0a0"),
                PorterDuff.Mode.SRC_ATOP);

        int userRate = comment.getUserCommentRateId();
        // 1 is a like and 2 a dislike by this user; 0 resets both. Cases 1 and 2 also reset the
        // other button, so a recycled view does not keep earlier styling.
        switch (userRate) {
            case 1:
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.comment_rate_like));
                likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_full,
                        0, 0, 0);
                dislikeCount.setTextColor(ContextCompat.getColor(context, R.color.comment_defulat_color));
                dislikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_dislike_empty,
                        0, 0, 0);
                break;
            case 2:
                dislikeCount.setTextColor(ContextCompat.getColor(context, R.color.comment_defulat_light_color));
                dislikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_dislike_full,
                        0, 0, 0);
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.comment_defulat_color));
                likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_empty,
                        0, 0, 0);
                break;
            case 0:
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.comment_defulat_color));
                dislikeCount.setTextColor(ContextCompat.getColor(context, R.color.comment_defulat_color));
                likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_empty,
                        0, 0, 0);
                dislikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_dislike_empty,
                        0, 0, 0);
        }
        // Like and dislike counts are shown in Persian digits.
        likeCount.setText(CommentHeaderLayout
                .toPersianDigits(Integer.toString(comment.getLikeCount())));
        dislikeCount.setText(CommentHeaderLayout
                .toPersianDigits(Integer.toString(comment.getDislikeCount())));

        // if the comment was rejected and was own comment the editButton button appear
        if (comment.getStatus() == Comment.CommentState.COMMENT_REJECTED
                && comment.isOwnComment())
            editButton.setVisibility(View.VISIBLE);
        else editButton.setVisibility(View.INVISIBLE);

        // Own comments hide the report button and show the name in the primary text colour; other
        // comments show the report button and the default colour. INVISIBLE keeps the button's
        // layout space.
        if (comment.isOwnComment())
        {
            reportButton.setVisibility(View.INVISIBLE);
            bodyText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        }else {
            reportButton.setVisibility(View.VISIBLE);
            bodyText.setTextColor(ContextCompat.getColor(context, R.color.comment_defulat_color));
        }
    }

    /**
     * Uses the same monitor as the synchronized blocks in onClick, so disabling the votes and
     * starting the task are not interleaved with another caller.
     */
    public final synchronized void setVotesEnabled(boolean enabled) {
        likeCount.setEnabled(enabled);
        dislikeCount.setEnabled(enabled);
    }

    @Override
    public void onResult(String tag, Comment comment)
    {
        // Only the "rejected" tag is handled. The comment is marked not published and rebound,
        // which hides the edit button because its status is no longer COMMENT_REJECTED. Other tags
        // are ignored.
        if (tag.equals("rejected"))
        {
            comment.setStatus(Comment.CommentState.COMMENT_NOT_PUBLISHED);
            bind(comment);
        }
    }

    @Override
    public void onClick(View view) {
        // Every tap, including report and edit, stops here when requireLogin returns false.
        if (!INoorAccount.getInstance().requireLogin(context))
            return;
        //noinspection SwitchIntDef
        switch (view.getId())
        {
            case R.id.comment_commentlikecount: {
                // Votes on one's own comment are ignored.
                if (comment.isOwnComment())
                    break;

                Comment comment = this.comment;
                synchronized (this) {
                    // Both vote buttons are disabled before the request starts, so no further vote
                    // tap is delivered while this rating is under way.
                    setVotesEnabled(false);
                    // Rate type 1 is sent for a like, and RatingListener receives the Boolean
                    // result.
                    RateCommentTask listener = new RateCommentTask(comment, 1);
                    listener.listener = new RatingListener(this, comment);
                    listener.execute(new Void[0]);
                }
                break;
            }
            case R.id.comment_commentdislikecount:
            {
                if (comment.isOwnComment())
                    break;
                Comment comment = this.comment;
                synchronized (this) {
                    setVotesEnabled(false);
                    // Rate type 2 is sent for a dislike. The task's listener field is typed
                    // RatingListener, so DislikeListener fits there as its subtype.
                    RateCommentTask listener = new RateCommentTask(comment, 2);
                    listener.listener = new DislikeListener(this, comment);
                    listener.execute(new Void[0]);
                }
                break;
            }
            case R.id.comment_reportcomment:
            {
                // The OK and Cancel actions and the show event are handled by listener classes
                // that get this holder, and the show listener also gets the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.report_comment);
                builder.setMessage(R.string.report_comment_message);
                builder.setIcon(R.drawable.report_icon);
                builder.setPositiveButton(R.string.ok, new ReportConfirmListener(this));
                builder.setNegativeButton(R.string.cancel, new ReportCancelListener(this));
                AlertDialog dialog = builder.create();

                dialog.setOnShowListener(new ReportDialogShowListener(this, dialog));
                dialog.show();

                break;
            }
            case R.id.comment_edit:
            {
                // The dialog gets the bound comment and its book id, and it reports back through
                // onResult because this holder is its listener.
                final String bookId = this.comment.getBookId();
                CommentDialog commentDialog = new CommentDialog(context);
                commentDialog.listener = this;
                commentDialog.bookId = bookId;
                commentDialog.comment = this.comment;
                // The window may be null; the animation style is set only when it exists.
                if (commentDialog.getWindow() != null) {
                    commentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                commentDialog.show();
            }
            default:
        }
    }

    /**
     * Sends a like or dislike for one comment; onPostExecute hands the result to listener when one
     * is set.
     */
    public static class RateCommentTask extends BackgroundTask {
        public int rateType;
        public Comment comment;
        public RatingListener listener;

        public RateCommentTask(Comment comment, int rateTypeId) {
            this.comment = comment;
            this.rateType = rateTypeId;
        }

        public Boolean execute() {
            StoreService service = StoreService.getInstance();
            Comment comment = this.comment;
            int rateType = this.rateType;

            // The query carries the visitor id, the comment id and the rate type. execute waits
            // for the server's answer, and the task calls it from doInBackground.
            StoreService.QueryParams query = service.new QueryParams();
            query.putVisitorId();
            query.params.put("CommentId", comment.getId());
            query.params.put("RateTypeId", Integer.valueOf(rateType));

            return service.executeResult(service.bookApi.rateComment(query.params)).getResult();
        }

        @Override
        public Object doInBackground(Object[] params) {
            return execute();
        }

        @Override
        public void onPostExecute(Object result) {
            if (listener != null) {
                // The result is cast to Boolean; with no listener the result is dropped.
                listener.onResult((Boolean) result);
            }
        }
    }

    /**
     * Deletes one comment by its id. This class overrides no onPostExecute, so it hands its result
     * to no listener of its own.
     */
    public static class CommentDeleteTask extends BackgroundTask {
        public Comment comment;

        public CommentDeleteTask(Comment comment) {
            this.comment = comment;
        }

        public Boolean execute() {
            StoreService service = StoreService.getInstance();
            Comment comment = this.comment;

            StoreService.QueryParams query = service.new QueryParams();
            query.putVisitorId();
            query.params.put("CommentId", comment.getId());

            return service.executeResult(service.bookApi.deleteComment(query.params)).getResult();
        }

        @Override
        public Object doInBackground(Object[] params) {
            return execute();
        }
    }
}
