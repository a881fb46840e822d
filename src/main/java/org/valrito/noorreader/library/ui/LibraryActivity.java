package org.valrito.noorreader.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.valrito.noorreader.R;

import unnamed.BaseActivity;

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
        if (getSupportFragmentManager().findFragmentById(R.id.library_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.library_container, new LibraryFragment(), "LibraryFragment")
                    .commit();
        }
    }
}
