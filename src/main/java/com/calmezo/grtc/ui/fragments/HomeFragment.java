/*
 * Drives the main map screen: a Google map that shows the chosen bus routes as lines, their stops
 * and live buses as clustered markers, and a trip planner that asks a routing service for transit
 * directions between two addresses. Route choices are kept in step across three stores:
 * selectedRoutesMap here, the list in GrtcApplication, and the id set saved through AppSettings.
 * Three bottom-panel toggles decide which layers addRouteToMap, addAllRoutesStops and
 * drawVehicleMarkers draw. Map work waits for onMapReady, which creates the cluster manager and
 * bus tracker that later map calls rely on. The planner fills start and end from reverse geocoding
 * or place autocomplete, runs Routing with this fragment as listener, and shows the results as
 * options A to D drawn by addTripPlannerRoute.
 */
package com.calmezo.grtc.ui.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.AlertService;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.events.FavoriteTripChanged;
import com.calmezo.grtc.events.HomeVisibilityChanged;
import com.calmezo.grtc.events.LocationChangedEvent;
import com.calmezo.grtc.events.NetworkConnectivityChanged;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.RecentTripAdded;
import com.calmezo.grtc.models.BusStopClusterItem;
import com.calmezo.grtc.models.Offer;
import com.calmezo.grtc.models.Pattern;
import com.calmezo.grtc.models.PatternPoint;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.tracking.AbstractRouting;
import com.calmezo.grtc.tracking.BusTracking;
import com.calmezo.grtc.tracking.Route;
import com.calmezo.grtc.tracking.RouteException;
import com.calmezo.grtc.tracking.Routing;
import com.calmezo.grtc.tracking.RoutingListener;
import com.calmezo.grtc.tracking.Segment;
import com.calmezo.grtc.ui.activities.LocationUpdateActivity;
import com.calmezo.grtc.ui.activities.StopDetailActivity;
import com.calmezo.grtc.ui.activities.TabsActivity;
import com.calmezo.grtc.ui.adapters.PlaceAutocompleteAdapter;
import com.calmezo.grtc.ui.dialogs.FavoriteDialog;
import com.calmezo.grtc.ui.fragments.home.MarkerRenderer;
import com.calmezo.grtc.ui.fragments.home.TopDialogFragment;
import com.calmezo.grtc.ui.fragments.trips.FavoriteTripsFragment;
import com.calmezo.grtc.ui.fragments.trips.RecentTripsFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.AppSettings;
import com.calmezo.grtc.utils.DateUtils;
import com.calmezo.grtc.utils.GeocoderHelper;
import com.calmezo.grtc.utils.PermissionUtils;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.CustomFonts;
import com.calmezo.grtc.widgets.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements RoutingListener so that the Routing request built in getTripPlannerRoute reports back
 * through onRoutingSuccess, onRoutingFailure, onRoutingStart and onRoutingCancelled. Its EventBus
 * handlers receive location, connectivity, visibility and trip events on the main thread.
 */
public class HomeFragment extends BaseTabFragment implements RoutingListener {
    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Camera zoom used when centring on the user's location or on a selected stop.
     */
    public static final int MIN_MARKER_ZOOM_VALUE = 17;
    /**
     * onCameraIdle adds stops only when zoom is strictly above this value. Zoom 17 passes the
     * test; zoom 16.9 itself does not.
     */
    public static final double MIN_MARKER_ZOOM_VALUE_STOPS = 16.9;
    /**
     * Its lifecycle is forwarded by onResume, onPause, onStart, onStop, onLowMemory and
     * onDestroyView.
     */
    private MapView mapView;

    /**
     * Stays null until onMapReady runs, so methods reached before then check it or depend on
     * callbacks that start only after the map is ready.
     */
    private GoogleMap mGoogleMap;
    private BusStop selectedRouteStop;
    /**
     * The user's position marker. showCurrentLocation and clearMap remove the old one before
     * adding a new one, so at most one is kept in this field.
     */
    private Marker currentLocationMarker;
    private LatLng currentLocation;

    //Search views

    protected GeoDataClient mGeoDataClient;
    private PlaceAutocompleteAdapter placeAutocompleteAdapter;
    private AutoCompleteTextView searchEndAddressEt;
    private AutoCompleteTextView searchStartAddressEt;
    /**
     * Set by the start and end autocomplete item listeners just before they call
     * mAutocompleteClickListener. mUpdatePlaceDetailsCallback reads it later to decide which end
     * of currentTripPlan gets the place.
     */
    private boolean isStartAddress;
    private ImageView currentLocationBtn;

    /**
     * Tracks whether the map or the step list is showing in the results view. toggleMap flips it.
     */
    private boolean isMapVisible;
    private RecyclerView routeRecyclerView;
    /**
     * Holds the last dialog opened for an alert, offer, vehicle or stop. For offers and vehicles,
     * onClusterItemClick checks it and updates the dialog in place while it is still visible.
     */
    private TopDialogFragment topDialogFragment;

    private PolylineOptions mPolylineOptions;
    private Polyline mapPolylines;
    private LinearLayout toolbarTripPlannerPanel;
    private LinearLayout tripPlannerResultPanel;
    private FontTextView title;
    private SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * Created in onMapReady. Holds bus stops, route stop points (PatternPoint), offers and
     * vehicles as one mixed set of items. The remove methods tell the kinds apart by the type of
     * getData().
     */
    private ClusterManager<BusStopClusterItem> clusterManager;


    private Button bottomPanelRoutesBtn;
    private Button bottomPanelStopsBtn;
    private Button bottomPanelBusesBtn;
    private ImageView bottomPanelResetBtn;
    private RelativeLayout loader;
    /**
     * Shared drawables for the three bottom-panel buttons. Their bounds are set in onViewCreated,
     * which setCompoundDrawables needs to draw them at a size.
     */
    private Drawable checkbox_checked_image;
    private Drawable checkbox_image;

