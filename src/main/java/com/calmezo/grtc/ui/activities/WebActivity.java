/*
 * Shows a web page with a title taken from the HEADING extra and a back button added to the
 * toolbar in code. The WEB_URL extra is loaded only when its scheme is http or https; otherwise
 * the activity backs out at once. A progress bar stays visible from the start of each page load
 * until it finishes.
 */
package com.calmezo.grtc.ui.activities;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.calmezo.grtc.R;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

public class WebActivity extends AppCompatActivity {

    /**
     * Intent extra keys that callers use for the address to load and the title text.
     */
    public static final String URL = "WEB_URL";

    public static final String HEADING = "HEADING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        final ProgressBar progressBar = findViewById(R.id.webProgressBar);
        String pageTitle = getIntent().getStringExtra(HEADING);
        FontTextView title = (FontTextView) findViewById(R.id.title_TextView);
        title.setText(pageTitle);

        addBackButton();

        if (getIntent() != null && getIntent().hasExtra(URL) && isWebUrl(getIntent().getStringExtra(URL))) {
            String url = getIntent().getStringExtra(URL);

            WebView webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21, compatibility mode lets an https page load some insecure
                // subresources instead of blocking all mixed content.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // The progress bar follows each navigation, including link clicks: shown on start,
            // hidden on finish.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            });

            if (Utils.hasKitKat()) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            webView.loadUrl(url);

        } else {
            onBackPressed();
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Builds a 12dp-padded back icon using the theme's borderless ripple as background;
     * getResourceId(0, 0) returns 0, meaning no background, if the attribute is not set. The
     * TypedArray is recycled once it has been read, and a click finishes the activity.
     */
    public void addBackButton() {
        int padding = Utils.dpToPixel(12);
        ImageView view = new ImageView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setImageResource(R.drawable.btn_back);
        TypedArray ta = obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        view.setBackgroundResource(ta.getResourceId(0, 0));
        ta.recycle();
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });

        LinearLayout leftToolbar = (LinearLayout) findViewById(R.id.left_layout);
        leftToolbar.addView(view, view.getLayoutParams());
    }
}
