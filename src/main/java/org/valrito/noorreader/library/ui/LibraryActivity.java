package org.valrito.noorreader.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.model.LibraryFilter;

import unnamed.BaseActivity;
import unnamed.LibraryFilterArgs;

/**
 * The library screen: the user's books, shown by LibraryFragment under the app's toolbar.
 */
public class LibraryActivity extends BaseActivity {

    /** Opens the library, closing the screens above it. */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, LibraryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public static void start(Context context) {
        launch(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        setContentView(R.layout.activity_library);
        LibraryFragment fragment = (LibraryFragment) getSupportFragmentManager().findFragmentById(R.id.library_container);
        if (fragment == null) {
            fragment = new LibraryFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.library_container, fragment, "LibraryFragment")
                    .commit();
        }
        // every series of the library, in the order the settings choose
        LibraryFilterArgs loader = new LibraryFilterArgs(this);
        loader.filter = new LibraryFilter().set(LibraryFilter.Filter.ORDER_BY, Configuration.getInstance().getLibraryOrder());
        fragment.setDataLoader(loader);
    }
}
