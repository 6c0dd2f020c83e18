/*
 * Shows one bus route's stops as a swipeable pager with one tab per direction, under a toolbar
 * holding a back button, a route id badge, the route name and an alerts button. The route arrives
 * serialized in the arguments and is read in onViewCreated, which builds the toolbar, requests
 * alerts, fills the pager with one stops page per direction and wires the favorite toggle. Alerts
 * are fetched again whenever an EventBus network event reports a connection; the fragment is
 * subscribed from onCreateView until onDestroyView. When a page is selected, the other page's
 * expanded stops are collapsed.
 */
package com.calmezo.grtc.ui.fragments.routes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.AlertService;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.RouteDirection;
import com.calmezo.grtc.events.NetworkConnectivityChanged;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.widgets.FontTextView;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RouteDirectionsFragment extends BaseTabFragment {

    /**
     * Set from the arguments in onViewCreated; the alert callback, the click handlers and
     * getAlerts all read it, so they rely on onViewCreated having run first.
     */
    private BusRoute route;
    /**
     * Kept as a field so the page change listener can reach the stops pages by index.
     */
    private FragmentAdapter fragmentAdapter;
    /**
     * Starts disabled in onViewCreated and is enabled only by the alert callback once an alert for
     * this route arrives; that callback never disables it again.
     */
    private ImageView alertBtn;

    /**
     * Stores the route under the "route" key, which onViewCreated reads back, so the two keys must
     * stay equal.
     */
    public static RouteDirectionsFragment Instance(BusRoute route) {
        RouteDirectionsFragment fragment = new RouteDirectionsFragment();
        Bundle args = new Bundle();
        args.putSerializable("route", route);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("All Routes.....2");
        // Registration here pairs with unregistration in onDestroyView, so the subscription lasts
        // as long as the view.
        EventBus.getDefault().register(this);
        return super.onCreateView(R.layout.fragment_route_directions, inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name; alerts are
     * fetched again only when the event reports a connection, and a disconnect is ignored.
     */
    public void onEventMainThread(NetworkConnectivityChanged networkConnectivityChanged){
        if (networkConnectivityChanged.isConnected()){
            getAlerts();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        route = (BusRoute) getArguments().getSerializable("route");

        addBackButtonPurple();
        alertBtn = new ImageView(getBaseActivity());
        alertBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alertBtn.setImageResource(R.drawable.btn_alerts);
        alertBtn.setPadding(getDimen(R.dimen.padding_tiny), getDimen(R.dimen.padding_tiny), getDimen(R.dimen.padding_tiny), getDimen(R.dimen.padding_tiny));
        alertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("All Routes.....RouteDirectionsFragment.....setOnClickListener");
                EventBus.getDefault().post(new OnClickEvent(AlertsFragment.instance(null, route)));
            }
        });
        // Kept disabled so the alerts screen cannot be opened until getAlerts finds an alert for
        // this route.
        alertBtn.setEnabled(false);
        addRightButton(alertBtn);

        FontTextView routeIdTv = new FontTextView(getActivity());
        routeIdTv.setText(route.getRouteIdString());
        routeIdTv.setTextSize(R.dimen.textsize_normal);
        routeIdTv.setTextColor(getColorRes(R.color.white));
        routeIdTv.setGravity(Gravity.CENTER);
        routeIdTv.setPadding(0, getDimen(R.dimen._2sdp), 0, getDimen(R.dimen._2sdp));
        routeIdTv.setBackgroundColor(getColorRes(R.color.route_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(getDimen(R.dimen.margin_small));
        routeIdTv.setMinimumWidth(getDimen(R.dimen.width_large));
        routeIdTv.setLayoutParams(params);
        addLeftButton(routeIdTv);

        FontTextView routeNameTv = new FontTextView(getActivity());
        routeNameTv.setTextSize(R.dimen.textsize_normal);
        routeNameTv.setTypeface("roboto_medium");
        routeNameTv.setText(route.getRouteName());
        routeNameTv.setTextColor(getColorRes(R.color.black));
        routeNameTv.setGravity(Gravity.CENTER);
        routeNameTv.setMaxLines(1);
        routeNameTv.setEllipsize(TextUtils.TruncateAt.END);
        routeNameTv.setPadding(getDimen(R.dimen.padding_small), 0, 0, 0);
        addLeftButton(routeNameTv);

        // The alerts button is created above before this call, so the callback always has a view
        // to update.
        getAlerts();

        setActionBarBackgroundColor(getColorRes(R.color.purple_light));
        setTitle("");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);

        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());

        // Builds one stops page per direction of this route, in the order returned; the direction
        // string is both the page's argument and its tab title, so a route with two directions
        // gets two tabs.
        for (RouteDirection direction : RouteDirection.getRouteDirections(route.getRouteId())){
            RouteStopsFragment stopsFragment = new RouteStopsFragment();
            Bundle args = new Bundle();
            args.putSerializable("route", route);
            args.putString("direction", direction.getDirection());
            stopsFragment.setArguments(args);
            fragmentAdapter.addFragment(stopsFragment, direction.getDirection());
        }

        final ImageView favBtn = (ImageView) findViewById(R.id.favRouteBtn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Flips the stored favorite flag and swaps the icon to match the new state.
            if (route.isFavorite()){
                route.addToFavorite(false);
                favBtn.setImageResource(R.drawable.btn_favorite_fixed);
            }else {
                route.addToFavorite(true);
                favBtn.setImageResource(R.drawable.btn_favorite_fixed_on);
            }
            }
        });

        // Sets the starting icon from the saved flag, since the click handler only changes it on a
        // toggle.
        if (route.isFavorite()){
            favBtn.setImageResource(R.drawable.btn_favorite_fixed_on);
        }else {
            favBtn.setImageResource(R.drawable.btn_favorite_fixed);
        }

        viewPager.setAdapter(fragmentAdapter);
        // Tab labels come from FragmentAdapter.getPageTitle, so the adapter has to be set on the
        // pager before this call.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Collapses the expanded stops of the page being left
            @Override
            public void onPageSelected(int position) {
                // Only the first two pages are handled: selecting page 1 collapses page 0, and any
                // other position, including 0, collapses page 1.
                if (position == 1){
                    // stopsAdapter can still be null if that page has not built its list yet.
                    if (fragmentAdapter.mFragments.get(0) != null && ((RouteStopsFragment)fragmentAdapter.mFragments.get(0)).stopsAdapter != null){
                        ((RouteStopsFragment)fragmentAdapter.mFragments.get(0)).stopsAdapter.collapse();
                    }
                }else {
                    if (fragmentAdapter.mFragments.get(1) != null && ((RouteStopsFragment)fragmentAdapter.mFragments.get(1)).stopsAdapter != null){
                        ((RouteStopsFragment)fragmentAdapter.mFragments.get(1)).stopsAdapter.collapse();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Asks RouteService for alerts on this route, passing the route id as a string. The callback
     * first resets the icon to the plain image. It then compares the route id of each service
     * entry of each returned alert with this route's id; any match enables the button and switches
     * to the notification icon. The error callback does nothing, so a failed request leaves the
     * button in its current state.
     */
    private void getAlerts() {
        RouteService.getAlerts(getActivity(), route.getRouteId() + "", "", "", new Callback<Alert>() {
            @Override
            public void call(Alert alert) {
                alertBtn.setImageResource(R.drawable.btn_alerts);

                for (Alert serviceAlert : alert.getAlerts()){
                    if (serviceAlert.getAlertServiceList().size() > 0){
                        for (AlertService alertService : serviceAlert.getAlertServiceList()){
                            if (alertService.getRouteId().equals(route.getRouteId())){
                                alertBtn.setEnabled(true);
                                alertBtn.setImageResource(R.drawable.btn_alerts_notification);
                            }
                        }
                    }

                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    /**
     * Pager adapter backed by two parallel lists filled through addFragment; its pages go to the
     * fragment manager passed to the constructor, here the child manager, so they belong to this
     * fragment.
     */
    static class FragmentAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Adds to both lists together so a page and its title always share the same index, which
         * getItem and getPageTitle rely on.
         */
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
