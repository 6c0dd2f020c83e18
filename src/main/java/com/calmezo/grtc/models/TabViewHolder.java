package com.calmezo.grtc.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmezo.grtc.R;
import com.calmezo.grtc.ui.fragments.TabFragment;

public class TabViewHolder {
    /**
     * The Icon view.
     */
    public ImageView iconView;
    /**
     * The Text view.
     */
    public TextView textView;
    /**
     * The Fragment.
     */
    public TabFragment fragment;

    /**
     * Instantiates a new Tab view holder.
     *
     * @param fragment  the fragment
     * @param mainLayout the main layout
     */
    public TabViewHolder(TabFragment fragment, View mainLayout) {
        this.fragment = fragment;

        // Views are looked up once here; mainLayout must contain tab_icon and tab_text, or these
        // fields are null.
        this.iconView = (ImageView) mainLayout.findViewById(R.id.tab_icon);
        this.textView = (TextView) mainLayout.findViewById(R.id.tab_text);
    }
}
