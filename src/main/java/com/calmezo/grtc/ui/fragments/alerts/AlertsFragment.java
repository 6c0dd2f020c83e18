/*
 * Hosts the alerts screen as a two-page ViewPager with tabs: page 0 is the system status page, and
 * page 1 is an AlertDetailsFragment that gets this fragment's route and stop arguments. Tab and
 * sort actions are not passed to the pages directly. They are posted on the EventBus, where
 * AlertDetailsFragment clears its filter, refetches or re-sorts, and this fragment's own
 * OnClickEvent handler moves the pager to page 1. The arguments choose the start page and the
 * title: with neither a route nor a stop the status page opens, and otherwise the alerts page
 * opens with the id in the title.
 */
package com.calmezo.grtc.ui.fragments.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.OnSortEvent;
import com.calmezo.grtc.events.OnTabClickEvent;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.utils.TranslationUtils.LanguageLabels;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlertsFragment extends BaseTabFragment {
    private TextView tvNoAlertFound;
    private RecyclerView rvAlerts;

    private BusRoute route;
    private BusStop stop;

    private SwipeRefreshLayout swipeRefreshLayout;
    private FragmentAdapter fragmentAdapter;
    ViewPager viewPager;

    /**
     * Uses the same argument keys as AlertDetailsFragment.instance, so both bundles are read the
     * same way.
     */
    public static AlertsFragment instance(BusStop stop, BusRoute route) {
        System.out.println("All Routes.....AlertsFragment....instance");
        AlertsFragment alertsFragment = new AlertsFragment();
        Bundle args = new Bundle();
        args.putSerializable("route", route);
        if (stop != null)
            args.putSerializable("stop", stop);
        alertsFragment.setArguments(args);
        return alertsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered from here to onDestroyView because the OnClickEvent handler uses viewPager.
        EventBus.getDefault().register(this);
        return super.onCreateView(R.layout.fragment_alerts, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        System.out.println("i am here----1");
        super.onViewCreated(view, savedInstanceState);

        setTitle(GrtcApplication.getLanguageLabels().get(LanguageLabels.kAlerts.toString()));
        addBackButton();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout viewTabLayout = (TabLayout) findViewById(R.id.tablayout);
        // The child fragment manager ties the two pages to this fragment's lifecycle.
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        AlertDetailsFragment alertDetailsFragment = new AlertDetailsFragment();
        // Adding order fixes the tab positions tested below: status at 0, alerts at 1.
        fragmentAdapter.addFragment(new SystemStatusFragment(),GrtcApplication.getLanguageLabels().get(LanguageLabels.kSystemStatus.toString()).toUpperCase());
        fragmentAdapter.addFragment(alertDetailsFragment,GrtcApplication.getLanguageLabels().get(LanguageLabels.kAlerts.toString()).toUpperCase());
        viewPager.setAdapter(fragmentAdapter);
        viewTabLayout.setupWithViewPager(viewPager);

        if(getArguments()!=null && getArguments().containsKey("route")) {
            route = (BusRoute) getArguments().getSerializable("route");
        }

        if(getArguments()!=null && getArguments().containsKey("stop")) {
            stop = (BusStop) getArguments().getSerializable("stop");
        }


        // The stop key is written even when null; AlertDetailsFragment then reads a null stop, the
        // same as having no stop.
        Bundle args = new Bundle();
        args.putSerializable("route", route);
        args.putSerializable("stop", stop);
        alertDetailsFragment.setArguments(args);

        viewTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the status tab posts OnTabClickEvent so the alerts page drops its
                // route and stop, then resets the title without an id and hides the sort button.
                if (tab.getPosition() == 0) {
                    EventBus.getDefault().post(new OnTabClickEvent(null));
                    setTitle(GrtcApplication.getLanguageLabels().get(LanguageLabels.kAlerts.toString()));
                    hideSortButton();
                }
                if (tab.getPosition() == 1) {
                    // The sort button is added only for the alerts tab; each click posts
                    // OnSortEvent, which AlertDetailsFragment handles by flipping its order.
                    addSortButton();
                    sortTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new OnSortEvent());
                        }
                    });
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the alerts tab posts OnClickEvent with null, so the alerts page
                // clears its filter and refetches, and this fragment's handler keeps page 1 shown.
                if (tab.getPosition() == 1) {
                    EventBus.getDefault().post(new OnClickEvent(null));
                    setTitle(GrtcApplication.getLanguageLabels().get(LanguageLabels.kAlerts.toString()));
                }
            }
        });

        tvNoAlertFound = view.findViewById(R.id.tvNoAlertFound);
        rvAlerts = view.findViewById(R.id.rvAlerts);
        rvAlerts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

       // With neither a route nor a stop, the status page is shown. Otherwise the title gets the
       // route id, or the stop id after "#", such as the Alerts label followed by "( #1234 )", and
       // the alerts page is selected.
       if (route == null && stop == null) {
            viewPager.setCurrentItem(0);
        } else {
            if(route != null)
            {
                System.out.println("All Routes.....AlertsFragment....onViewCreated....route");
                EventBus.getDefault().post(new OnClickEvent(AlertsFragment.instance(null, route)));
                setTitle(GrtcApplication.getLanguageLabels().get(LanguageLabels.kAlerts.toString())+" ( "+route.getRouteId()+" )");
            }else
            {
                System.out.println("All Routes.....AlertsFragment....onViewCreated....stop");
                AlertDetailsFragment.instance(stop, null);
                setTitle(GrtcApplication.getLanguageLabels().get(LanguageLabels.kAlerts.toString())+" ( #"+stop.getStopId()+" )");
            }

            viewPager.setCurrentItem(1);
        }
    }

    /**
     * A null object or a stop moves the pager to the alerts page. A route does the same and puts
     * its id in the title when that id is not null. Any other object type is ignored here.
     */
    public void onEventMainThread(OnClickEvent event) {
        System.out.println("All Routes.....AlertsFragment....onEventMainThread : "+event.getObject());
        if(event.getObject() == null)
        {
            viewPager.setCurrentItem(1);
        }

        else if(event.getObject() instanceof BusRoute)
        {
            AlertDetailsFragment.instance(null, (BusRoute) event.getObject());
            viewPager.setCurrentItem(1);

            if((((BusRoute) event.getObject()).getRouteId() !=null)) {
                setTitle(GrtcApplication.getLanguageLabels().get(LanguageLabels.kAlerts.toString())+" ( "+((BusRoute) event.getObject()).getRouteId()+" )");
            }

        }
        else if( event.getObject()  instanceof BusStop)
        {
            viewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps pages and titles in two lists that addFragment appends together, so position i gives
     * both a page and its tab title. All pages are added in onViewCreated before the adapter is
     * set on the pager.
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
