/*
 * Builds a dialog where the reader picks a section in a spinner and types a page number, then
 * finds that number among the section's pages and moves the hosting reader activity there. The
 * PageSource given to the constructor supplies all the data: its sections fill the spinner, its
 * current page preselects the section and the number, and goToPage indexes its page list by the
 * spinner position. For that reason getPageList must run parallel to getSections. onCreateDialog
 * must run before goToPage, because it creates the spinner and the edit field that goToPage reads.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Asks for a section and a page number and opens that page in the reader.
 */
public class GotoPageDialog extends DialogFragment {

    /** The pages to choose from: the sections, their pages (parallel lists) and the current page. */
    public interface PageSource {
        /**
         * May return null; onCreateDialog then leaves the spinner at its first item and the number
         * field empty.
         */
        Page getCurrentPage();

        /**
         * One list of pages per section, in the order of getSections, since goToPage picks a list
         * by the spinner's position.
         */
        List<List<Page>> getPageList();

        List<Section> getSections();
    }

    /**
     * Null when the fragment is built through the no-argument constructor; onCreate then closes
     * the dialog before anything reads it.
     */
    public final PageSource source;
    public Spinner sectionSpinner;
    public EditText numberEdit;

    public GotoPageDialog(PageSource source) {
        this.source = source;
    }

    /** Recreated by the fragment manager, as after a rotation, it has no pages and closes. */
    public GotoPageDialog() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowsDialog(false) keeps the fragment from building a dialog, so onCreateDialog never
        // dereferences the null source.
        if (source == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The horizontal padding is twice the vertical one; both come from the base text margin.
        int padding = getResources().getDimensionPixelSize(R.dimen.base_ui_text_margin);
        layout.setPadding(padding * 2, padding, padding * 2, padding);

        List<String> titles = new ArrayList<>();
        for (Section section : source.getSections()) {
            // An untitled section still gets an entry, so spinner positions stay aligned with the
            // section list.
            titles.add(section.getTitle() != null ? section.getTitle() : "");
        }
        sectionSpinner = new Spinner(getActivity());
        sectionSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, titles));
        Page current = source.getCurrentPage();
        if (current != null) {
            // indexOf gives -1 when the current page's section isn't in the list; max turns that
            // into the first section.
            sectionSpinner.setSelection(Math.max(0, source.getSections().indexOf(current.getSection())));
        }
        // one section needs no choice
        if (titles.size() > 1) {
            // A spinner left out of the layout still exists and keeps its selection, so goToPage
            // reads position 0 or the current page's section from it.
            layout.addView(sectionSpinner);
        }

        numberEdit = new EditText(getActivity());
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberEdit.setHint(R.string.strPage);
        if (current != null) {
            // selectAll lets a typed number replace the prefilled one.
            numberEdit.setText(current.getNumber());
            numberEdit.selectAll();
        }
        layout.addView(numberEdit);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.goto_page)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToPage();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Opens the page of the entered number in the chosen section, when there is one. */
    public final void goToPage() {
        // A spinner with no selection reports -1; max maps that to the first section.
        int sectionIndex = Math.max(0, sectionSpinner.getSelectedItemPosition());
        // The typed text and each page number pass through the same normalization, and the first
        // page that matches wins, so a number repeated within a section resolves to its earliest
        // page.
        String number = PersianTextUtils.normalizeQuery(numberEdit.getText().toString());
        Page target = null;
        for (Page page : source.getPageList().get(sectionIndex)) {
            if (PersianTextUtils.normalizeQuery(page.getNumber()).equals(number)) {
                target = page;
                break;
            }
        }
        Activity activity = getActivity();
        if (target == null) {
            // Without a match, only a toast is shown and the reader stays where it was.
            ToastFactory.getInstance().makeText(activity, getString(R.string.page_not_found)).show();
        } else if (activity instanceof PageViewActivity) {
            ((PageViewActivity) activity).goToPage(target, 0, 0, false);
        } else if (activity instanceof ScrollViewActivity) {
            // In any other host activity, a page that was found leads to no navigation.
            ScrollViewActivity.goToPage((ScrollViewActivity) activity, target, 0, 0);
        }
    }
}
