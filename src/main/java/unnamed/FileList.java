/*
 * RecyclerView adapter over a list of BookFile rows, with a selection kept in a SparseBooleanArray
 * keyed by row position. setFiles and clearSelection reset the selection and toggle flips one row.
 * Each change repaints the affected rows and then calls stateListener. Binding asks the app's
 * BookService for the book's context to decide whether the progress bar shows. The holder's click
 * handlers route a tap either to toggle or to clickListener.
 */
package unnamed;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;

/**
 * The book files of one explorer tab as list rows, with a selection of rows. A row shows the book's
 * title (the search query marked) and path, and a progress bar while the book is being imported or indexed. A long press
 * selects; while anything is selected a tap toggles, otherwise it opens the file.
 */
public class FileList extends RecyclerView.Adapter<FileList.FileHolder> {

    /** Hears changes of the selection. */
    public interface CurrentStateListener {
        void onStateChanged(FileList source);
    }

    /** Hears taps on a file while nothing is selected. */
    public interface OnFileClickListener {
        void onFileClick(NBKFileScanner.BookFile file);
    }

    /**
     * Keys are list positions, not file ids, so the selection is only right while files stays the
     * same; setFiles clears it for that reason. Deselected positions stay in the array with the
     * value false.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    public List<NBKFileScanner.BookFile> files = new ArrayList<>();
    public CurrentStateListener stateListener;
    public OnFileClickListener clickListener;
    public ItemListener highlighter;
    /**
     * Background for selected rows; unselected rows get 0, a fully transparent color.
     */
    public int selectedColor;

    public void setFiles(List<NBKFileScanner.BookFile> files) {
        // The list is kept by reference, so a caller changing it afterwards changes the rows
        // without any notification.
        this.files = files;
        selectedItems.clear();
        notifyDataSetChanged();
        // The listener is told even when nothing was selected before, so it can refresh after
        // every new list.
        notifySelectionChanged();
    }

    public NBKFileScanner.BookFile getFile(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public int getSelectedCount() {
        // Counts true values rather than using size(), because toggle stores false for a
        // deselected row. Example: toggle(2) twice leaves key 2 mapped to false, so size() is 1
        // but the count is 0.
        int count = 0;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    /** The selected files in list order. */
    public List<NBKFileScanner.BookFile> getSelectedFiles() {
        List<NBKFileScanner.BookFile> selected = new ArrayList<>();
        // Walks positions 0 to files.size()-1, so the result follows list order and a selected key
        // past the end is ignored.
        for (int i = 0; i < files.size(); i++) {
            if (selectedItems.get(i)) {
                selected.add(files.get(i));
            }
        }
        return selected;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void notifySelectionChanged() {
        if (stateListener != null) {
            stateListener.onStateChanged(this);
        }
    }

    public final void toggle(int position) {
        selectedItems.put(position, !selectedItems.get(position));
        // Repaints only the toggled row, which picks up its new background in onBindViewHolder.
        notifyItemChanged(position);
        notifySelectionChanged();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        NBKFileScanner.BookFile file = files.get(position);
        // Without a highlighter the plain title shows.
        holder.titleView.setText(highlighter != null ? highlighter.highlight(file.title) : file.title);
        holder.pathView.setText(file.file.getAbsolutePath());
        holder.itemView.setBackgroundColor(selectedItems.get(position) ? selectedColor : 0);
        BookService service = ReaderApp.getBookService();
        // With no service, no context for file.id or no state, the bar stays hidden; it shows only
        // while the state reports isActive2.
        BookContext book = service != null ? service.getBookContext(file.id) : null;
        boolean busy = book != null && book.state != null && book.state.isActive2();
        // Both branches set visibility, because a recycled holder may still show a previous row's
        // bar.
        holder.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    public class FileHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView pathView;
        public final View progressBar;

        public FileHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            pathView = itemView.findViewById(R.id.subtitle);
            progressBar = itemView.findViewById(R.id.progress_bar);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION while the row is being removed or a
                    // layout is pending; such a tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // While anything is selected, taps extend or shrink the selection instead of
                    // opening the file.
                    if (getSelectedCount() > 0) {
                        toggle(position);
                    } else if (clickListener != null) {
                        clickListener.onFileClick(files.get(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggle(position);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }
}
