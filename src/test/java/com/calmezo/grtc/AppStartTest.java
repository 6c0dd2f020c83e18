package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmezo.grtc.ui.activities.SplashActivity;
import com.calmezo.grtc.ui.activities.TabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as the README runs it: the launcher activity on a first run, then the screen
 * it opens, printed and saved to target/screenshot.png.
 */
public class AppStartTest extends AppTest {

    /** Starts the launcher and follows it to the screen it opens. */
    static TabsActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = tabsStarted(splash)) != null);
        return Robolectric.buildActivity(TabsActivity.class, next[0]).setup().visible().get();
    }

    /** The start of TabsActivity among the app's recorded starts; the others (a permission request) are passed over. */
    private static Intent tabsStarted(SplashActivity splash) {
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(TabsActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** The texts on screen, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void launcherOpensHomeWithTheTabBar() throws Exception {
        TabsActivity tabs = start();
        waitFor(() -> true);
        View root = tabs.getWindow().getDecorView();
        List<String> texts = visibleTexts(root);
        System.out.println("Screen: " + tabs.getClass().getSimpleName() + " " + texts);
        assertEquals(List.of("Routes", "Stops", "Passes", "Alerts"), texts.subList(texts.size() - 4, texts.size()));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
