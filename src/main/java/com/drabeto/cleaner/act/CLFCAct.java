/*
 * Shows a lock-screen page above the keyguard in a two-page ViewPager. Page 1 holds
 * LockScreenFragment and opens first; page 0 holds a blank placeholder. Moving to page 0 finishes
 * the activity with a custom transition. That is the only way out, since the back key is consumed.
 * The activity listens to its own pager from initViews until onDestroy.
 */
package com.drabeto.cleaner.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.drabeto.cleaner.ui.fragment.LockScreenFragment;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

public class CLFCAct extends BActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager pager;

    /**
     * startPage is the lock screen's index. endPage serves as the page count, so the valid
     * positions are 0 and 1.
     */
    private final int startPage = 1;
    private final int endPage = 2;
    private FragmentPagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.g;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        pager = findViewById(R.id.qu);
        adapter = new FragmentAdapter(getSupportFragmentManager());
        // The listener is added before the adapter and the initial setCurrentItem, so page changes
        // from then on reach onPageSelected.
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(startPage);
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        // These flags let the window show above the lock screen, dismiss a non-secure keyguard,
        // and keep the display on while the window is shown.
        int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.addFlags(flags);
        super.onAttachedToWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.log("CLFCAct", "onPageSelected position:" + position);
        // Only page 0 acts, which means the user has moved away from the lock-screen page. Page 1
        // does nothing here.
        switch (position) {
            case 0:
                Logger.log("CLFCAct", "unlock screen");
                finish();
                overridePendingTransition(R.anim.p, R.anim.q);
                break;
        }
    }

    /**
     * Caches each fragment in a field, so repeated getItem calls for a position return the same
     * instance. FragmentPagerAdapter asks getItem only when no fragment for that position is
     * already attached.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        private Fragment firstFragment;
        private Fragment secondFragment;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return endPage;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    if (firstFragment == null) {
                        firstFragment = LockScreenFragment.newInstance();
                    }
                    return firstFragment;
                case 0:
                    if (secondFragment == null) {
                        secondFragment = PlaceholderFragment.newInstance();
                    }
                    return secondFragment;
                default:
                    break;
            }

            // Reached only for positions other than 0 and 1, which the count of 2 rules out.
            throw new IllegalStateException("Invalid position :" + position);
        }
    }

    /**
     * Static, so the framework can re-create it through its no-argument constructor.
     */
    public static class PlaceholderFragment extends Fragment {

        public static Fragment newInstance() {
            return new PlaceholderFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.d_, container, false);
        }
    }
}
