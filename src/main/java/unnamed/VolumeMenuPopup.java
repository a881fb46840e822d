/*
 * Popup window holding a ListView of one series' volumes. setBookData loads the series documents
 * from LibraryDataProvider and shows one title per document. A tap dismisses the popup and
 * restores the chosen document's last read position through LastPositionSaver. volumes and the
 * adapter's titles are built in the same order, so a row position indexes straight into volumes.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * A drop-down list of the volumes of a book in the library; choosing one opens it where it was
 * last read.
 */
public class VolumeMenuPopup extends PopupWindow {
    public final Context context;
    public final ListView listView;
    public List<LibraryDocument> volumes = new ArrayList<>();

    public VolumeMenuPopup(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        setContentView(listView);
        // Width comes from a fixed dimension; the height wraps the list's content.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.volume_menu_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Looks the document up in the volumes list current at the time of the tap, which
                // setBookData may have replaced since construction.
                new LastPositionSaver(volumes.get(position).getId()).restore(VolumeMenuPopup.this.context);
            }
        });
    }

    public void setBookData(BookData series) {
        volumes = LibraryDataProvider.getInstance().getSeriesDocuments(series.getId());
        List<String> titles = new ArrayList<>();
        for (LibraryDocument volume : volumes) {
            // A document with volume number 3 gets the volume string, a space, then 3.
            titles.add(context.getString(R.string.volume) + " " + volume.getVolumeNumber());
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
    }
}
