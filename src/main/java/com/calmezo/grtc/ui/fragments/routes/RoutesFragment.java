/*
 * Hosts the routes screen: a ViewPager with an "all routes" tab and a "favourite routes" tab, plus
 * a search box that broadcasts every text change as a RouteSearched event on EventBus. The
 * fragment registers itself on EventBus in onCreateView and unregisters in onDestroyView. While
 * registered, its onEventMainThread handler turns OnClickEvent payloads from child screens into
 * navigation, either by replacing the current fragment or by starting TabsActivity. The favourites
 * tab is preselected when any favourite route exists.
 */
package com.calmezo.grtc.ui.fragments.routes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.RouteSearched;
import com.calmezo.grtc.ui.activities.TabsActivity;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.ui.fragments.HomeFragment;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoutesFragment extends BaseTabFragment {
    private TabLayout tabLayout;
    private EditText searchEt;
    private FragmentAdapter fragmentAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView keeps the subscription tied to the
        // view's lifetime.
        EventBus.getDefault().register(this);
        return super.onCreateView(R.layout.fragment_routes, inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kRoutes.toString()));
        addBackButton();
        searchEt = (EditText) findViewById(R.id.etSearch);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        // The order of addFragment calls sets the tab order, so the all-routes list is index 0 and
        // favourites is index 1. The selection code below depends on those indexes.
        fragmentAdapter.addFragment(new AllRoutesFragmentList(), GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kAll.toString()).toUpperCase());
        fragmentAdapter.addFragment(new FavouriteRoutesFragmentList(), GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFavs.toString()).toUpperCase());
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        List<BusRoute> routes = BusRoute.getFavoriteRoutes();
        if(routes!=null && routes.size()>0){
            tabLayout.getTabAt(1).select();
        }

        // Each keystroke posts the full current text, and an empty string is posted when the box
        // is cleared.
        searchEt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EventBus.getDefault().post(new RouteSearched(s.toString()));

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Returns to the first tab and clears the search. Clearing the text fires onTextChanged, so an
     * empty RouteSearched event is also posted.
     */
    public void resetFragment(){
        if(tabLayout.getTabAt(0)!=null)
            tabLayout.getTabAt(0).select();
        searchEt.setText("");
    }


    /**
     * Any OnClickEvent first hides the keyboard and clears the search, which posts an empty
     * search. The payload's type then picks the target. A BusRoute opens its directions screen,
     * and the three fragment types are swapped in directly. A HomeFragment is not shown here; its
     * arguments are copied into a TabsActivity intent, which starts with no transition animation.
     * Any other payload type causes no navigation.
     */
    public void onEventMainThread(OnClickEvent event) {
        Utils.hideSoftKeyboard(searchEt);
        searchEt.setText("");
        System.out.println("I am here ... findbus 2");
        if(event.getObject() instanceof BusRoute){
            replaceFragment(RouteDirectionsFragment.Instance((BusRoute) event.getObject()));
        }else if(event.getObject() instanceof FindBusFragment){
            replaceFragment((BaseTabFragment)event.getObject());
        }else if(event.getObject() instanceof RouteScheduleFragment){
            replaceFragment((BaseTabFragment)event.getObject());
        }else if(event.getObject() instanceof AlertsFragment){
            replaceFragment((BaseTabFragment)event.getObject());
        }else if(event.getObject() instanceof HomeFragment){
            HomeFragment homeFragment = (HomeFragment)event.getObject();
            System.out.println("I am here ... findbus 3 "+homeFragment.getArguments());
            Intent intent = new Intent(getActivity(),TabsActivity.class);
            intent.putExtras(homeFragment.getArguments());
            startActivity(intent);
            getActivity().overridePendingTransition(0,0);        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the fragments and titles in two parallel lists, filled together by addFragment, so
     * index i in one always matches index i in the other.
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
