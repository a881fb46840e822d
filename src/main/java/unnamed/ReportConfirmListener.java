/*
 * Dismisses the dialog, then runs a BackgroundTask that sends the comment id with the visitor id
 * to the book API and shows a toast saying whether it worked.
 */
package unnamed;

import android.content.DialogInterface;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;

/**
 * Reports the holder's comment to the store as inappropriate once the visitor confirms.
 */
public class ReportConfirmListener implements DialogInterface.OnClickListener {
    public final CommentViewHolder holder;

    public ReportConfirmListener(CommentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The id is read now, before the task runs, so the report targets the comment shown when
        // the visitor confirmed, even if the holder is rebound.
        final int commentId = holder.comment.getId();
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                StoreService service = StoreService.getInstance();
                StoreService.QueryParams query = service.new QueryParams();
                query.putVisitorId();
                query.params.put("CommentId", commentId);
                // Reported means the API result has no error.
                return !service.executeResult(service.bookApi.reportComment(query.params)).hasError();
            }

            @Override
            public void onPostExecute(Boolean reported) {
                ToastFactory.getInstance().makeToast(holder.context,
                        reported ? R.string.report_comment_sent : R.string.operation_failed).show();
            }
        }.execute();
    }
}
