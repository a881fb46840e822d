/*
 * A three-page intro pager with a circle indicator and next and skip buttons. Next moves forward
 * one page. On the last page it records the intro as visited, opens the store and finishes. Skip
 * records the same flag, opens the library and finishes. The locale is reapplied on create, on
 * start and on configuration change.
 */
package org.valrito.noorreader.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.ui.StoreActivity;

import unnamed.IntroPageOneFragment;
import unnamed.IntroPageThreeFragment;
import unnamed.IntroPageTwoFragment;
import unnamed.TabPagerAdapter;

public class ActivityIntro extends AppCompatActivity implements View.OnClickListener {
    public ViewPager pager;
    public CircleIndicator indicator;
    public Button nextButton, skipButton;

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApp.applyLocale(this);
        setContentView(R.layout.activity_intro);

        pager = (ViewPager) findViewById(R.id.pager);
        // p1 is the leftmost visible page, so the label reads "start" once page 2 is settled. It
        // goes back to "next" as soon as the user drags toward page 1.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int p1, float p2, int p3) {
                if (p1 == 2) {
                    nextButton.setText(getString(R.string.btn_start));
                } else {
                    nextButton.setText(getString(R.string.btn_next));
                }
            }

            @Override
            public void onPageSelected(int p1) {
            }

            @Override
            public void onPageScrollStateChanged(int p1) {
            }
        });
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        nextButton = (Button) findViewById(R.id.next);
        skipButton = (Button) findViewById(R.id.skip);

        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Bound after setAdapter, so the pager already has its three pages when the indicator is
        // attached.
        indicator.setViewPager(pager);

        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ReaderApp.applyLocale(this);
    }

    @Override
    public void onClick(View p1) {
        int id = p1.getId();
        switch (id) {
            case R.id.next:
                // Index 2 is the last page, matching getCount of 3.
                if (pager.getCurrentItem() < 2) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    Configuration.getInstance().putPreferenceByKey(ConfigKey.SUBSCRIPTION_INTRO_VISITED, true);
                    StoreActivity.launch(this);
                    finish();
                }
                break;
            // Skip sets the same visited flag as finishing the pages, but it opens the library
            // instead of the store.
            case R.id.skip:
                Configuration.getInstance().putPreferenceByKey(ConfigKey.SUBSCRIPTION_INTRO_VISITED, true);
                LibraryActivity.launch(this);
                finish();
                break;
        }
    }

    /**
     * Positions 0 to 2 map to the three intro fragments. Because getCount is 3, the null default
     * is never reached by the pager.
     */
    public class IntroPagerAdapter extends TabPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int p1) {
            switch (p1) {
                case 0:
                    return new IntroPageOneFragment();
                case 1:
                    return new IntroPageTwoFragment();
                case 2:
                    return new IntroPageThreeFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
