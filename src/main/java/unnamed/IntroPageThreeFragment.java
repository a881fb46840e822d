/*
 * Fragment for the third intro page that only shows the intro_page_three layout. It inflates the
 * layout without attaching it, because the fragment manager adds the returned view to the
 * container itself.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.valrito.noorreader.R;

/**
 * Page three of the intro.
 */
public class IntroPageThreeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_page_three, container, false);
    }
}
