/*
 * Click handler for a selection toolbar's comment button: it switches the comment area between
 * shown and gone, then notifies the toolbar's listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.valrito.noorreader.R;

import org.valrito.noorreader.view.SelectionToolbarView;

public class CommentToggleListener implements View.OnClickListener {

	public final SelectionToolbarView toolbar;
	
	public CommentToggleListener(final SelectionToolbarView toolbar) {
		super();
		this.toolbar = toolbar;
	}

	// Shows or hides the comment box, together with the soft keyboard
	@Override
	public void onClick(View v) {
		final SelectionToolbarView toolbar = this.toolbar;
		final View view = toolbar.getCommentLayout();
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			// Closing the keyboard needs the window token of the comment text field. Showing the
			// box only requests focus on that field and does not open the keyboard itself.
			final InputMethodManager imm = (InputMethodManager) toolbar.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					toolbar.getCommentLayout().findViewById(R.id.comment_text).getWindowToken(), 0);
		} else {
			view.setVisibility(View.VISIBLE);
			toolbar.getCommentLayout().findViewById(R.id.comment_text).requestFocus();
		}
		// onClose runs on every click, whether the box was opened or closed, and is skipped when
		// no listener is set.
		final SelectionToolbarView.ToolbarListener listener = toolbar.listener;
		if (listener != null) {
			listener.onClose();
		}
	}
}
