/*
 * Hosts the main pages behind a bottom navigation bar, switching between a fragment container and
 * a tabbed history pager. A tap reaches onNavigationItemSelected, which either replaces the
 * fragment in fl_container through showFragment or reveals ll_history through showHistory; each
 * path hides the other view first. The history pager and its tabs are built on the first visit,
 * after which the tab listener restyles tabs as the selection moves.
 */
package id.onex.hospitalshipment.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.adapter.HistoryPagerAdapter;
import id.onex.hospitalshipment.ui.fragment.HomeFragment;
import id.onex.hospitalshipment.ui.fragment.ProfileFragment;
import id.onex.hospitalshipment.ui.fragment.ShipmentFragment;

/**
 * Bottom navigation host. Home, shipments and profile replace the fragment in fl_container;
 * history hides it and shows the status tabs instead.
 */
public class MainActivity extends AppCompatActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        TabLayout.OnTabSelectedListener {

    private FrameLayout mContainer;
    private LinearLayout mHistory;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private BottomNavigationView mBottomNavigation;

    /**
     * Null until the first history visit, so it also marks whether the pager and tabs are built.
     */
    private HistoryPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must be found before the listener is set and before showFragment touches mHistory
        // and mContainer.
        initView();
        onClickListener();
        showFragment(new HomeFragment());
    }

    private void initView() {
        mContainer = findViewById(R.id.fl_container);
        mHistory = findViewById(R.id.ll_history);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
        mBottomNavigation = findViewById(R.id.bottom_navigation);
    }

    private void onClickListener() {
        mBottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showFragment(new HomeFragment());
        } else if (id == R.id.nav_shipment) {
            showFragment(new ShipmentFragment());
        } else if (id == R.id.nav_history) {
            showHistory();
        } else if (id == R.id.nav_profile) {
            showFragment(new ProfileFragment());
        }
        // Returning true lets the bar show the tapped item as selected, also for an id that none
        // of the branches matches.
        return true;
    }

    private void showFragment(Fragment fragment) {
        mHistory.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        // Each call gets a new fragment, so a page's state is not kept across taps; the commit
        // runs later on the main thread, not before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    private void showHistory() {
        mContainer.setVisibility(View.GONE);
        mHistory.setVisibility(View.VISIBLE);

        // The pager is built on the first visit only; tabs need their custom views before styling.
        if (mPagerAdapter == null) {
            mPagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), this);
            mViewPager.setAdapter(mPagerAdapter);
            // Creates one tab per adapter page from its titles, replacing any tabs already there.
            mTabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                mTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
                // The listener is added only after this loop, so the initial selection fires no
                // callback and each tab gets its first style here.
                tabStyle(i, i == mTabLayout.getSelectedTabPosition());
            }
            mTabLayout.addOnTabSelectedListener(this);
        }
        // Every visit starts again from the first tab.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Example: switching from tab 0 to tab 1 calls this twice, tab 0 with the unselected colour
     * pair and tab 1 with the selected pair.
     */
    private void tabStyle(int position, boolean isSelected) {
        if (isSelected) {
            mPagerAdapter.tabLayoutStyle(mTabLayout, position, R.color.colorTabSelected, R.color.colorTabSelectedText);
        } else {
            mPagerAdapter.tabLayoutStyle(mTabLayout, position, R.color.colorTabUnselected, R.color.colorTabUnselectedText);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabStyle(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabStyle(tab.getPosition(), false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
