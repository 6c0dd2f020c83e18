/*
 * Shows the header of a schedule screen for one route at one stop. The route and stop arrive as
 * serializable arguments from instance. onViewCreated builds the same toolbar as the route
 * directions screen: a back button, a route id badge and the route name. It then writes the stop's
 * direction and name into two text views of the layout.
 */
package com.calmezo.grtc.ui.fragments.routes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.widgets.FontTextView;

public class RouteScheduleFragment extends BaseTabFragment {

    private BusRoute route;
    /**
     * Read from the arguments in onViewCreated; supplies the direction and stop name shown in the
     * body.
     */
    private BusStop stop;

    /**
     * The "route" and "stop" keys must match the ones onViewCreated reads back.
     */
    public static RouteScheduleFragment instance(BusRoute route, BusStop stop){
        RouteScheduleFragment fragment = new RouteScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("route", route);
        args.putSerializable("stop", stop);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_route_schedule, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both values must be present in the arguments, since the code below calls methods on them
        // without checks.
        route = (BusRoute) getArguments().getSerializable("route");
        stop = (BusStop) getArguments().getSerializable("stop");

        addBackButtonPurple();

        // Badge with the route id, styled the same way as on the route directions screen.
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

        // The title is left empty because the route badge and name on the left take its place.
        setActionBarBackgroundColor(getColorRes(R.color.purple_light));
        setTitle("");

        // Both text views come from fragment_route_schedule and are filled only from the stop, not
        // from the route.
        FontTextView directionTv = (FontTextView) findViewById(R.id.directionTv);
        directionTv.setText(stop.getDirection());

        FontTextView stopNameTv = (FontTextView) findViewById(R.id.stopNameTv);
        stopNameTv.setText(stop.getStopName());
    }
}
