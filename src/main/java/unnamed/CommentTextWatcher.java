package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

/**
 * Keeps a comment dialog's counter, line limit and changed flag in step with the edit text.
 */
public class CommentTextWatcher implements TextWatcher {
    public final CommentDialog dialog;

    public CommentTextWatcher(CommentDialog commentDialog) {
        dialog = commentDialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The counter shows the current length against the fixed limit of 250 characters, filled
        // into a format resource.
        dialog.counterText.setText(String.format(dialog.context.getResources().getString(R.string.comment_counter),
                editable.length(),
                250));
        // the comment may take at most six lines
        if (dialog.commentEdit.getLayout() != null) {
            // The layout is null before the first measure pass, so the line limit is only enforced
            // once the view has been laid out.
            if (dialog.commentEdit.getLayout().getLineCount() > 6) {
                // Removes only the last character; each removal fires this watcher again, so text
                // keeps shrinking until it fits six lines.
                dialog.commentEdit.getText().delete(
                        dialog.commentEdit.getText().length() - 1,
                        dialog.commentEdit.getText().length());
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        //an edited comment has changed when it differs from its original text, a new one when it is not empty
        if (!dialog.type.equals("new_comment"))
            dialog.textChanged = !(charSequence.toString().equals(dialog.comment.getMessage()));
        else dialog.textChanged = !(charSequence.toString().equals(""));

        //the counter color depends on whether the comment is empty
        if(charSequence.length() == 0) {
            // An empty comment restores the hint and uses the light counter color.
            dialog.commentEdit.setHint(dialog.context.getResources().getText(R.string.comment_hint));
            dialog.counterText.setTextColor(ContextCompat.getColor(dialog.context, R.color.comment_defulat_light_color));
        }else
            dialog.counterText.setTextColor(ContextCompat.getColor(dialog.context, R.color.colorSecondaryText));
        // Runs after every keystroke, once textChanged is updated, so dependent dialog state sees
        // the new value.
        dialog.refreshState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
