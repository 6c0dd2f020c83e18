package com.calmezo.grtc;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.ui.activities.TabsActivity;

import org.junit.Before;

import java.util.List;

/**
 * A user at the app's screens: started from the launcher, tapping views and reading what shows.
 */
public abstract class ScreenTest extends AppTest {
    protected TabsActivity tabs;

    @Before
    public void startApp() {
        tabs = AppStartTest.start();
        idle();
    }

    /** Lets the app's background work and the main thread settle. */
    protected static void idle() {
        waitFor(() -> true);
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            waitFor(() -> true);
        }
    }

    protected static void tap(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Taps a tab of the bottom bar: 0 Routes, 1 Stops, 2 Tickets, 3 Alerts. */
    protected void tab(int index) {
        tap(((ViewGroup) tabs.findViewById(R.id.bottom_navigation)).getChildAt(index));
    }

    /** The fragment shown on top, in the activity or in the tabs' child managers. */
    protected Fragment top() {
        return top(tabs.getSupportFragmentManager());
    }

    private static Fragment top(FragmentManager manager) {
        Fragment shown = null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible() && isCurrentPage(fragment)) {
                shown = fragment;
            }
        }
        if (shown == null) {
            return null;
        }
        Fragment child = top(shown.getChildFragmentManager());
        return child == null ? shown : child;
    }

    /** A page of a ViewPager counts only while it is the pager's current page. */
    private static boolean isCurrentPage(Fragment fragment) {
        if (!(fragment.getView().getParent() instanceof ViewPager)) {
            return true;
        }
        String tag = fragment.getTag();
        return tag.endsWith(":" + ((ViewPager) fragment.getView().getParent()).getCurrentItem());
    }

    /** A view of the screen on top, or of the screens that hold it. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        for (Fragment fragment = top(); fragment != null; fragment = fragment.getParentFragment()) {
            View view = fragment.getView().findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    /** A row of a list, laid out (the list made tall enough to hold it, at its own width). */
    protected static View row(RecyclerView list, int position) {
        int width = list.getWidth() > 0 ? list.getWidth() : 320;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 3000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A private field of an object of the app or of a stand-in, as a test reads what it holds. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, String name) {
        try {
            for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(object);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected com.calmezo.grtc.ui.fragments.HomeFragment home() {
        return (com.calmezo.grtc.ui.fragments.HomeFragment) tabs.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
    }

    /** Home's map, once it is ready. */
    protected com.google.android.gms.maps.GoogleMap homeMap() {
        waitFor(() -> field(home(), "mGoogleMap") != null);
        return field(home(), "mGoogleMap");
    }

    /** A tap on a map marker once the screen is still, as the map handles it: its listener, else the marker's info window. */
    protected static void tapMarker(com.google.android.gms.maps.GoogleMap map, java.util.function.Supplier<com.google.android.gms.maps.model.Marker> find) {
        idle();
        com.google.android.gms.maps.model.Marker marker = find.get();
        com.google.android.gms.maps.GoogleMap.OnMarkerClickListener listener = field(map, "markerClickListener");
        if (listener == null || !listener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** Lets time pass as the device would, drawing the window every frame (16 ms), so animations run. */
    protected void frames(int millis) {
        android.view.View window = tabs.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 16) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            window.draw(new android.graphics.Canvas(bitmap));
        }
    }

    protected static int iconOf(com.google.android.gms.maps.model.Marker marker) {
        return ((com.google.android.gms.maps.model.BitmapDescriptor) field(marker, "icon")).resourceId;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected List<String> screenTexts() {
        return AppStartTest.visibleTexts(tabs.getWindow().getDecorView());
    }
}
