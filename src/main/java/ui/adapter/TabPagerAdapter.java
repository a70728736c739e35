/*
 * Serves fragments to a ViewPager2 and labels the matching tabs with titles that subclasses
 * supply.
 */
package ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.tabs.TabLayout;

public abstract class TabPagerAdapter extends FragmentStateAdapter {

    public TabPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    public void attachTabLayout(TabLayout tabLayout, ViewPager2 viewPager) {
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(getTabTitle(position))).attach();
    }

    public String getFragmentTag(int viewId, int position) {
        // Builds the "f" plus item id tag that FragmentStateAdapter gives its fragments. viewId
        // has no effect on the result.
        return "f" + getItemId(position);
    }

    public abstract String getTabTitle(int position);
}
