/*
 * Hosts the stops screen: a ViewPager with nearby and favourite stop lists as tabs, a search box,
 * and navigation to detail screens. Each change in the search text is posted on the EventBus as a
 * StopSearched event. Click events carrying a StopDetailsFragment or AlertsFragment replace this
 * screen with that fragment. The fragment registers with the bus in onCreateView and unregisters
 * in onDestroyView, so it receives events only while its view exists.
 */
package com.calmezo.grtc.ui.fragments.stops;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.StopSearched;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.utils.TranslationUtils;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StopsFragment extends BaseTabFragment {
    private FragmentAdapter fragmentAdapter;
    private EditText searchEt;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each view this fragment creates
        // registers it once.
        EventBus.getDefault().register(this);
        return super.onCreateView(R.layout.fragment_stops, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addBackButton();
        setTitle(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kStops.toString()));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Tab order matters: index 0 must be NearByFragment and index 1 FavoriteStopsFragment,
        // because onPageSelected casts by position. The titles come from the translated labels,
        // upper-cased, and the child fragment manager is used because the pages are nested in this
        // fragment.
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        fragmentAdapter.addFragment(new NearByFragment(),
                GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNearby.toString()).toUpperCase());
        fragmentAdapter.addFragment(new FavoriteStopsFragment(),
                GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFavs.toString()).toUpperCase());
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        List<BusStop> favoriteStops = BusStop.getFavoriteStops();
        // When at least one favourite stop exists, the favourites tab opens first; otherwise the
        // nearby tab stays selected.
        if (favoriteStops != null && favoriteStops.size() > 0) {
            tabLayout.getTabAt(1).select();
        }
        searchEt = (EditText) findViewById(R.id.etSearch);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Posted on every change, including deletions, and it carries the whole current
                // text rather than only the change.
                EventBus.getDefault().post(new StopSearched(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Collapses the list in the tab that is no longer shown: moving to favourites
                // collapses the nearby list, and any other position collapses the favourites list.
                // The null checks cover a tab whose stop adapter has not been set up yet.
                if(position == 1){
                    if(fragmentAdapter.mFragments.get(0) != null && ((NearByFragment)fragmentAdapter.mFragments.get(0)).stopAdapter != null) {
                        ((NearByFragment)fragmentAdapter.mFragments.get(0)).stopAdapter.collapse();
                    }
                }
                else {
                    if(fragmentAdapter.mFragments.get(1) != null && ((FavoriteStopsFragment)fragmentAdapter.mFragments.get(1)).stopAdapter != null){
                        ((FavoriteStopsFragment)fragmentAdapter.mFragments.get(1)).stopAdapter.collapse();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * EventBus picks this method by its name and calls it on the main thread; only
     * StopDetailsFragment and AlertsFragment payloads navigate, and other objects are ignored.
     */
    public void onEventMainThread(OnClickEvent event) {
        System.out.println("All Routes....StopsFragment....onEventMainThread");
        if (event.getObject() instanceof StopDetailsFragment) {
            replaceFragment((BaseTabFragment) event.getObject());
        } else if (event.getObject() instanceof AlertsFragment) {
            replaceFragment((BaseTabFragment) event.getObject());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so the title at each index belongs to the
     * fragment added at the same index.
     */
    static class FragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment, the same object onPageSelected reads
            // from mFragments.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
