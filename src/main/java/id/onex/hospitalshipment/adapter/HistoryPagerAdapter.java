/*
 * Supplies four history pages, one per shipment status, each a DataHistoryShipmentFragment whose
 * "status" argument equals the tab title at the same index. getTabView builds a custom tab view
 * showing that title, and tabLayoutStyle later recolours it. Styling therefore needs the tab's
 * custom view to have been set from getTabView first.
 */
package id.onex.hospitalshipment.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.ui.fragment.DataHistoryShipmentFragment;

public class HistoryPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;

    private final String[] titles = new String[]{"DIPESAN", "DALAM PENGIRIMAN", "SELESAI", "DIBATALKAN"};

    public HistoryPagerAdapter(FragmentManager fm, Context context) {
        // With this behaviour only the page on screen is moved to RESUMED; neighbouring pages kept
        // by the pager stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new DataHistoryShipmentFragment();
        Bundle bundle = new Bundle();
        // Positions 0 to 2 map to their own status, and any other position gets "DIBATALKAN". For
        // example, position 1 gives "DALAM PENGIRIMAN", the same text as titles[1].
        if (position == 0) {
            bundle.putString("status", "DIPESAN");
            fragment.setArguments(bundle);
        } else if (position == 1) {
            bundle.putString("status", "DALAM PENGIRIMAN");
            fragment.setArguments(bundle);
        } else if (position == 2) {
            bundle.putString("status", "SELESAI");
            fragment.setArguments(bundle);
        } else {
            bundle.putString("status", "DIBATALKAN");
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the titles array (four entries), and getItem's branches cover
        // exactly those four positions.
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public View getTabView(int position) {
        // The view is inflated with no parent, so the root layout parameters in the item layout
        // are not applied to the returned view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tab_history_shipment_list, null);
        TextView mTextViewProcess = view.findViewById(R.id.tv_process);
        mTextViewProcess.setText(titles[position]);
        return view;
    }

    /**
     * bgColor and color are color resource ids resolved through getResources().getColor, not ARGB
     * values; position must be a valid tab index, since getTabAt returns null otherwise.
     */
    public void tabLayoutStyle(TabLayout tabLayout, int position, int bgColor, int color) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // The tab must already carry the view from getTabView, because cv_process and tv_process
        // are looked up inside it.
        View view = tab.getCustomView();
        CardView mCardProcess = view.findViewById(R.id.cv_process);
        mCardProcess.setCardBackgroundColor(mContext.getResources().getColor(bgColor));
        TextView mTextViewProcess = view.findViewById(R.id.tv_process);
        mTextViewProcess.setTextColor(mContext.getResources().getColor(color));
    }
}
