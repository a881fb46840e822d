/*
 * Contract for a popup that shows a list: show, dismiss, check visibility and reach its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface ListPopup {

    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();

}