    /**
     * Puts the route and stop into the arguments. Within this class, initMap reads the arguments
     * only to print them; the selected stop comes from GrtcApplication.
     */
    public static HomeFragment instance(BusStop stop,BusRoute busRoute) {
        System.out.println("All Routes.....HomeFragment.....instance...");
        if(busRoute != null) {
            System.out.println("All Routes.....HomeFragment.....instance..." + busRoute.getRouteId());
        }
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", busRoute);
        bundle.putSerializable("stop", stop);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Marker currentMarker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each view gets one registration.
        EventBus.getDefault().register(this);
        System.out.println("I am here ... HomeFragment.....onCreateView ");
        View view = null;
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // One instance of each is made per view. Both the header icons and the panel links add
        // that same instance.
        final RecentTripsFragment recentTripsFragment = new RecentTripsFragment();
        final FavoriteTripsFragment favoriteTripsFragment = new FavoriteTripsFragment();

        // Early read of the saved toggles. The block after the route setup sets them again, from
        // AppSettings or to all true when a route stop is selected.
        showRoutes = AppSettings.isRoutesSelected();
        showStops = AppSettings.isStopsSelected();
        showBuses =AppSettings.isBusesSelected();

        // trip planner result panels...
        routeStepsAdapter = new RouteStepsAdapter();
        // Hidden until toggleMap switches the results view from the map to the step list.
        routeStepRv = (RecyclerView) view.findViewById(R.id.routeStepRv);
        routeStepRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        routeStepRv.setAdapter(routeStepsAdapter);
        routeStepRv.setVisibility(View.GONE);

        toolbarTripPlannerPanel = (LinearLayout) view.findViewById(R.id.toolbar_trip_planner);
        toolbarTripPlannerPanel.setVisibility(View.GONE);

        tripPlannerResultPanel = (LinearLayout) view.findViewById(R.id.toolbar_trip_planner_results);
        tripPlannerResultPanel.setVisibility(View.GONE);



        title = (FontTextView) view.findViewById(R.id.titleTv);

        // Three title views all get the same translated label.
        AppCompatTextView title1 = (AppCompatTextView)findViewById(R.id.tripPlannerTv);
        title1.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kTripPlanSub.toString()));

        AppCompatTextView title2 = (AppCompatTextView)findViewById(R.id.titleTv);
        title2.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kTripPlanSub.toString()));

        AppCompatTextView title3 = (AppCompatTextView)findViewById(R.id.titleTv2);
        title3.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kTripPlanSub.toString()));

        tripPlannerRecentIv = (ImageView) findViewById(R.id.leftIv);
        tripPlannerRecentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("tripPlannerRecentIv.............onClick");
                // Adds the trips fragment on top of the home content instead of replacing it. The
                // tabs and bottom panel are hidden here and come back through the
                // HomeVisibilityChanged handler.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, recentTripsFragment,  RecentTripsFragment.class.getSimpleName()).commit();
                getTabsActivity().collapseTabs();
                findViewById(R.id.bottomPanel).setVisibility(View.GONE);
            }
        });

        tripPlannerFavIv = (ImageView) findViewById(R.id.leftIv2);
        tripPlannerFavIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("tripPlannerFavIv.............onClick");
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, favoriteTripsFragment,  FavoriteTripsFragment.class.getSimpleName()).commit();
                getTabsActivity().collapseTabs();
                findViewById(R.id.bottomPanel).setVisibility(View.GONE);
            }
        });

        tripPlannerTitleDetail = (FontTextView) findViewById(R.id.titleDetailTv2);
        tripOptionA = (ImageView) findViewById(R.id.tripOptionA);
        tripOptionB = (ImageView) findViewById(R.id.tripOptionB);
        tripOptionC = (ImageView) findViewById(R.id.tripOptionC);
        tripOptionD = (ImageView) findViewById(R.id.tripOptionD);

        tripPlannerBackIv = (ImageView) findViewById(R.id.tripPlannerBackIv);
        tripPlannerBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("tripPlannerBackIv.............onClick");
                tripPlannerBackButton();
            }
        });


        isMapVisible = true;
        // Has to exist before initSearchViews, which passes it to the autocomplete adapter.
        mGeoDataClient = Places.getGeoDataClient(getBaseActivity());


        initSearchViews();

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.fragmenthomemainlayout);
        loader = (RelativeLayout)findViewById(R.id.loaderRL);

        // Tapping the faded area above the sliding panel collapses it.
        slidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            // Swaps the chevron so it points the way the panel can move next. Other states, such
            // as dragging, keep the current image.
            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState newState) {
                ImageView imageView = (ImageView) findViewById(R.id.chevronBtn);
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    imageView.setImageResource(R.drawable.btn_chevron);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    imageView.setImageResource(R.drawable.btn_chevron_up);

                }
            }
        });


        bottomPanelRoutesBtn = (Button)view.findViewById(R.id.bottomPanelRoutes);
        bottomPanelStopsBtn = (Button)view.findViewById(R.id.bottomPanelStops);
        bottomPanelBusesBtn = (Button)view.findViewById(R.id.bottomPanelBuses);
        bottomPanelResetBtn = (ImageView)view.findViewById(R.id.bottomPanelReset);

        // setCompoundDrawables draws a drawable within its own bounds, so each image gets its
        // intrinsic size here before any button uses it.
        checkbox_checked_image = getContext().getResources().getDrawable(R.drawable.ic_checkbox_checked);
        int h = checkbox_checked_image.getIntrinsicHeight();
        int w = checkbox_checked_image.getIntrinsicWidth();
        checkbox_checked_image.setBounds(0, 0, w, h);

        checkbox_image = getContext().getResources().getDrawable(R.drawable.ic_checkbox);
        int h1 = checkbox_image.getIntrinsicHeight();
        int w1 = checkbox_image.getIntrinsicWidth();
        checkbox_image.setBounds(0, 0, w1, h1);

        Typeface tf = CustomFonts.getTypeface(getContext(), "roboto_bold");
        bottomPanelRoutesBtn.setTypeface(tf);
        bottomPanelStopsBtn.setTypeface(tf);
        bottomPanelBusesBtn.setTypeface(tf);



        // selectedRoutesMap is rebuilt for each view from the saved ids below.
        selectedRouteStop = null;
        selectedRoutesMap = new HashMap<>();

        // Fills allRoutesMap so that saved ids and alert ids can be resolved to routes. A view made
        // again starts the list afresh.
        routes.clear();
        routes.addAll(BusRoute.getRoutes()); // ALL routes Now....
        System.out.println("I am here ... HomeFragment... addRoutePattern 00..." + routes.size());
        for (BusRoute route : routes) {
            allRoutesMap.put(route.getRouteId(),route);
        }
        List<BusRoute> selectedRoutesFromApp = new ArrayList<>();
        // Copies the saved id set so this loop never changes the set AppSettings handed back.
        Set<String> strings = new HashSet<>(AppSettings.selectedRoutesSet());

        // With no saved ids, the app-wide list is left as it was. Ids with no matching route are
        // skipped.
        if(strings.size() > 0 ) {
            for (String routeid : strings) {
                if(allRoutesMap.get(routeid) != null) {
                    selectedRoutesFromApp.add(allRoutesMap.get(routeid));
                }
            }
            GrtcApplication.setSelectedRoutes(selectedRoutesFromApp);
        }

        System.out.println("I am here ... findbus ...onViewCreated selectedRoutesFromApp.size " + selectedRoutesFromApp.size());


        for (BusRoute route : selectedRoutesFromApp) {
            selectedRoutesMap.put(route.getRouteId(),route);
        }

        // A stop chosen elsewhere, for example from the stop detail screen, turns on all three
        // layers so the stop's route is fully shown.
        selectedRouteStop = GrtcApplication.getSelectedRouteStop();
        if (selectedRouteStop != null) {
            showRoutes = true;
            showStops = true;
            showBuses = true; // by default we show buses...
        } else {
            // No route stop.... from home or recent click

            showRoutes = AppSettings.isRoutesSelected();
            showStops = AppSettings.isStopsSelected();
            showBuses =AppSettings.isBusesSelected();
        }

        // Also saves the three flags back through AppSettings.
        setBottomPanelButtonState(); // Set checked, selected and states


        mapView = (MapView) view.findViewById(R.id.mapView);

        // Must come after routes is filled, since it builds its request from that list.
        getRoutesWithAlerts();


        // Without Play Services the map is never set up, so mGoogleMap and clusterManager stay
        // null.
        if (Utils.checkPlayServices(getActivity())) {
            initMap(savedInstanceState);
        }

        //menu handler...
        findViewById(R.id.leftMenuDrawerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTabsActivity().getLeftMenu().open();

            }
        });

        currentLocationBtn = (ImageView) findViewById(R.id.currentLocationBtn);
        currentLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only with fine-location permission and Play Services. currentLocationClicked
                // lets the next LocationChangedEvent recentre the camera once.
                if (PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) && Utils.checkPlayServices(getActivity())) {
                    currentLocationClicked = true;
                    ((TabsActivity)getActivity()).enableLocation();
                }
            }
        });

        initToolbarDetailView();

        rightIv = (ImageView) findViewById(R.id.rightIv);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.drawable.btn_close);
        // Closes the planner input panel and clears all trip state through resetAndGoToHome.
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarTripPlannerPanel.setVisibility(View.GONE);
                resetAndGoToHome();
            }
        });

        leftTv2 = (TextView) findViewById(R.id.leftTv2);

        rightIv2 = (ImageView) findViewById(R.id.rightIv2);
        rightIv2.setVisibility(View.VISIBLE);
        rightIv2.setImageResource(R.drawable.btn_close);
        rightIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("X clicked");
                tripPlannerResultPanel.setVisibility(View.GONE);
                resetAndGoToHome();
            }
        });


        // Toggles the favourite state of the trip shown in the results panel. isFavoriteTrip is
        // set by setupTripFavButton on each routing success.
        favBtn = (ImageView) findViewById(R.id.favTripBtn);
        favBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                System.out.println("I am here..........favBtn.....onClick...." + String.valueOf(currentTripPlan));

                // Adding asks for a name first. The trip is saved only when the dialog reports
                // success.
                if (!isFavoriteTrip) {
                    System.out.println("I am here..........favBtn.....onClick....1");
                    FavoriteDialog favoriteDialog = new FavoriteDialog();
                    favoriteDialog.setAddToFavoriteCallback(new FavoriteDialog.AddToFavoriteCallback() {
                        @Override
                        public void addedToFavorite(boolean status, String tripName) {
                            if (status) {
                                BusTrip bt = new BusTrip();
                                bt.setTripName(StringUtils.toTitleCase(tripName));
                                bt.setEndAddress(selectedTripPlannerRoute.getEndAddressText());
                                bt.setStartAddress(selectedTripPlannerRoute.getStartAddressText());
                                // Dividing by 1609.34 gives miles when the distance value is in
                                // metres. For example, 3218.68 becomes 2.0. The raw double is
                                // stored as text here, while onRoutingSuccess formats it first.
                                bt.setDistance("" + (selectedTripPlannerRoute.getDistanceValue() / 1609.34));
                                bt.setTripId(selectedTripPlannerRoute.getRoutePointsKey());
                                bt.setSourceName(selectedTripPlannerRoute.getSourceName());
                                bt.setDestinationName(selectedTripPlannerRoute.getDestinationName());
                                bt.setFavorite(1);

                                // Start and end coordinates come from the first and last route
                                // points, and only when there are at least two points.
                                if (selectedTripPlannerRoute.getPoints().size() > 1) {
                                    bt.setStartLat("" + selectedTripPlannerRoute.getPoints().get(0).latitude);
                                    bt.setStartLon("" + selectedTripPlannerRoute.getPoints().get(0).longitude);
                                    bt.setEndLat("" +  selectedTripPlannerRoute.getPoints().get(selectedTripPlannerRoute.getPoints().size() - 1).latitude);
                                    bt.setEndLon("" + selectedTripPlannerRoute.getPoints().get(selectedTripPlannerRoute.getPoints().size() - 1).longitude);

                                }
                                bt.save();
                                // The saved trip becomes currentTripPlan, so the un-favourite
                                // branch below acts on that same record.
                                currentTripPlan = bt;
                                ImageView imageView = (ImageView) findViewById(R.id.favTripBtn);
                                imageView.setImageResource(R.drawable.btn_favorite_fixed_on);

                                EventBus.getDefault().post(new FavoriteTripChanged());
                                isFavoriteTrip = true;
                            }
                        }
                    });
                    favoriteDialog.show(getActivity().getFragmentManager(), FavoriteDialog.class.getSimpleName());
                } else {
                    System.out.println("I am here..........favBtn.....onClick....2");
                    // Clears the favourite flag on the current trip record, keyed by its source
                    // and destination names.
                    currentTripPlan.addToFavorite(false, currentTripPlan.getSourceName(), currentTripPlan.getDestinationName());
                    isFavoriteTrip = false;
                    ImageView imageView = (ImageView) findViewById(R.id.favTripBtn);
                    imageView.setImageResource(R.drawable.btn_favorite_fixed);
                }
            }

        });

        // Switches the results view between the map and the step list. The location button is
        // hidden while the list covers the map.
        toggleMap = (ImageView) findViewById(R.id.routeActionBtn);
        toggleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMapVisible) {
                    isMapVisible = false;
                    routeStepRv.setVisibility(View.VISIBLE);
                    toggleMap.setImageResource(R.drawable.btn_bus_tracker_dark);
                    currentLocationBtn.setVisibility(View.GONE);
                } else {
                    isMapVisible = true;
                    routeStepRv.setVisibility(View.GONE);
                    toggleMap.setImageResource(R.drawable.btn_directions);
                    currentLocationBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        startAddressEt = (EditText) findViewById(R.id.startAddressEt);
        endAddressEt = (EditText) findViewById(R.id.endAddressEt);

        startAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every change, so the plan button tracks whether both fields have text.
                enablePlanTripBtn();
                // count is the number of inserted characters, so only an edit that adds text shows
                // the clear icon. An edit that only deletes hides the icon and brings back the
                // label, even if some text remains.
                if (count > 0) {
                    findViewById(R.id.startAddressClearIcon).setVisibility(View.VISIBLE);
                } else {
                    showStartAddressIcon(false);
                    findViewById(R.id.startAddressClearIcon).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        endAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                enablePlanTripBtn();
                if (count > 0) {
                    findViewById(R.id.endAddressClearIcon).setVisibility(View.VISIBLE);
                } else {
                    showEndAddressIcon(false);
                    findViewById(R.id.endAddressClearIcon).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Swaps the text of the two fields and, when both exist, the positions of the start and
        // end markers. The keyboard is dismissed first.
        findViewById(R.id.swapBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFocusAndHideKeyboard();
                swapAddresses();

                // Swap markers...
                if(startMarker != null  && endMarker != null){
                    LatLng start= startMarker.getPosition();
                    startMarker.setPosition(endMarker.getPosition());
                    endMarker.setPosition(start);
                }
            }
        });
        // Does the same as the header icon above, using the same fragment instance.
        findViewById(R.id.tripplannerRecent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, recentTripsFragment,  RecentTripsFragment.class.getSimpleName()).commit();
                getTabsActivity().collapseTabs();
                findViewById(R.id.bottomPanel).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tripplannerFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, favoriteTripsFragment,  FavoriteTripsFragment.class.getSimpleName()).commit();
                getTabsActivity().collapseTabs();
                findViewById(R.id.bottomPanel).setVisibility(View.GONE);
            }
        });

        // Opens the planner with a fresh BusTrip. Focus on the start field makes the reverse
        // geocode below fill the start address from the current location.
        findViewById(R.id.tripPlannerTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tripPlannerVisible = true;
                System.out.println("Clicked in trip planner");
                currentTripPlan = new BusTrip();

                toolbarTripPlannerPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.searchTv).setVisibility(View.GONE);
                findViewById(R.id.leftMenuDrawerBtn).setVisibility(View.GONE);
                startAddressEt.requestFocus();
                getLocationAddress(GrtcApplication.currentLocation);
            }
        });

        // RoutesAdapter copies routes when it is built, so routes must already be filled, as it is
        // earlier in this method.
        routeRecyclerView = (RecyclerView) findViewById(R.id.routesRv);
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        routeRecyclerView.setAdapter(new RoutesAdapter());

        bottomPanelRoutesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("bottomPanelRoutesBtn.setOnClickListener.........");
                // Turning routes off removes the drawn lines but keeps selectedRoutesMap and the
                // cached polyline options, so turning them back on redraws from the cache without
                // a fetch.
                if(showRoutes) {
                    showRoutes = false;
                    AppSettings.setRoutesSelected(showRoutes);
                    setBottomPanelButtonState();

                    Iterator iterator = selectedRoutesMap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        System.out.println(allRoutesMap.size()  + " bottomPanelRoutes.setOnClickListener........removeRouteLine...." + ((BusRoute)entry.getValue()).getRouteId());
                        bottomPanelRoutesBtn.setBackgroundColor(getColorRes(R.color.slidingUpPanelLightGreen));
                        bottomPanelRoutesBtn.setCompoundDrawables(checkbox_image, null , null,null);
                        removeRouteLine(allRoutesMap.get(((BusRoute)entry.getValue()).getRouteId()));
                    }
                } else {
                    showRoutes = true;
                    AppSettings.setRoutesSelected(showRoutes);
                    setBottomPanelButtonState();
                    bottomPanelRoutesBtn.setCompoundDrawables(checkbox_checked_image, null , null,null);
                    System.out.println(allRoutesMap.size() + " bottomPanelRoutesBtn.setOnClickListener........addRouteLine....");
                    // Draws each selected route through addRouteToMap. A route already fetched is
                    // drawn from the cache; otherwise its pattern is requested.
                    addRoutePattern();
                }
            }
        });

        bottomPanelStopsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("bottomPanelStopsBtn.setOnClickListener.........");
                // Stops do not call AppSettings here, but setBottomPanelButtonState saves all
                // three flags.
                if(showStops) {
                    showStops = false;
                    setBottomPanelButtonState();
                    bottomPanelStopsBtn.setBackgroundColor(getColorRes(R.color.slidingUpPanelLightGreen));
                    bottomPanelStopsBtn.setCompoundDrawables(checkbox_image, null , null,null);
                    // Removes only route stop points. Bus stops added by onCameraIdle stay.
                    removeAllRouteStops();
                } else {
                    showStops = true;
                    setBottomPanelButtonState();
                    bottomPanelStopsBtn.setCompoundDrawables(checkbox_checked_image, null , null,null);
                    addAllRoutesStops();
                }
            }
        });
        bottomPanelBusesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("bottomPanelBusesBtn.setOnClickListener........." + showBuses);
                // Tracking is stopped before the vehicle markers are removed.
                if(showBuses) {
                    showBuses = false;
                    setBottomPanelButtonState();
                    bottomPanelBusesBtn.setBackgroundColor(getColorRes(R.color.slidingUpPanelLightGreen));
                    bottomPanelBusesBtn.setCompoundDrawables(checkbox_image, null , null,null);
                    if (busTracking != null) {
                        busTracking.stopTracking();
                    }
                    removeAllBuses();
                } else {
                    showBuses = true;
                    setBottomPanelButtonState();
                    // Starts an async pass that updates the tracker's routes and then starts
                    // tracking because showBuses is true.
                    drawVehicleMarkers();
                    bottomPanelBusesBtn.setCompoundDrawables(checkbox_checked_image, null , null,null);
                }
            }
        });

        bottomPanelResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("bottomPanelResetBtn.setOnClickListener.........");

                // Turns off all three layers and forgets every selected route, both in memory and
                // in saved settings.
                showRoutes = false;
                showStops = false;
                showBuses = false;
                AppSettings.setRoutesSelected(showRoutes);
                AppSettings.setStopsSelected(showStops);
                AppSettings.setBusesSelected(showBuses);

                setBottomPanelButtonState();

                List<BusRoute> selectedRoutesFromApp = GrtcApplication.getSelectedRoutes();
                // Empties the app-wide list in place and then stores it back.
                selectedRoutesFromApp.clear();
                GrtcApplication.setSelectedRoutes(selectedRoutesFromApp);

                // Clears the saved set in place, then saves it; a null set is passed to the setter
                // as null.
                Set<String> strings = AppSettings.selectedRoutesSet();
                if(strings != null) {
                    strings.clear();
                }
                AppSettings.setSelectedRoutesSet(strings);

                Iterator iterator = selectedRoutesMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    System.out.println(allRoutesMap.size()  + " bottomPanelRoutes.setOnClickListener........removeRouteLine...." + ((BusRoute)entry.getValue()).getRouteId());
                    bottomPanelRoutesBtn.setCompoundDrawables(checkbox_image, null , null,null);
                    bottomPanelStopsBtn.setCompoundDrawables(checkbox_image, null , null,null);
                    bottomPanelBusesBtn.setCompoundDrawables(checkbox_image, null , null,null);
                    removeRouteLine(allRoutesMap.get(((BusRoute)entry.getValue()).getRouteId()));
                }
                removeAllRouteStops();
                if (busTracking != null) {
                    busTracking.stopTracking();
                }
                removeAllBuses();
                // Cleared only after the loop above has removed each route's line.
                selectedRoutesMap.clear();

                // Redraws the list so every checkbox shows as unchecked.
                routeRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        // Sends the text of both fields to the routing service.
        findViewById(R.id.planTripTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("planTripTv... onClick ");
                getTripPlannerRoute();

            }
        });

    }


    /**
     * Leaves the planner. It removes the trip lines, the start, end and planner markers, clears
     * both addresses and resets the departure time to leave now.
     */
    private void resetAndGoToHome() {
        System.out.println("resetAndGoToHome...........");
        tripPlannerVisible = false;
        showTripPlannerTitleDetail(false);
        findViewById(R.id.searchTv).setVisibility(View.VISIBLE);
        findViewById(R.id.leftMenuDrawerBtn).setVisibility(View.VISIBLE);
        currentLocationBtn.setVisibility(View.VISIBLE);
        indexCounter = null;

        // The list itself is not emptied here. addTripPlannerRoute removes its entries again
        // before drawing.
        for (Polyline tripRouteLine : tripRouteLineList) {
            tripRouteLine.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }

        // clear trip planner markers if any
        clearStartAddress();
        // Clearing the fields fires their TextWatchers with zero inserted characters, which
        // disables the plan button and hides the clear icons.
        clearEndAddress();
        clearDepartureTime();
        clearTripPlannerMarkers();

    }

    /**
     * Goes back from results to the input panel. The drawn trip lines and markers stay on the map.
     */
    private void tripPlannerBackButton() {
        showTripPlannerTitleDetail(false);
        toolbarTripPlannerPanel.setVisibility(View.VISIBLE);
        tripPlannerResultPanel.setVisibility(View.GONE);
        currentLocationBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the three flags and sets each button's checkbox image to match. Callers change the
     * flags first and then call this.
     */
    private void setBottomPanelButtonState() {
        System.out.println("Routes...  "+showRoutes+"  :stops:  "+showStops +"  :Buses:  "+showBuses);
        AppSettings.setRoutesSelected(showRoutes);
        AppSettings.setStopsSelected(showStops);
        AppSettings.setBusesSelected(showBuses);

        if(showRoutes) {
            bottomPanelRoutesBtn.setCompoundDrawables(checkbox_checked_image, null , null,null);
        } else {
            bottomPanelRoutesBtn.setCompoundDrawables(checkbox_image, null , null,null);
        }
        if(showStops) {
            bottomPanelStopsBtn.setCompoundDrawables(checkbox_checked_image, null , null,null);
        } else {
            bottomPanelStopsBtn.setCompoundDrawables(checkbox_image, null , null,null);
        }
        if(showBuses) {
            bottomPanelBusesBtn.setCompoundDrawables(checkbox_checked_image, null , null,null);
        } else {
            bottomPanelBusesBtn.setCompoundDrawables(checkbox_image, null , null,null);
        }
    }


    /**
     * Only prints the number of selected routes.
     */
    private void slideUpDown() {
        System.out.println("slideupdown I am here in HomeFragmentListener .." + selectedRoutesMap.size());
    }

    /**
     * Places the given view below the top edge by ht pixels, full width and aligned left, inside a
     * RelativeLayout parent.
     */
    private void setHiddenPanelPosition(int ht, ViewGroup hiddenToolbar) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(0, ht, 0, 0);
        hiddenToolbar.setLayoutParams(lp);
    }

    /**
     * Every known route, filled in onViewCreated. The request in getRoutesWithAlerts and the route
     * list both read it.
     */
    private List<BusRoute> routes = new ArrayList<>();
    /**
     * Layer toggles for route lines, stop points and buses, saved through AppSettings. They are
     * boxed Booleans, so unboxing a null would throw; they start as false.
     */
    Boolean showRoutes = false;
    Boolean showStops = false;
    Boolean showBuses = false;
    /**
     * Alternatives from the last routing success; the option buttons index into it.
     */
    private List<Route> tripRoutes = new ArrayList<>();
    private List<Polyline> polylineList = new ArrayList<>();
    /**
     * Every trip polyline added by addTripPlannerRoute, so the trip can be wiped from the map
     * later.
     */
    private List<Polyline> tripRouteLineList = new ArrayList<>();
    /**
     * Index of the last option set up or tapped. resetAndGoToHome puts it back to null.
     */
    private Integer indexCounter = null;
    /**
     * Maps alert route ids to routes; an id with no known route maps to null.
     * setupTripPlannerRoutePreview looks it up by the transit line's short name.
     */
    Map<String, BusRoute> routesWithAlertsMap = new HashMap<>();
    /**
     * Stop and alert markers drawn for the current trip option, removed together by
     * clearTripPlannerMarkers.
     */
    List<Marker> tripPlannerMarkers = new ArrayList<>();

    //fragment togglets..
    private ImageView toggleMap;
    private RecyclerView routeStepRv;
    private TextView leftTv2;
    private ImageView rightIv;
    private ImageView rightIv2;

    private Boolean isRoutesSelected = false;
    private Boolean isStopsSelected = false;
    private Boolean isVehiclesSelected = false;

    private EditText startAddressEt, endAddressEt;
    private ImageView favBtn;

    private ImageView tripPlannerFavIv;
    private ImageView tripPlannerRecentIv;
    private ImageView tripPlannerBackIv;

    private ImageView tripOptionA;
    private ImageView tripOptionB;
    private ImageView tripOptionC;
    private ImageView tripOptionD;
    /**
     * Trip being planned. It is created when the planner opens, filled as the addresses resolve
     * and routing succeeds, and saved as a recent trip.
     */
    private BusTrip currentTripPlan;
    /**
     * Null until setupTripFavButton runs after a routing success.
     */
    private Boolean isFavoriteTrip;
    /**
     * Created in onMapReady. Every use outside the async draw checks it for null.
     */
    private BusTracking busTracking;
    private Boolean tripPlannerVisible = false;
    /**
     * Starts true so the first location fix centres the map. showCurrentLocation then sets it
     * false, and the location button sets it true again.
     */
    Boolean currentLocationClicked = true;

    /**
     * Requests offers near the app's current location and adds each as a cluster item. A null
     * response adds nothing, and errors are ignored.
     */
    private void getOffers() {
        RouteService.getOffers(getBaseActivity(), "" + GrtcApplication.currentLocation.latitude,
                "" + GrtcApplication.currentLocation.longitude, new Callback<List<Offer>>() {
                    @Override
                    public void call(List<Offer> response) {
                        if (response == null) {
                            return;
                        }
                        for (Offer offer : response) {
                            clusterManager.addItem(new BusStopClusterItem(offer));
                        }
                        clusterManager.cluster();
                    }

                    @Override
                    public void error(String msg) {
                    }
                });
    }

    /**
     * Unregisters first so no event reaches views being torn down.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Each view has its own MapView, so each is destroyed with its view.
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * The MapView must get onCreate before getMapAsync, and MapsInitializer is called before the
     * map is used. If initialisation throws, the error is printed and getMapAsync still runs.
     */
    private void initMap(Bundle savedInstanceState) {
        System.out.println("All Routes.....HomeFragment.....onViewCreated " + getArguments());

        mapView.onCreate(savedInstanceState);

        try {
            MapsInitializer.initialize(getTabsActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(mapReadyCallback);
    }

    /**
     * Geocoder reverse geocoding to get the address
     */
    public void getLocationAddress(LatLng latLng) {
        // Shows the address loader until the geocode finishes. Each exit path hides it again.
        showAddressLoader(true);
        GeocoderHelper.fetchAddress(getBaseActivity(), latLng, new Callback<Address>() {
            @Override
            public void call(Address result) {
                if (result != null && result.hasLatitude() && result.hasLongitude()) {
                    Utils.log("Address", result.toString());

                    //Building address
                    ArrayList<String> secondaryAddress = new ArrayList<>();
                    // Joins the address lines from 0 to the highest index inclusive. Lines A and B
                    // give "A,B". When there are no lines the highest index is -1, the loop is
                    // skipped and the text is empty.
                    for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                        secondaryAddress.add(result.getAddressLine(i));
                    }
                    result.setFeatureName(TextUtils.join(",", secondaryAddress));

                    //Showing it in UI..
                    showAddressLoader(false);
                    // The focused field decides which end is filled. With neither focused, for
                    // example on a long press while the planner is closed, nothing is filled in.
                    if (startAddressEt.isFocused()) {
                        startAddressEt.setText(TextUtils.join(",", secondaryAddress));
                        showStartAddressIcon(true);

                        // add marker
                        addStartMarker(new LatLng(result.getLatitude(), result.getLongitude()));
                        currentTripPlan.setSourceName(TextUtils.join(",", secondaryAddress));
                        currentTripPlan.setStartAddress(TextUtils.join(",", secondaryAddress));
                        currentTripPlan.setStartLat("" + result.getLatitude());
                        currentTripPlan.setStartLon("" + result.getLongitude());
                        // The source id is stored as "lat,lon" text because no place id exists for
                        // a geocoded point.
                        currentTripPlan.setSourceId(result.getLatitude() + "," + result.getLongitude());
                        // Clears focus, hides the keyboard and then focuses the field again, so it
                        // stays selected with the keyboard hidden.
                        removeFocusAndKeyboard(startAddressEt);

                    } else if (endAddressEt.isFocused()) {
                        endAddressEt.setText(TextUtils.join(",", secondaryAddress));
                        showEndAddressIcon(true);

                        //add end marker...
                        addEndMarker(new LatLng(result.getLatitude(), result.getLongitude()));
                        currentTripPlan.setDestinationName(TextUtils.join(",", secondaryAddress));
                        currentTripPlan.setEndAddress(TextUtils.join(",", secondaryAddress));
                        currentTripPlan.setEndLat("" + result.getLatitude());
                        currentTripPlan.setEndLon("" + result.getLongitude());
                        currentTripPlan.setDestinationId(result.getLatitude() + "," + result.getLongitude());
                        removeFocusAndKeyboard(endAddressEt);
                    }
                } else {
                    showAddressLoader(false);
                }
            }

            @Override
            public void error(String error) {
                showAddressLoader(false);
            }
        });
    }

    /**
     * Draws every selected route from the cache or by fetching it. The map is looked up again by
     * id so the stored BusRoute is used.
     */
    public void addRoutePattern() {
        Iterator iterator = selectedRoutesMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            System.out.println(allRoutesMap.size()  + " I am here ... HomeFragment... addRoutePattern 1..." + ((BusRoute)entry.getValue()).getRouteId());
            // A selected id missing from allRoutesMap gives a null route here.
            BusRoute route = allRoutesMap.get(((BusRoute) entry.getValue()).getRouteId());
            System.out.println("I am here ... HomeFragment... addRoutePattern 2..." + route.getRouteId());
            addRouteToMap(route);
        }
    }

    /**
     * Removes any trip lines and the start and end markers, then tells the user no route was
     * found.
     */
    @Override
    public void onRoutingFailure(int code, RouteException e) {
        System.out.println("onRoutingFailure ::::::::::: addTripPlannerRoute");

        for (Polyline tripRouteLine : tripRouteLineList) {
            tripRouteLine.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoRoutesAlertHeader.toString()))
                .setMessage(getContext().getString(R.string.no_routes_found_for_start_and_end_address))
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onRoutingStart() {

    }

    /**
     * Switches to the results panel and keeps the alternatives. The first one fills
     * currentTripPlan and is saved as a recent trip before the options are drawn.
     */
    @Override
    public void onRoutingSuccess(int code, List<Route> list, int shortestRouteIndex) {
        System.out.println("onRoutingSuccess ::::::::::: addTripPlannerRoute ::: " + list.size());
        toolbarTripPlannerPanel.setVisibility(View.GONE);
        tripPlannerResultPanel.setVisibility(View.VISIBLE);
        removeFocusAndHideKeyboard();
        // Runs before the routes are stored, so the favourite state is judged only from the two
        // address texts.
        setupTripFavButton();

        if (list.size() > 0) {
            if (tripRoutes != null) {
                tripRoutes.clear();
                tripRoutes.addAll(list);
                // The first alternative is the default until an option button is tapped.
                selectedTripPlannerRoute = tripRoutes.get(0);
                selectedTripPlannerRoute.setSourceName(startAddressEt.getText().toString());
                selectedTripPlannerRoute.setDestinationName(endAddressEt.getText().toString());

                //Resetup current trip plan
                currentTripPlan.setSourceName(startAddressEt.getText().toString());
                currentTripPlan.setDestinationName(endAddressEt.getText().toString());
                // Distance is converted by dividing by 1609.34 and then formatted with
                // StringUtils.formatDecimalPlaces.
                currentTripPlan.setDistance(StringUtils.formatDecimalPlaces("" + (selectedTripPlannerRoute.getDistanceValue() / 1609.34)));
                currentTripPlan.setTripId(selectedTripPlannerRoute.getRoutePointsKey());
                currentTripPlan.setEndLat(selectedTripPlannerRoute.getEndLat());
                currentTripPlan.setEndLon(selectedTripPlannerRoute.getEndLon());
                currentTripPlan.setStartLat(selectedTripPlannerRoute.getStartLat());
                currentTripPlan.setStartLon(selectedTripPlannerRoute.getStartLon());
                // Saves only if the trip was not saved already, and posts RecentTripAdded when it
                // saves.
                saveRecentTrip();
            }

            // Sets up the option buttons and draws the first route. After that the fields of an
            // older polyline are cleared.
            addTripPlannerRoutes();
            if (polylineList != null && polylineList.size() > 0) {
                polylineList.clear();

            }
            if (mPolylineOptions != null) {
                mPolylineOptions = null;
            }
            if (mapPolylines != null) {
                mapPolylines.remove();
            }
        }
    }

    private void setupTripFavButton() {
        // Stores the looked-up favourite state in isFavoriteTrip and branches on it in one step.
        // The favourite button's click handler reads that same field.
        if (isFavoriteTrip = BusTrip.isFavoriteTrip(startAddressEt.getText().toString(), endAddressEt.getText().toString())) {
            ImageView imageView = (ImageView) findViewById(R.id.favTripBtn);
            imageView.setImageResource(R.drawable.btn_favorite_fixed_on);
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.favTripBtn);
            imageView.setImageResource(R.drawable.btn_favorite_fixed);
        }
    }

    /**
     * Rebuilds the summary for selectedTripPlannerRoute: time range, duration, a row of mode icons
     * and alert icons, and alert markers on the map. It also refreshes the step list.
     */
    private void setupTripPlannerRoutePreview() {
        System.out.println("setupTripPlannerRoutePreview------------------ ");

        routeStepsAdapter.reload();

        // With both times present they form the title, with "am" and "pm" turned into spaced
        // capitals. For example, "9:15am - 9:50am" becomes "9:15 AM - 9:50 AM". If either time is
        // empty, the walking-only text is used.
        String routeNoName = StringUtils.isNotEmpty(selectedTripPlannerRoute.getDepartureTime()) && StringUtils.isNotEmpty(selectedTripPlannerRoute.getArrivalTime()) ?
                (selectedTripPlannerRoute.getDepartureTime() + " - " + selectedTripPlannerRoute.getArrivalTime()).replace("am", " AM").replace("pm", " PM") : getString(R.string.only_walking);
        ((FontTextView) findViewById(R.id.routeNameTv)).setText(routeNoName);
        ((FontTextView) findViewById(R.id.routeDurationTv)).setText(selectedTripPlannerRoute.getDurationText());
        LinearLayout routeStepLayout = (LinearLayout) findViewById(R.id.routeStepLayout);
        // Empties the icon row so a new option does not append to the last one.
        routeStepLayout.removeAllViews();
        List<Segment> segments = selectedTripPlannerRoute.getSegments();
        System.out.println("segmentsList------------------ " + segments.size());


        // Removes the old markers from the map before forgetting them, so none are left without a
        // reference.
        clearTripPlannerMarkers();
        tripPlannerMarkers.clear();
        // The cap counts child views, not segments. A walking segment adds two views and a transit
        // one adds two or three. Four walking segments make 8 views, a fifth makes 10, and the
        // next pass stops. The check runs before adding, so a transit segment with an alert at 9
        // views ends the row at 12.
        if (segments != null) {
            for (Segment segment : segments) {
                System.out.println("segmentsList------------------ " + segment.getTravelMode());
                // Break if we have 10 entries
                if (routeStepLayout.getChildCount() >= 10) {
                    break;
                }

                if (segment.getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.WALKING.getValue())) {
                    //Walking...
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageResource(R.drawable.ic_tm_walk_sm);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(16, 16, 16, 16);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    imageView.setLayoutParams(params);
                    routeStepLayout.addView(imageView);

                    ImageView imageView2 = new ImageView(getActivity());
                    imageView2.setImageResource(R.drawable.ic_middle_dot);
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params2.gravity = Gravity.CENTER_VERTICAL;
                    imageView2.setLayoutParams(params2);
                    routeStepLayout.addView(imageView2);

                } else if (segment.getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.TRANSIT.getValue())) {
                    System.out.println("segment starting point +++++ " + segment.startPoint());
                    //Bus
                    FontTextView busLineNoTv = new FontTextView(getActivity());
                    // Shows the line's short name as a coloured label.
                    busLineNoTv.setText(segment.getTransitDetail().getLineShortName());
                    busLineNoTv.setTextColor(getColorRes(R.color.white));
                    busLineNoTv.setGravity(Gravity.CENTER);
                    busLineNoTv.setPadding(0, getDimen(R.dimen._2sdp), 0, getDimen(R.dimen._2sdp));
                    busLineNoTv.setBackgroundColor(getColorRes(R.color.route_color));

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(16, 0, 16, 0);
                    busLineNoTv.setMinimumWidth(getDimen(R.dimen.width_large_medium));
                    busLineNoTv.setLayoutParams(params);
                    routeStepLayout.addView(busLineNoTv);

                    if (segment.getTransitDetail().getLineShortName() != null) {

                        // set alert if any ...
                        BusRoute busRoute = routesWithAlertsMap.get(segment.getTransitDetail().getLineShortName());
                        // The route comes from the alert map by short name. A match adds a
                        // tappable alert icon and an alert marker at the segment's arrival stop.
                        if (busRoute != null) {
                            //Add clickable alert...
                            ImageView imageView2 = new ImageView(getActivity());
                            imageView2.setImageResource(R.drawable.ic_alert);
                            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params2.gravity = Gravity.CENTER_VERTICAL;
                            imageView2.setLayoutParams(params2);
                            routeStepLayout.addView(imageView2);
                            // show alerts on tap...
                            imageView2.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            topDialogFragment = new TopDialogFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("busRoute", busRoute);
                                            topDialogFragment.setArguments(bundle);
                                            replaceFragment(topDialogFragment);
                                        }
                                    }
                            );
                            // Tagged "alert-" plus the route id so onMarkerClick can tell it from
                            // cluster markers and find the route again.
                            Marker endMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_alert)).position(new LatLng(Double.valueOf(segment.getTransitDetail().getArrivalStopLatitude()), Double.valueOf(segment.getTransitDetail().getArrivalStopLongitude()))));
                            endMarker.setTag("alert-" + busRoute.getRouteId());
                            tripPlannerMarkers.add(endMarker);
                        }

                    }

                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageResource(R.drawable.ic_middle_dot);
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params2.gravity = Gravity.CENTER_VERTICAL;
                    imageView.setLayoutParams(params2);
                    routeStepLayout.addView(imageView);

                }
            }
        }
    }

    /**
     * Removes the markers from the map but leaves the list; setupTripPlannerRoutePreview empties
     * it right after calling this.
     */
    private void clearTripPlannerMarkers() {
        for (Marker tripPlannerMarker : tripPlannerMarkers) {
            tripPlannerMarker.remove();
        }
    }

    /**
     * Replaces the start marker. Does nothing before the map is ready.
     */
    private void addStartMarker(LatLng latLng) {
        if (mGoogleMap != null) {
            if (startMarker != null) {
                startMarker.remove();
            }
            startMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start)).position(latLng));
        }
    }

    /**
     * Replaces the end marker. Does nothing before the map is ready.
     */
    private void addEndMarker(LatLng latLng) {
        if (mGoogleMap != null) {
            if (endMarker != null) {
                endMarker.remove();
            }
            endMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end)).position(latLng));
        }
    }

    /**
     * isAlreadySaved stops the same trip being saved twice when routing succeeds again for the
     * same plan.
     */
    private void saveRecentTrip() {
        if (!currentTripPlan.isAlreadySaved()) {
            BusTrip.saveTrip(currentTripPlan);
            EventBus.getDefault().post(new RecentTripAdded());
        }
    }

    /**
     * Fits the camera to the start, end and current markers that exist, with 120 px padding.
     */
    private void boundMarkers() {
        markerBounds = new LatLngBounds.Builder();

        if (startMarker != null) {
            markerBounds.include(startMarker.getPosition());
        }
        if (endMarker != null) {
            markerBounds.include(endMarker.getPosition());
        }

        if (currentMarker != null) {
            markerBounds.include(currentMarker.getPosition());
        }

        // build() throws IllegalStateException when no point was included, and newLatLngBounds
        // with padding throws it before the map is laid out. Both cases leave the camera where it
        // is.
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(markerBounds.build(), 120);
            mGoogleMap.animateCamera(cu);
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * Both fields are the same views as startAddressEt and endAddressEt, found by the same ids,
     * and both share one autocomplete adapter.
     */
    private void initSearchViews() {
        searchEndAddressEt = (AutoCompleteTextView) findViewById(R.id.endAddressEt);
        searchStartAddressEt = (AutoCompleteTextView) findViewById(R.id.startAddressEt);

        // Bias bounds passed to the autocomplete adapter.
        final LatLngBounds MELBOURNE_BOUNDS = new LatLngBounds(
                new LatLng(37.443182, -77.604157), new LatLng(37.615800, -77.382714));

        // The filter is built here but the adapter below is given null.
        AutocompleteFilter filter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                .setCountry("USA")
                .build();
        placeAutocompleteAdapter = new PlaceAutocompleteAdapter(getBaseActivity(), mGeoDataClient,
                MELBOURNE_BOUNDS, null);

        searchStartAddressEt.setAdapter(placeAutocompleteAdapter);
        searchEndAddressEt.setAdapter(placeAutocompleteAdapter);

        searchEndAddressEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Utils.hideSoftKeyboard(searchEndAddressEt);

                // Sets the flag before starting the place lookup, so the async callback knows this
                // choice was for the end address.
                isStartAddress = false;
                mAutocompleteClickListener.onItemClick(adapterView, view, i, l);
                showEndAddressIcon(true);

            }
        });

        searchStartAddressEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Utils.hideSoftKeyboard(searchStartAddressEt);

                isStartAddress = true;
                mAutocompleteClickListener.onItemClick(adapterView, view, i, l);
                showStartAddressIcon(true);
            }
        });

        // The adapter is attached only while the field has focus. Text set from code, such as a
        // swap, a geocode or a recent trip, then cannot start a suggestion list.
        searchStartAddressEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    searchStartAddressEt.setAdapter(placeAutocompleteAdapter);
                } else {
                    searchStartAddressEt.setAdapter(null);
                }
            }
        });

        searchEndAddressEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    searchEndAddressEt.setAdapter(placeAutocompleteAdapter);
                } else {
                    searchEndAddressEt.setAdapter(null);
                }
            }
        });

    }

    /**
     * Builds a transit request from the two address texts with alternatives turned on and the
     * chosen departure time, where 0 means leave now. Results return through the RoutingListener
     * methods.
     */
    private void getTripPlannerRoute() {

        System.out.println("tripPlannerToolbar.getDepartureTime:s:::::::::: " + getDepartureTime());

        Routing routing = new Routing.Builder()
                .context(getActivity())
                .key(getString(R.string.api_key))
                .travelMode(AbstractRouting.TravelMode.TRANSIT)
                .withListener(this)
                .routeType(2)
                .routeColor(3)
                .departureTime(getDepartureTime())
                .alternativeRoutes(true)
                .source(startAddressEt.getText().toString())
                .destination(endAddressEt.getText().toString())
                .build();
        // The no-route dialog shows only if the builder returns null; otherwise the request is
        // executed.
        if (routing == null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoRoutesAlertHeader.toString()))
                    .setMessage(getContext().getString(R.string.no_routes_found_for_start_and_end_address))
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            routing.execute();
        }

    }

    /**
     * To hide the keyboard and remove focus from the edit texts
     */
    private void removeFocusAndHideKeyboard() {
        // Clears focus from both address fields and asks to hide the keyboard.
        searchStartAddressEt.clearFocus();
        searchEndAddressEt.clearFocus();
        Utils.hideSoftKeyboard(searchEndAddressEt);
        Utils.hideSoftKeyboard(searchEndAddressEt);
    }

    /**
     * Ends with the view focused again, so the selected field stays active after the keyboard is
     * hidden.
     */
    private void removeFocusAndKeyboard(View view) {
        view.clearFocus();
        Utils.hideSoftKeyboard(view);
        setFocusToView(view);
    }

    private void setFocusToView(View view) {
        view.requestFocus();
    }

    /**
     * Sends every route id, each followed by a comma, to the alerts service. Routes "1" and "2"
     * become "1,2,".
     */
    private void getRoutesWithAlerts() {
        StringBuilder routesString = new StringBuilder();
        for (BusRoute bRoute : routes) {
            routesString.append(bRoute.getRouteId());
            routesString.append(",");
        }

        RouteService.getAlerts(getBaseActivity(), routesString.toString(), null, "", new Callback<Alert>() {
            @Override
            public void call(Alert response) {
                System.out.println("alert.getAlerts().size() ::::: " + response.getAlerts().size());

                // Replaced on each response, so it holds only the routes named by the latest
                // alerts. Errors keep the previous map.
                routesWithAlertsMap = new HashMap<>();
                for (Alert currentAlert : response.getAlerts()) {
                    System.out.println("currentAlert.getSrvc() :::: " + currentAlert.getAlertServiceList().size());
                    if (currentAlert.getAlertServiceList().size() > 0) {
                        for (AlertService alertService : currentAlert.getAlertServiceList()) {
                            System.out.println("alertService : " + alertService.getRouteId());
                            routesWithAlertsMap.put(alertService.getRouteId(), allRoutesMap.get(alertService.getRouteId()));
                        }
                    }
                }
                System.out.println("1) routesWithAlertsMap : " + routesWithAlertsMap.size());
            }

            @Override
            public void error(String msg) {
            }
        });
    }

    public void showAddressLoader(boolean status) {
        if (status) {
            findViewById(R.id.addressLoaderView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.addressLoaderView).setVisibility(View.GONE);
        }
    }

    /**
     * Seconds since the epoch, or 0 for leave now.
     */
    public long getDepartureTime() {
        return departureTime;
    }

    private long departureTime = 0;

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void clearStartAddress() {
        ((EditText) findViewById(R.id.startAddressEt)).setText("");
    }

    public void clearEndAddress() {
        ((EditText) findViewById(R.id.endAddressEt)).setText("");
    }

    /**
     * Resets both the visible leave-time texts and the value sent with the next routing request.
     */
    public void clearDepartureTime() {
        ((FontTextView) findViewById(R.id.leaveDropDownTv)).setText(getString(R.string.leave_now));
        ((FontTextView) findViewById(R.id.leavingTimeTv)).setText("");
        departureTime = 0;
    }

    /**
     * Reads the start text before overwriting it so the end field can receive it.
     */
    public void swapAddresses() {
        String start = ((EditText) findViewById(R.id.startAddressEt)).getText().toString();
        ((EditText) findViewById(R.id.startAddressEt)).setText(((EditText) findViewById(R.id.endAddressEt)).getText());
        ((EditText) findViewById(R.id.endAddressEt)).setText(start);

    }

    public void showStartAddressIcon(boolean status) {
        if (status) {
            findViewById(R.id.startAddressIcon).setVisibility(View.VISIBLE);
            findViewById(R.id.startAddressText).setVisibility(View.GONE);
        } else {
            findViewById(R.id.startAddressIcon).setVisibility(View.GONE);
            findViewById(R.id.startAddressText).setVisibility(View.VISIBLE);
        }
    }

    public void showEndAddressIcon(boolean status) {
        if (status) {
            findViewById(R.id.endAddressIcon).setVisibility(View.VISIBLE);
            findViewById(R.id.endAddressText).setVisibility(View.GONE);
        } else {
            findViewById(R.id.endAddressIcon).setVisibility(View.GONE);
            findViewById(R.id.endAddressText).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The plan button is enabled at full opacity only when both addresses have text; otherwise it
     * is disabled at 0.3 alpha.
     */
    public void enablePlanTripBtn() {
        if (!StringUtils.isEmpty(((EditText) findViewById(R.id.startAddressEt)).getText().toString()) && !StringUtils.isEmpty(((EditText) findViewById(R.id.endAddressEt)).getText().toString())) {
            findViewById(R.id.planTripTv).setEnabled(true);
            findViewById(R.id.planTripTv).setAlpha(1.f);
        } else {
            findViewById(R.id.planTripTv).setEnabled(false);
            findViewById(R.id.planTripTv).setAlpha(0.3f);
        }
    }

    /**
     * The clear icons empty a field, and its TextWatcher then updates the icons and the plan
     * button.
     */
    public void initToolbarDetailView() {
        findViewById(R.id.endAddressClearIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearEndAddress();
            }
        });

        findViewById(R.id.startAddressClearIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStartAddress();
            }
        });

        initLeaveNowDropdown();

    }

    /**
     * The two menu entries are matched by their title text. Leave now sets departureTime to 0.
     * Leave after asks for a date and then a time.
     */
    private void initLeaveNowDropdown() {
        final FontTextView dropDown = (FontTextView) findViewById(R.id.leaveDropDownTv);
        final FontTextView leaveTime = (FontTextView) findViewById(R.id.leavingTimeTv);
        final PopupMenu popupMenu = new PopupMenu(getBaseActivity(), dropDown);

        popupMenu.getMenu().add(getBaseActivity().getString(R.string.leave_now));
        popupMenu.getMenu().add(getBaseActivity().getString(R.string.leave_after));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getTitle().toString().equalsIgnoreCase(getBaseActivity().getString(R.string.leave_now))) {
                    dropDown.setText(getBaseActivity().getString(R.string.leave_now));
                    leaveTime.setVisibility(View.GONE);

                    departureTime = 0;

                } else {
                    // Captures now, used as the pickers' start values and as the earliest date
                    // allowed.
                    final Calendar c = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getBaseActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // A fresh instance keeps the current seconds and milliseconds;
                                    // only the date, hour and minute are replaced.
                                    final Calendar chosenTime = Calendar.getInstance();
                                    chosenTime.set(Calendar.YEAR, year);
                                    chosenTime.set(Calendar.MONTH, monthOfYear);
                                    chosenTime.set(Calendar.DATE, dayOfMonth);
                                    chosenTime.set(Calendar.YEAR, year);

                                    TimePickerDialog timePickerDialog = new TimePickerDialog(getBaseActivity(),
                                            new TimePickerDialog.OnTimeSetListener() {

                                                @Override
                                                public void onTimeSet(TimePicker view,
                                                                      int hourOfDay, int minute) {
                                                    chosenTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                    chosenTime.set(Calendar.MINUTE, minute);

                                                    dropDown.setText(getBaseActivity().getString(R.string.leave_after));
                                                    leaveTime.setVisibility(View.VISIBLE);
                                                    leaveTime.setText(DateUtils.convertDateToTomorrow(chosenTime));

                                                    // Converts milliseconds to whole seconds by integer
                                                    // division; 1,234,567,890 ms becomes 1,234,567.
                                                    departureTime = (chosenTime.getTime().getTime() / 1000);
                                                    System.out.println("2) tripPlannerToolbar.getDepartureTime::::::::::: " + departureTime);
                                                }
                                            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                                    timePickerDialog.show();
                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    // Dates before today cannot be picked, but the time picker does not limit
                    // hours on the current day.
                    datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                    datePickerDialog.show();
                }
                return true;
            }
        });

        dropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
    }

    private FontTextView tripPlannerTitleDetail;
    private RouteStepsAdapter routeStepsAdapter;
    private Polyline tripRouteLine;
    private Route selectedTripPlannerRoute;

    /**
     * Google Map ready
     */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            System.out.println("I am here ... findbus 9 ...OnMapReadyCallback ");
            // Keeps the map, turns off the built-in buttons, styles it and then connects
            // clustering, marker clicks, the selected routes, the selected stop and bus tracking.
            mGoogleMap = googleMap;
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setCompassEnabled(false);

            setMapStyle(googleMap);
            mGoogleMap.setOnCameraIdleListener(onCameraIdleListener);

            // Created here, so every method that needs the cluster manager depends on onMapReady
            // having run.
            clusterManager = new ClusterManager<>(getActivity(), mGoogleMap);
            clusterManager.setRenderer(new MarkerRenderer(getActivity(), mGoogleMap, clusterManager));
            System.out.println("I am here ... HomeFragment... new MarkerRenderer.... " + clusterManager.getMarkerCollection().getMarkers().size());


            // Info windows for cluster markers use CustomInfoWindow, and the map sends info window
            // requests to the cluster's marker manager.
            clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomInfoWindow(LayoutInflater.from(getActivity()))); // require for marker info window...
            mGoogleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
            mGoogleMap.setOnMarkerClickListener(clusterManager);


            // This listener replaces the one set on the line above, because a map holds one
            // marker-click listener. Clicks on markers other than alerts are passed to the cluster
            // manager by hand.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {


                @Override
                public boolean onMarkerClick(Marker marker) {
                    String[] markerTag;
                    if (marker.getTag() != null) {
                        // Tags are split on "-"; index 1 is the text between the first and the
                        // second dash.
                        markerTag = ((String) marker.getTag()).split("-");
                    } else {
                        markerTag = null;
                    }
                    if (marker != null && markerTag != null && markerTag[0] != null && markerTag[0].startsWith("alert")) {
                        System.out.println("1--------------------- marker");
                        // alerts
                        topDialogFragment = new TopDialogFragment();
                        Bundle bundle = new Bundle();

                        // The route id from the tag picks the route shown in the alert dialog.
                        bundle.putSerializable("busRoute", allRoutesMap.get(markerTag[1]));
                        topDialogFragment.setArguments(bundle);

                        replaceFragment(topDialogFragment);
                        // Returning false lets the map also run its default marker handling.
                        return false;
                    }
                    System.out.println("2--------------------- marker");

                    // Untagged markers, and tagged ones that are not alerts, go to clustering,
                    // which decides whether the click is consumed.
                    return (clusterManager != null && clusterManager.onMarkerClick(marker));
                }
            });

            // Each kind of item opens a different screen. Stops and stop points open stop details;
            // offers and vehicles open or update the top dialog.
            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<BusStopClusterItem>() {
                @Override
                public boolean onClusterItemClick(BusStopClusterItem busStopClusterItem) {

                    // A bus stop becomes the app-wide selected stop and is centred before its
                    // details open.
                    if (busStopClusterItem.getData() instanceof BusStop) {
                        GrtcApplication.setSelectedRouteStop((BusStop) busStopClusterItem.getData());

                        LatLng stopLatLng = new LatLng(((BusStop) busStopClusterItem.getData()).getLatitude(), ((BusStop) busStopClusterItem.getData()).getLongitude());

                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(stopLatLng));

                        Intent intent = new Intent(getBaseActivity(), StopDetailActivity.class);
                        intent.putExtra("stop", (BusStop) busStopClusterItem.getData());
                        startActivity(intent);

                    } else if (busStopClusterItem.getData() instanceof PatternPoint) {
                        Intent intent = new Intent(getBaseActivity(), StopDetailActivity.class);
                        System.out.println("I am here ... HomeFragment... setOnClusterItemClickListener.... instanceof PatternPoint .. " + ((PatternPoint) busStopClusterItem.getData()).getStopId());
                        PatternPoint patternPoint = ((PatternPoint) busStopClusterItem.getData());
                        // Looks the stop up by numeric stop id and route id, so the pattern
                        // point's stop id must parse as an int.
                        intent.putExtra("stop", BusStop.getStopByStopIdAndRouteId(Integer.parseInt(patternPoint.getStopId()), patternPoint.getRouteId()));
                        startActivity(intent);
                    } else if (busStopClusterItem.getData() instanceof Offer) {
                        // A dialog that is still visible is updated in place instead of a second
                        // one being stacked.
                        if (topDialogFragment != null && topDialogFragment.isVisible()) {
                            topDialogFragment.updateData((Offer) busStopClusterItem.getData());
                        } else {
                            topDialogFragment = new TopDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("offer", (Offer) busStopClusterItem.getData());
                            System.out.println(tripPlannerVisible + "         Home adjustPopUpHeight      " + toolbarTripPlannerPanel.getHeight());
                            // While the planner panel is showing, its height is passed so the
                            // dialog can sit below it; otherwise 0 is passed.
                            if (tripPlannerVisible) {
                                bundle.putSerializable("adjustPopUpHeight", toolbarTripPlannerPanel.getHeight());
                            } else {
                                bundle.putSerializable("adjustPopUpHeight", 0);
                            }

                            topDialogFragment.setArguments(bundle);
                            replaceFragment(topDialogFragment);
                        }
                    } else if (busStopClusterItem.getData() instanceof Vehicle) {
                        System.out.println("I am here ... HomeFragment... setOnClusterItemClickListener.... instanceof Vehicle");
                        if (topDialogFragment != null && topDialogFragment.isVisible()) {
                            topDialogFragment.updateData((Vehicle) busStopClusterItem.getData());
                        } else {
                            topDialogFragment = new TopDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("vehicle", (Vehicle) busStopClusterItem.getData());
                            if (tripPlannerVisible) {
                                bundle.putSerializable("adjustPopUpHeight", toolbarTripPlannerPanel.getHeight());
                            } else {
                                bundle.putSerializable("adjustPopUpHeight", 0);
                            }
                            topDialogFragment.setArguments(bundle);
                            replaceFragment(topDialogFragment);
                        }

                    }

                    // Always consumes the item click, so the map's default handling does not run.
                    return true;
                }
            });

            // Draws the routes restored in onViewCreated now that the map exists.
            addRoutePattern();

            if (selectedRouteStop != null) {
                addStopMarker(selectedRouteStop);
            }

            // Made only once the map is ready. Bus paths started before this check busTracking for
            // null.
            busTracking = new BusTracking(getActivity(),true);

            // update current address...
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    getLocationAddress(latLng);
                }
            });

            // With all layers off, the panel opens so the route list is in view.
            if (!showRoutes && !showBuses && !showStops) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }

        }
    };

    private GoogleMap.OnCameraIdleListener onCameraIdleListener = new GoogleMap.OnCameraIdleListener()  {
        @Override public void onCameraIdle() {
            Log.d("onCameraMove", "" + mGoogleMap.getCameraPosition().zoom);
            getOffers();
            // Items of every kind are cleared on each camera stop, not only stops. Stops are
            // re-added for the visible region with the selected routes' stop dots, and vehicles
            // come back through drawVehicleMarkers when buses are on.
            clusterManager.clearItems();
            List<BusStop> stops = BusStop.getStops(mGoogleMap.getProjection().getVisibleRegion().latLngBounds);
            // Stops load for the visible region only when zoomed in past the threshold; farther
            // out, the items are cleared again.
            if (mGoogleMap.getCameraPosition().zoom > MIN_MARKER_ZOOM_VALUE_STOPS) {
                for (BusStop stop : stops) {
                    clusterManager.addItem(new BusStopClusterItem(stop));
                }
            } else {
                clusterManager.clearItems();
            }
            // Puts back the stop points of the routes still selected, which clearItems removed.
            addAllRoutesStops();
            clusterManager.cluster();
            // Vehicles are redrawn because clearItems removed them as well.
            if (showBuses) {
                alreadyZoomedOut = false;
                drawVehicleMarkers();
            }
        }
    };

    /**
     * Shared by both address fields. It starts a place-details lookup for the chosen prediction;
     * the result arrives in mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row index selects the prediction from the shared adapter.
            AutocompletePrediction item = placeAutocompleteAdapter.getItem(i);
            String placeId = item.getPlaceId();
            CharSequence primaryText = item.getPrimaryText(null);
            Log.i(TAG, "Autocomplete item selected: " + primaryText);

            // place details are filled in by mUpdatePlaceDetailsCallback
            mGeoDataClient.getPlaceById(placeId).addOnCompleteListener(mUpdatePlaceDetailsCallback);
            removeFocusAndHideKeyboard();
            Log.i(TAG, "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Fills the chosen end of currentTripPlan with the place's address, coordinates and id, moves
     * that end's marker, and fits the camera to the markers.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdatePlaceDetailsCallback = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            try {
                // getResult throws when the lookup failed; the catch below logs it and changes
                // nothing.
                PlaceBufferResponse places = task.getResult();
                Place place = places.get(0);
                Utils.log("place", places.get(0).toString());
                // Names come from the field text and addresses from the place, so the two can
                // differ.
                if (isStartAddress) {
                    currentTripPlan.setSourceName(startAddressEt.getText().toString());
                    currentTripPlan.setStartAddress(place.getAddress().toString());
                    currentTripPlan.setStartLat("" + place.getLatLng().latitude);
                    currentTripPlan.setStartLon("" + place.getLatLng().longitude);
                    currentTripPlan.setSourceId(place.getId());
                    addStartMarker(place.freeze().getLatLng());
                } else {
                    currentTripPlan.setDestinationName(endAddressEt.getText().toString());
                    currentTripPlan.setEndAddress(place.getAddress().toString());
                    currentTripPlan.setEndLat("" + place.getLatLng().latitude);
                    currentTripPlan.setEndLon("" + place.getLatLng().longitude);
                    currentTripPlan.setDestinationId(place.getId());
                    addEndMarker(place.freeze().getLatLng());
                }
                boundMarkers();
                if (startMarker != null) {
                    Marker marker = endMarker;
                }
                // Releases the place buffer after the place has been read; it is skipped if an
                // exception is thrown earlier.
                places.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "Place query did not complete.", e);
            }
        }
    };

    /**
     * Skips styling when the fragment has no context.
     */
    private void setMapStyle(GoogleMap googleMap) {
        if (getContext() != null) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    getContext(), R.raw.style_json));
        }
    }

    /**
     * Lists the segments of selectedTripPlannerRoute as walking or bus steps in the results view.
     */
    private class RouteStepsAdapter extends RecyclerView.Adapter<RouteStepsAdapter.RouteStepHolder> {

        public RouteStepsAdapter() {
            reload();
        }

        /**
         * Notifies only when a route exists; with none, getItemCount already gives 0.
         */
        public void reload() {
            if (selectedTripPlannerRoute != null) {
                notifyDataSetChanged();
            }
        }

        @Override
        public RouteStepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_detail_list_item, parent, false);
            return new RouteStepHolder(view);
        }

        @Override
        public void onBindViewHolder(RouteStepHolder holder, int position) {

            // Positions match the segment list, because getItemCount returns the size of that
            // list.
            Segment segment = selectedTripPlannerRoute.getSegments().get(position);

            // Modes are compared ignoring case. A segment of any other mode leaves the recycled
            // holder showing what it was last bound to.
            if (segment.getTravelMode().equalsIgnoreCase("walking")) {
                holder.stepTypeIv.setImageResource(R.drawable.ic_tm_walk);
                holder.walkInstructionTv.setText(Html.fromHtml(segment.getInstruction()));
                holder.walkEstimationTv.setText("About " + segment.getDurationText() + " " + segment.getDistanceText());
                holder.walkStopNoTv.setVisibility(View.GONE);
                holder.walkInstructionTv.setVisibility(View.VISIBLE);
                holder.walkEstimationTv.setVisibility(View.VISIBLE);
                holder.busRouteDetailTv.setVisibility(View.GONE);
                holder.busStop.setVisibility(View.GONE);
                holder.busEstimationTv.setVisibility(View.GONE);


            } else if (segment.getTravelMode().equalsIgnoreCase("transit")) {
                holder.stepTypeIv.setImageResource(R.drawable.ic_tm_bus);
                // Instructions may hold HTML, so Html.fromHtml turns them into text before
                // display.
                holder.busStop.setText(segment.getTransitDetail().getShortName() + " " + Html.fromHtml(segment.getInstruction()));
                holder.busEstimationTv.setText(segment.getDurationText() + " (" + segment.getTransitDetail().getStopNo() + " Stops)");
                holder.busRouteDetailTv.setText(segment.getTransitDetail().getDepartureStop() + " - Depart " + segment.getTransitDetail().getDepartureTime() + "\n" + segment.getTransitDetail().getArrivalStop() + " - Arrive " + segment.getTransitDetail().getArrivalTime());

                holder.busRouteDetailTv.setVisibility(View.VISIBLE);
                holder.busStop.setVisibility(View.VISIBLE);
                holder.busEstimationTv.setVisibility(View.VISIBLE);
                holder.walkInstructionTv.setVisibility(View.GONE);
                holder.walkEstimationTv.setVisibility(View.GONE);
                holder.walkStopNoTv.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            System.out.println("selectedTripPlannerRoute ::: " + String.valueOf(selectedTripPlannerRoute));
            // Returns zero until a routing success picks a route.
            return selectedTripPlannerRoute == null ? 0 : selectedTripPlannerRoute.getSegments().size();
        }

        public class RouteStepHolder extends RecyclerView.ViewHolder {
            private ImageView stepTypeIv;
            private FontTextView walkInstructionTv;
            private FontTextView walkEstimationTv;
            private FontTextView walkStopNoTv;
            private FontTextView busRouteDetailTv;
            private FontTextView busEstimationTv;
            private FontTextView busStop;

            public RouteStepHolder(View itemView) {
                super(itemView);

                stepTypeIv = (ImageView) itemView.findViewById(R.id.stepTypeIv);
                walkInstructionTv = (FontTextView) itemView.findViewById(R.id.walkInstructionTv);
                walkEstimationTv = (FontTextView) itemView.findViewById(R.id.walkEstimationTv);
                walkStopNoTv = (FontTextView) itemView.findViewById(R.id.stopNumberTv);
                busEstimationTv = (FontTextView) itemView.findViewById(R.id.busEstimationTv);
                busRouteDetailTv = (FontTextView) itemView.findViewById(R.id.busRouteDetailTv);
                busStop = (FontTextView) itemView.findViewById(R.id.busStop);

            }
        }
    }

    /**
     * Posted to the current thread's looper, so it runs after the current work finishes. It clears
     * every map object, including cluster markers and lines, then puts back the user marker if a
     * location is known.
     */
    private void clearMap() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mGoogleMap != null) {
                    clusterManager.cluster();
                    mGoogleMap.clear();
                    if (currentLocationMarker != null) {
                        currentLocationMarker.remove();
                    }
                    if (currentLocation != null) {
                        currentLocationMarker = mGoogleMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location))
                                .position(currentLocation)
                                .flat(true));
                    }
                }
            }
        });
    }

    /**
     * Shows the user marker and recentres only when the map exists, the location is set with both
     * coordinates non-zero, and a recentre was requested.
     */
    private void showCurrentLocation() {
        currentLocation = GrtcApplication.currentLocation;
        if (mGoogleMap != null && currentLocation != null && currentLocation.latitude != 0 && currentLocation.longitude != 0) {
            if (currentLocationClicked) {
                if (currentLocationMarker != null) {
                    currentLocationMarker.remove();
                }
                currentLocationMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location))
                        .position(currentLocation)
                        .flat(true));
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, MIN_MARKER_ZOOM_VALUE));
                // Clearing the flag stops later fixes from moving the camera until the location
                // button is pressed again.
                currentLocationClicked = false;
            }
        }
    }

    /**
     * Rebuilt on each boundMarkers call.
     */
    private LatLngBounds.Builder markerBounds;
    private Marker endMarker;
    private Marker startMarker;

    /**
     * The flag check and task launch are synchronised. onPreExecute runs on the calling thread
     * before the task is queued, so the flag is already set when this method returns.
     */
    private synchronized void drawVehicleMarkers() {
        System.out.println("I am here ... HomeFragment... drawVehicleMarkers...");
        if (isMarkerInProgress) return;
        new AsyncTask<Void, Void, Void>() {
            LatLngBounds latLngBounds;
            @Override
            protected void onPreExecute() {
                if (mGoogleMap == null) {
                    return;
                }

                // Routes to be shown for the current map window ...
                ArrayList<BusRoute> currentRoutes = new ArrayList<>(selectedRoutesMap.values());
                // The tracker is handed a snapshot of the selected routes, so later changes to the
                // map do not reach it mid-run.
                busTracking.updateRoutes(currentRoutes);

                latLngBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
                // Set while a pass is running; later calls return early until onPostExecute clears
                // it.
                isMarkerInProgress = true;
                new ArrayList<BusStopClusterItem>().addAll(clusterManager.getAlgorithm().getItems());
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (mGoogleMap == null) {
                    return null;
                }

                isMarkerInProgress = true;
                for (BusRoute busRoute : new ArrayList<BusRoute>(selectedRoutesMap.values())) {
                }
                // Runs off the main thread and asks for offers near the current location.
                getOffers();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                System.out.println("I am here ... HomeFragment... drawVehicleMarkers...onPostExecute..." + showBuses);
                // Back on the main thread: reclusters, allows the next pass, and starts tracking
                // only if buses are still on.
                clusterManager.cluster();
                isMarkerInProgress = false;
                if(showBuses) {
                    busTracking.startTracking(mGoogleMap, clusterManager);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Route id to route for the routes the user selected; it drives drawing, vehicle tracking and
     * the list checkboxes.
     */
    private Map<String, BusRoute> selectedRoutesMap = new HashMap<>();
    /**
     * Route id to the line currently drawn for it, used by removeRouteLine.
     */
    private Map<String, Polyline> selectedRoutePolylinesMap = new HashMap<>();
    /**
     * Cache of built line options per route id. Once filled, addRouteToMap draws from it without
     * fetching again. Deselecting a route does not remove its entry.
     */
    private Map<String, PolylineOptions> selectedRoutePolylineOptionsMap = new HashMap<>();
    /**
     * Route id to that route's stop points, kept like the option cache, so deselected routes stay
     * here and addAllRoutesStops filters them out.
     */
    private Map<String, List<PatternPoint>> selectedRoutesPatternStopPointsMap = new HashMap<>();
    /**
     * Every known route by id, used to resolve saved ids, alert ids, marker tags and transit short
     * names.
     */
    private Map<String, BusRoute> allRoutesMap = new HashMap<>();

    /**
     * Draws one route's layers by the current toggles, from the cache when present or after
     * fetching its pattern. The loader is hidden on every path that ends.
     */
    private void addRouteToMap(BusRoute busRoute) {
        System.out.println("I am here ... HomeFragment... addRouteToMap 1..." + busRoute.getRouteId());
            // A cached entry means the pattern was fetched before, so no network call is needed.
            if (selectedRoutePolylineOptionsMap.get(busRoute.getRouteId()) != null) {
                System.out.println("I am here ... HomeFragment... addRouteToMap 2..." + busRoute.getRouteId());

                if(showRoutes) {
                    Polyline polyline = mGoogleMap.addPolyline(selectedRoutePolylineOptionsMap.get(busRoute.getRouteId()));
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    for (LatLng latLng : polyline.getPoints()) {
                        builder.include(latLng);
                    }
                    // Each route drawn from the cache moves the camera to fit its own line, with
                    // 120 px padding, once the map has loaded, as newLatLngBounds with padding
                    // needs a laid-out map. With several routes, the last one drawn decides the view.
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 120);
                    mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            mGoogleMap.moveCamera(cu);
                        }
                    });

                    selectedRoutePolylinesMap.put(busRoute.getRouteId(), polyline);
                }
                if(showStops) {
                    addRouteStops(busRoute);
                }
                if(showBuses) {
                    drawVehicleMarkers();
                }
                // Hides the loader that a list tap showed.
                loader.setVisibility(View.GONE);
            } else {
                // The pattern is fetched and then cached before drawing, so later toggles and
                // reselections use the cache.
                RouteService.getRoutePoints(getBaseActivity(), busRoute.getRouteId(), new Callback<Pattern>() {
                    @Override
                    public void call(Pattern response) {
                        System.out.println("I am here ... HomeFragment... addRouteToMap call..." + busRoute.getRouteId());
                        PolylineOptions polylineOptions = new PolylineOptions();
                        List<PatternPoint> pointList = new ArrayList<>();
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();


                        // Points from all patterns go into one polyline in order, and each point
                        // is stamped with the route id so its stops can later be found by route.
                        for (Pattern pattern : response.getPatterns()) {

                            for (PatternPoint patternPoint : pattern.getPoints()) {
                                patternPoint.setRouteId(busRoute.getRouteId());
                                polylineOptions.add(new LatLng(patternPoint.getLat(), patternPoint.getLon()));
                                builder.include(new LatLng(patternPoint.getLat(), patternPoint.getLon()));
                                // add only the stop points to the list.
                                if (patternPoint.getType() != null && patternPoint.getType().equalsIgnoreCase("S")) {
                                    pointList.add(patternPoint);
                                }
                            }

                        }
                        // Line width in pixels.
                        polylineOptions.width(15);

                        // The route's colour string goes to Color.parseColor; a null colour uses
                        // the default route colour.
                        BusRoute bRoute = allRoutesMap.get(busRoute.getRouteId());
                        if(bRoute.getRouteColor() != null) {
                            polylineOptions.color(Color.parseColor(bRoute.getRouteColor()));
                        } else {
                            polylineOptions.color(getColorRes(R.color.route_color));
                        }


                        // Cached even if the map is gone, so a later draw can use it.
                        selectedRoutesPatternStopPointsMap.put(busRoute.getRouteId(), pointList);
                        selectedRoutePolylineOptionsMap.put(busRoute.getRouteId(), polylineOptions);

                        if (mGoogleMap != null) {
                            System.out.println("I am here ... HomeFragment... getPatterns 3..." + busRoute.getRouteId());
                            if (showRoutes) {
                                Polyline polyline = mGoogleMap.addPolyline(polylineOptions);
                                selectedRoutePolylinesMap.put(busRoute.getRouteId(), polyline);
                                // A selected stop takes priority: the camera zooms to it instead
                                // of fitting the whole route.
                                selectedRouteStop = GrtcApplication.getSelectedRouteStop();
                                if (selectedRouteStop != null) {
                                    LatLng stopLatLng = new LatLng(selectedRouteStop.getLatitude(), selectedRouteStop.getLongitude());
                                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stopLatLng, MIN_MARKER_ZOOM_VALUE));

                                } else {
                                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 120);
                                    mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                        @Override
                                        public void onMapLoaded() {
                                            mGoogleMap.moveCamera(cu);
                                        }
                                    });
                                }
                            }
                            if (showStops) {
                                // Walks every cached route but adds only points whose route id
                                // matches this route, then reclusters.
                                Iterator iterator = selectedRoutesPatternStopPointsMap.entrySet().iterator();

                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();

                                    List<PatternPoint> patternPoints = (List<PatternPoint>) entry.getValue();
                                    for (PatternPoint patternPoint : patternPoints) {
                                        if (patternPoint.getRouteId().equals(busRoute.getRouteId())) {
                                            clusterManager.addItem(new BusStopClusterItem(patternPoint));
                                        }
                                    }
                                    clusterManager.cluster();
                                }

                            }
                            if (showBuses) {
                                drawVehicleMarkers();
                            }
                        }
                        // Also runs when the map is null, so the loader never stays up.
                        loader.setVisibility(View.GONE);

                    }

                    // Hides the loader and shows a translated error when the activity is still
                    // attached.
                    @Override
                    public void error(String msg) {
                        System.out.println(busRoute.getRouteId() + "I am here ... HomeFragment... getPatterns 4..." + msg);
                        loader.setVisibility(View.GONE);
                        if (getBaseActivity() != null) {
                            getBaseActivity().showSnack(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kErrorRoutePattern.toString()));
                        }
                    }
                });
            }
        System.out.println("I am here ... HomeFragment... getPatterns 5..." + busRoute.getRouteId());
    }

    /**
     * Removes this route's line and stop points; callers deal with its vehicles.
     */
    private void removeRouteFromMap(BusRoute busRoute) {
        System.out.println("I am here ... HomeFragment... removeRouteFromMap ..." + busRoute.getRouteId());
        removeRouteLine(busRoute);
        removeRouteStops(busRoute);
        loader.setVisibility(View.GONE);
    }

    /**
     * Adds this route's cached stop points only when stops are on.
     */
    private void addRouteStops(BusRoute busRoute) {
        if(showStops) {
            Iterator iterator = selectedRoutesPatternStopPointsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                List<PatternPoint> patternPoints = (List<PatternPoint>) entry.getValue();
                for (PatternPoint patternPoint : patternPoints) {
                    if (patternPoint.getRouteId().equals(busRoute.getRouteId())) {
                        clusterManager.addItem(new BusStopClusterItem(patternPoint));
                    }
                }
                clusterManager.cluster();
            }
        }
    }

    /**
     * Adds the cached stop points of every route still in selectedRoutesMap, so deselected routes'
     * cached points stay off the map.
     */
    private void addAllRoutesStops() {
        if(showStops) {

            Iterator iterator = selectedRoutesPatternStopPointsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                List<PatternPoint> patternPoints = (List<PatternPoint>) entry.getValue();
                for (PatternPoint patternPoint : patternPoints) {
                    // Points whose route is no longer selected are skipped.
                    if (selectedRoutesMap.get(patternPoint.getRouteId()) != null) {
                        clusterManager.addItem(new BusStopClusterItem(patternPoint));
                    }
                }
                clusterManager.cluster();
            }
        }
    }

    /**
     * Removes every stop point of the given route from the cluster and reclusters.
     */
    private void removeRouteStops(BusRoute busRoute) {
        // Before the map is ready there is no cluster manager and nothing to remove.
        if (clusterManager == null) {
            return;
        }
        Collection<BusStopClusterItem> markers = new ArrayList<>();

        // Removal works on a copy of the items, so the collection being looped over is never
        // changed during the loop.
        markers.addAll(clusterManager.getAlgorithm().getItems());

        for (BusStopClusterItem marker : markers) {
            System.out.println("marker.getData().toString() ::: " + marker.getData().toString());
            if (marker.getData() instanceof PatternPoint) {
                if (((PatternPoint) marker.getData()).getRouteId().equals(busRoute.getRouteId())) {
                    clusterManager.removeItem(marker);
                }
            }
        }
        clusterManager.cluster();
    }

    /**
     * Removes every route stop point but keeps bus stops, offers and vehicles.
     */
    private void removeAllRouteStops() {
        if (clusterManager == null) {
            return;
        }
        Collection<BusStopClusterItem> markers = new ArrayList<>();

        markers.addAll(clusterManager.getAlgorithm().getItems());

        for (BusStopClusterItem marker : markers) {
            System.out.println("marker.getData().toString() ::: " + marker.getData().toString());
            if (marker.getData() instanceof PatternPoint) {
                    clusterManager.removeItem(marker);
            }
        }
        clusterManager.cluster();
    }

    /**
     * Removes only vehicle items, using a copy of the item list as above.
     */
    private void removeAllBuses() {
        if (clusterManager == null) {
            return;
        }

        Collection<BusStopClusterItem> markers = new ArrayList<>();

        markers.addAll(clusterManager.getAlgorithm().getItems());

        for (BusStopClusterItem marker : markers) {
            System.out.println("marker.getData().toString() ::: " + marker.getData().toString());
            if (marker.getData() instanceof Vehicle) {
                clusterManager.removeItem(marker);
            }
        }
        clusterManager.cluster();
    }

    /**
     * Removes the drawn line if one exists. Its map entry stays and is overwritten the next time
     * the route is drawn.
     */
    private void removeRouteLine(BusRoute busRoute) {
        Polyline selectedRoutePolyline = selectedRoutePolylinesMap.get(busRoute.getRouteId());
        if(selectedRoutePolyline != null) {
            selectedRoutePolyline.remove();
        }
    }

    /**
     * Zooms to the stop and opens the top dialog for it. The dialog gets selectedRouteStop; the
     * only caller passes that same stop.
     */
    private void addStopMarker(BusStop stop) {
        System.out.println("I am here ... findbus 7 ...addStopMarker stop " + selectedRouteStop.getStopName());
        if (mGoogleMap != null) {
            System.out.println("I am here ... findbus 8 ...addStopMarker stop " + selectedRouteStop.getStopName());

            LatLng stopLatLng = new LatLng(stop.getLatitude(), stop.getLongitude());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stopLatLng, MIN_MARKER_ZOOM_VALUE));

            topDialogFragment = new TopDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("busstop", selectedRouteStop);
            topDialogFragment.setArguments(bundle);
            replaceFragment(topDialogFragment);
        }
    }

    /**
     * Keeps the latest location and may recentre on it.
     */
    public void onEventMainThread(LocationChangedEvent event) {
        currentLocation = event.getLocation();
        showCurrentLocation();
    }

    /**
     * Reloads offers when the network comes back.
     */
    public void onEventMainThread(NetworkConnectivityChanged event) {
        if (event.isConnected()) {
            getOffers();
        }
    }

    /**
     * Starts or stops bus tracking as the home screen shows or hides. Showing also brings back the
     * bottom panel and tabs that the trips screens hid.
     */
    public void onEventMainThread(HomeVisibilityChanged event) {
        if (mGoogleMap != null && clusterManager != null && busTracking != null) {
            if (event.isVisible() && showBuses) {
                busTracking.startTracking();
            } else {
                busTracking.stopTracking();
            }
            if (event.isVisible()) {
                findViewById(R.id.bottomPanel).setVisibility(View.VISIBLE);
                getTabsActivity().expandTabs();
            }
        }
    }

    public void onEventMainThread(OnClickEvent event) {
        System.out.println("All Routes.....HomeFragment....onEventMainThread : " + event.getObject());
    }

    /**
     * A BusTrip posted on the bus opens the planner prefilled with that trip's source and
     * destination names, on a fresh plan.
     */
    public void onEventMainThread(BusTrip trip) {
        System.out.println("All Routes.....HomeFragment....onEventMainThread .......... RecentTripAdded ");
        toolbarTripPlannerPanel.setVisibility(View.VISIBLE);
        findViewById(R.id.searchTv).setVisibility(View.GONE);
        findViewById(R.id.leftMenuDrawerBtn).setVisibility(View.GONE);

        currentTripPlan = new BusTrip();
        startAddressEt.setText(trip.getSourceName());
        endAddressEt.setText(trip.getDestinationName());
    }

    @Override
    public void onResume() {
        System.out.println("I am here ... HomeFragment ... onResume");
        super.onResume();
        // Each lifecycle callback is forwarded to the MapView, as the MapView API requires.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        System.out.println("I am here ... HomeFragment ... onPause");
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Shows the leave-time title and an option button for each alternative, drawing the first
     * route. Each button's view id is set to its index so its click handler can find the route.
     */
    private void addTripPlannerRoutes() {
        showTripPlannerTitleDetail(true);
        leftTv2.setVisibility(View.GONE);
        // button of the current route option; its id is the index into tripRoutes
        ImageView optionBtn = tripOptionA;
        optionBtn.setVisibility(View.GONE);
        tripOptionB.setVisibility(View.GONE);
        tripOptionC.setVisibility(View.GONE);
        tripOptionD.setVisibility(View.GONE);
        int i = 0;
        for (Route route : tripRoutes) {
            // After the loop this holds the last index.
            indexCounter = i;
            if (i == 0) {
                optionBtn = tripOptionA;
                optionBtn.setVisibility(View.VISIBLE);
                optionBtn.setImageResource(R.drawable.btn_a_selected);
            }
            if (i == 1) {
                optionBtn = tripOptionB;
                optionBtn.setVisibility(View.VISIBLE);
                optionBtn.setImageResource(R.drawable.btn_b);
            }
            if (i == 2) {
                optionBtn = tripOptionC;
                optionBtn.setVisibility(View.VISIBLE);
                optionBtn.setImageResource(R.drawable.btn_c);
            }
            if (i == 3) {
                optionBtn = tripOptionD;
                optionBtn.setVisibility(View.VISIBLE);
                optionBtn.setImageResource(R.drawable.btn_d);
            }
            System.out.println("bt.setId................" + i);
            // Replaces the button's id with its index, so the fields, not findViewById, must be
            // used to reach these buttons later.
            optionBtn.setId(i);
            // Each pass redraws alternative 0; tapping a button changes the route shown.
            selectedTripPlannerRoute = tripRoutes.get(0);
            addTripPlannerRoute(selectedTripPlannerRoute);

            // Tapping a button shows its selected image, resets the others, and draws the route at
            // that index.
            optionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("clicked................" + v.getId());
                    indexCounter = v.getId();
                    int clickCount = v.getId();

                    // All four buttons go back to their plain images before the tapped one is
                    // highlighted.
                    resetRouteButtons();

                    ImageView bt = (ImageView) v;
                    if (clickCount == 0) {
                        bt.setImageResource(R.drawable.btn_a_selected);
                    }
                    if (clickCount == 1) {
                        bt.setImageResource(R.drawable.btn_b_selected);
                    }
                    if (clickCount == 2) {
                        bt.setImageResource(R.drawable.btn_c_selected);
                    }
                    if (clickCount == 3) {
                        bt.setImageResource(R.drawable.btn_d_selected);
                    }
                    selectedTripPlannerRoute = tripRoutes.get(clickCount);
                    addTripPlannerRoute(selectedTripPlannerRoute);

                }
            });

            // Returning false leaves touches to the click listener.
            optionBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            i++;
        }

    }

    /**
     * Shows "Leave After" with the chosen time, or "Leave Now" when no time text is set.
     */
    public void showTripPlannerTitleDetail(boolean visibility) {
        if (visibility) {
            tripPlannerTitleDetail.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(((FontTextView) findViewById(R.id.leavingTimeTv)).getText().toString())) {
                tripPlannerTitleDetail.setText("Leave After " + ((FontTextView) findViewById(R.id.leavingTimeTv)).getText().toString());
            } else {
                tripPlannerTitleDetail.setText("Leave Now");
            }
        } else {
            tripPlannerTitleDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Plain images for all four buttons, so none of them looks selected.
     */
    private void resetRouteButtons() {
        tripOptionA.setImageResource(R.drawable.btn_a);
        tripOptionB.setImageResource(R.drawable.btn_b);
        tripOptionC.setImageResource(R.drawable.btn_c);
        tripOptionD.setImageResource(R.drawable.btn_d);
    }

    /**
     * Draws the segments of selectedTripPlannerRoute, fits the camera, rebuilds the summary, then
     * places stop markers and the start and end markers from tripRoute's points.
     */
    private void addTripPlannerRoute(Route tripRoute){
        // Removes the previous option's lines so only one option is on the map.
        for (Polyline tripRouteLine : tripRouteLineList) {
            tripRouteLine.remove();
        }
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        List<Segment> segmentsList = selectedTripPlannerRoute.getSegments();

       if (segmentsList != null) {
            int gray = getColorRes(R.color.grey_medium);
            for (Segment segment : segmentsList) {
                int mapColor = getColorRes(R.color.colorPrimary);
                // Walking is grey; transit uses its route's colour, or grey when no match is
                // found; any other mode uses the primary colour.
                if (segment.getTravelMode() != null && segment.getTravelMode().equalsIgnoreCase("walking")) {
                    mapColor = gray;

                } else if (segment.getTravelMode() != null && segment.getTravelMode().equalsIgnoreCase("transit")) {
                    // Get the line information
                    BusRoute route = allRoutesMap.get(segment.getTransitDetail().getLineShortName());
                    // Looked up by the line's short name, so only transit lines whose short name
                    // equals a route id get their route colour.
                    if(route != null && route.getRouteColor() != null) {
                        mapColor = Color.parseColor(route.getRouteColor());
                    } else {
                        mapColor = gray;
                    }

                }
                // Each segment becomes its own polyline, 16 px wide, and is kept in
                // tripRouteLineList.
                PolylineOptions polyLine = new PolylineOptions().addAll(segment.getPoints()).width(16).color(mapColor);
                tripRouteLine = mGoogleMap.addPolyline(polyLine);
                tripRouteLineList.add(tripRouteLine);
            }
        }

        new LatLngBounds.Builder();
        ((LocationUpdateActivity) getActivity()).getCurrentLocation();

        // Fits the camera before the markers below are moved, using the markers present at that
        // moment.
        boundMarkers();
        setupTripPlannerRoutePreview();

        // Markers are redrawn only when the route has more than two points.
        if (tripRoute.getPoints() != null && tripRoute.getPoints().size() > 2) {
            if (startMarker != null) {
                startMarker.remove();
            }
            if (endMarker != null) {
                endMarker.remove();
            }
            // True when the last segment is not transit. When the last segment is transit, that
            // segment gets no end-stop marker of its own here.
            boolean transitEndRoute = !segmentsList.get(segmentsList.size() - 1).getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.TRANSIT.getValue());

            if (segmentsList != null) {
                for (int i = 0; i < segmentsList.size(); i++) {
                    Segment segment = segmentsList.get(i);

                    Log.e("error", "running ++++++++++++++++++++");

                    if (segment.getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.TRANSIT.getValue())) {

                        // Each transit segment marks its boarding point. These markers go into
                        // tripPlannerMarkers so the next preview removes them.
                        startMarker = mGoogleMap.addMarker(new MarkerOptions().position(segment.startPoint()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop)));
                        tripPlannerMarkers.add(startMarker);
                        int size = segment.getPoints().size();
                        // Transit segments other than the last always get an alighting marker at
                        // their final point.
                        if (!transitEndRoute) {
                            if (i != segmentsList.size() - 1) {
                                endMarker = mGoogleMap.addMarker(new MarkerOptions().position(segment.getPoints().get(size - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop)));
                                tripPlannerMarkers.add(endMarker);
                            }
                        } else {
                            endMarker = mGoogleMap.addMarker(new MarkerOptions().position(segment.getPoints().get(size - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop)));
                            tripPlannerMarkers.add(endMarker);
                        }

                    }
                }
            }
            // Add the start and ending markers....
            startMarker = mGoogleMap.addMarker(new MarkerOptions().position(tripRoute.getPoints().get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start)).zIndex(1));
            // The start and end markers use zIndex 1 so they draw above stop markers placed at the
            // same spot.
            endMarker = mGoogleMap.addMarker(new MarkerOptions().position(tripRoute.getPoints().get(tripRoute.getPoints().size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end)).zIndex(1));
        }
    }

    @Override
    public void onRoutingCancelled() {

    }

    /**
     * Lists every route with a checkbox. A tap selects or deselects it, updating the map and all
     * three stores of selected routes.
     */
    private class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.DataHolder> {

        private List<BusRoute> routeList = new ArrayList<>();

        /**
         * Copies routes once, so the rows reflect routes as it was when the adapter was built.
         */
        public RoutesAdapter() {
            routeList.clear();
            routeList.addAll(routes);
        }

        public void reload() {
            notifyDataSetChanged();
        }

        @Override
        public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.route_select_list_item, parent, false);
            return new DataHolder(view);
        }

        @Override
        public void onBindViewHolder(final DataHolder holder, int position) {
            final BusRoute busRoute = routeList.get(position);
            holder.routeNameTv.setText((busRoute.getRouteName()));
            holder.routeNoTv.setText(busRoute.getRouteId());

            // The checkbox state comes from selectedRoutesMap, so reload after any change to it.
            if (selectedRoutesMap.get(busRoute.getRouteId()) != null) {
                holder.checkboxBtn.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                holder.checkboxBtn.setImageResource(R.drawable.ic_checkbox);
            }

        }

        @Override
        public int getItemCount() {
            return routeList.size();
        }

        public class DataHolder extends RecyclerView.ViewHolder {

            private TextView routeNameTv;
            private TextView routeNoTv;
            private ImageView checkboxBtn;


            Boolean btnChecked;

            public DataHolder(View itemView) {
                super(itemView);

                routeNameTv = (TextView) itemView.findViewById(R.id.routeNameTv);
                routeNoTv = (TextView) itemView.findViewById(R.id.routeNoTv);
                checkboxBtn = (ImageView) itemView.findViewById(R.id.checkbox);
                btnChecked = false;

                itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loader shows at once; the add and remove paths below hide
                                // it.
                                loader.setVisibility(View.VISIBLE);
                                // Tapping a selected route deselects it; tapping any other route
                                // selects it.
                                if (selectedRoutesMap.get(routeList.get(getLayoutPosition()).getRouteId()) != null) {
                                    selectedRoutesMap.remove(routeList.get(getLayoutPosition()).getRouteId());

                                    removeRouteFromMap(routeList.get(getLayoutPosition()));

                                    // Deselecting stops tracking and removes every vehicle, not
                                    // only those of this route; with buses on, drawVehicleMarkers
                                    // hands the tracker the routes left and starts it again.
                                    if (busTracking != null) {
                                        // Stops tracking and removes every vehicle, then restarts
                                        // the tracker with the remaining routes if buses are on.
                                        busTracking.stopTracking();
                                    }
                                    removeAllBuses();
                                    if (showBuses) {
                                        drawVehicleMarkers();
                                    }
                                    List<BusRoute> selectedRoutesFromApp = GrtcApplication.getSelectedRoutes();

                                    // Removes the first match and stops, since removing while the
                                    // loop continues would break the iteration.
                                    for(BusRoute route : selectedRoutesFromApp){
                                        if(route.getRouteId().equals(routeList.get(getLayoutPosition()).getRouteId())){
                                            selectedRoutesFromApp.remove(route);
                                            break;
                                        }
                                    }

                                    GrtcApplication.setSelectedRoutes(selectedRoutesFromApp);
                                    // Works on two copies of the saved set: one to loop over and
                                    // one to remove from. Ids are matched ignoring case.
                                    Set<String> strings = new HashSet<>(AppSettings.selectedRoutesSet());

                                    Set<String> updatedStrings = new HashSet<>(AppSettings.selectedRoutesSet());
                                    for (String s : strings) {
                                        if(s.equalsIgnoreCase(routeList.get(getLayoutPosition()).getRouteId())) {
                                            updatedStrings.remove(s);
                                        }
                                    }
                                    AppSettings.setSelectedRoutesSet(updatedStrings);

                                } else {
                                    System.out.println("selectedRoutesMap.size() ::::::::::: " + selectedRoutesMap.size());
                                    // Adding through this list stops at five routes; a sixth tap
                                    // shows the limit alert and hides the loader.
                                    if (selectedRoutesMap != null && selectedRoutesMap.size() >= 5) {
                                        new AlertDialog.Builder(getContext())
                                                .setTitle(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kAlertHeader.toString()))
                                                .setMessage(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kMaxRoutesSelected.toString()))
                                                .setPositiveButton("OK", null)
                                                .show();
                                        loader.setVisibility(View.GONE);
                                    } else {

                                        // When the first route is picked with every layer off,
                                        // routes are turned on so the pick is visible.
                                        if (selectedRoutesMap.size() == 0) {
                                            if( !showRoutes && !showStops && !showBuses) {
                                                showRoutes = true;
                                                bottomPanelRoutesBtn.setCompoundDrawables(checkbox_checked_image, null , null,null);
                                                setBottomPanelButtonState();
                                            }
                                        }

                                        // Recorded in all three stores before and after drawing,
                                        // so they agree once the tap ends.
                                        selectedRoutesMap.put(routeList.get(getLayoutPosition()).getRouteId(), routeList.get(getLayoutPosition()));

                                        //Add the routes to Global

                                        List<BusRoute> selectedRoutesFromApp = GrtcApplication.getSelectedRoutes();
                                        selectedRoutesFromApp.add(routeList.get(getLayoutPosition()));
                                        GrtcApplication.setSelectedRoutes(selectedRoutesFromApp);

                                        addRouteToMap(routeList.get(getLayoutPosition()));

                                        Set<String> strings = new HashSet<>(AppSettings.selectedRoutesSet());

                                        strings.add(routeList.get(getLayoutPosition()).getRouteId());
                                        AppSettings.setSelectedRoutesSet(strings);

                                    }
                                }
                                // Refreshes every row so the checkbox of the tapped route changes.
                                reload();
                            }
                        });
            }
        }
    }

    /**
     * Builds cluster marker info windows from the stop_info_window layout.
     */
    public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater layoutInflater;

        public CustomInfoWindow(LayoutInflater inflater) {
            layoutInflater = inflater;
        }

        /**
         * Returns a full view with fixed title text. Because it never returns null, the map uses
         * this window and does not ask getInfoContents.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            View view = layoutInflater.inflate(R.layout.stop_info_window, null);
            FontTextView title= (FontTextView) view.findViewById(R.id.title);
            title.setText("Broad and Robinson");

            return view;
        }

        /**
         * Inflates the same layout without setting a title.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return layoutInflater.inflate(R.layout.stop_info_window, null);
        }
    }

    private boolean alreadyZoomedOut;
    private boolean isMarkerInProgress = false;
}
