package org.valrito.noorreader.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.model.LibraryFilter;

import unnamed.DrawerActivity;
import unnamed.LibraryFilterArgs;
import unnamed.LibraryViewUtils;

/**
 * The library screen: the user's books, shown by LibraryFragment under the app's toolbar and the
 * indexing status, with the navigation drawer that the toolbar's button opens.
 */
public class LibraryActivity extends DrawerActivity {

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
        getIntent().putExtra("include_drawer", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitle(R.string.app_name);
        toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDrawer().drawerLayout.openDrawer(getDrawer().drawerGravity);
            }
        });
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

    @Override
    public int getDrawerActionId() {
        return R.id.nav_library;
    }

    /** A reader that could not open the book's files (result 1001) offers the file explorer. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            LibraryViewUtils.showFileExplorerPrompt(this);
        }
    }
}
