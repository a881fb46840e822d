/*
 * The constructor sets a view factory that builds author rows through LibraryViewUtils and gives
 * each row a click callback. That callback reads the row's BaseSeries from the clicked view's tag,
 * so binding must store the series there, and opens it with LibraryViewUtils.openSeries.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.valrito.noorreader.app.GeneralDynamicFragment;

/**
 * The authors a store search found; a tap on one opens the author's books.
 */
public class SubscriptionSearchFragment extends GeneralDynamicFragment<AuthorViewHolder, BaseSeries> {
    public ItemListener itemListener = new ItemListener();

    public SubscriptionSearchFragment() {
        viewFactory = new ViewFactory<AuthorViewHolder, BaseSeries>() {
            @Override
            public AuthorViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
                AuthorViewHolder holder = new LibraryViewUtils.AuthorViewFactory().createAuthorHolder(context, parent);
                holder.callback = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LibraryViewUtils.openSeries(v.getContext(), (BaseSeries) v.getTag());
                    }
                };
                return holder;
            }
        };
    }
}
