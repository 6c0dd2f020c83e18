/*
 * Wraps a subclass's layout in a shared bar layout. onCreateView inflates the bar, keeps its
 * title, left and right containers, and inflates the requested layout into the content area below
 * it. The other methods change that bar afterwards, so they rely on onCreateView having run first,
 * or the fields they use are still null. Buttons are appended to the left or right container in
 * call order. The sort button is built once and is then only shown or hidden.
 */
package com.calmezo.grtc.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.widgets.FontTextView;

/**
 * A screen with its own action bar above its layout: a title, buttons on the left and on the
 * right, and a sort button.
 */
public class ActionBarFragment extends BaseFragment {

    /**
     * Null until addSortButton first runs; being protected, subclasses can reach it, for example
     * to attach a click handler.
     */
    protected View sortTextView;
    private View actionBar;
    private FontTextView titleTextView;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    @Override
    public View onCreateView(int layoutResId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_bar, container, false);
        actionBar = view.findViewById(R.id.actionBarView);
        titleTextView = view.findViewById(R.id.actionBarTitleTv);
        leftLayout = view.findViewById(R.id.actionBarLeftLayout);
        rightLayout = view.findViewById(R.id.actionBarRightLayout);
        // attachToRoot is true, so the screen's layout is added straight into the content
        // container and the returned view is the bar wrapper, not the screen's own root.
        inflater.inflate(layoutResId, (ViewGroup) view.findViewById(R.id.actionBarContent), true);
        return view;
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void addBackButton() {
        ImageView backButton = new ImageView(getActivity());
        backButton.setImageResource(R.drawable.btn_back);
        backButton.setPadding(getDimen(R.dimen.padding_normal), 0, getDimen(R.dimen.padding_normal), 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the click to the activity's back handling, so this button and the system
                // back key take the same path.
                getActivity().onBackPressed();
            }
        });
        addLeftButton(backButton);
    }

    /**
     * The back button of the screens whose bar is purple.
     */
    public void addBackButtonPurple() {
        // Adds exactly the same button as addBackButton; nothing here changes it for a purple bar.
        addBackButton();
    }

    public void addLeftButton(View view) {
        leftLayout.addView(view);
    }

    public void addRightButton(View view) {
        rightLayout.addView(view);
    }

    public void setActionBarBackgroundColor(int color) {
        actionBar.setBackgroundColor(color);
    }

    public void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    public void addSortButton() {
        // Built on the first call only, so repeated calls never stack a second sort button in the
        // right container.
        if (sortTextView == null) {
            FontTextView sortButton = new FontTextView(getActivity());
            sortButton.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kSort.name()));
            sortButton.setTextSize(R.dimen.textsize_normal);
            sortButton.setTextColor(getColorRes(R.color.purple_link));
            sortButton.setPadding(getDimen(R.dimen.padding_normal), 0, getDimen(R.dimen.padding_normal), 0);
            sortTextView = sortButton;
            addRightButton(sortTextView);
        }
        // Runs on every call, so this also shows again a button that hideSortButton has hidden.
        sortTextView.setVisibility(View.VISIBLE);
    }

    public void hideSortButton() {
        // Does nothing before addSortButton has created the view.
        if (sortTextView != null) {
            sortTextView.setVisibility(View.GONE);
        }
    }
}
