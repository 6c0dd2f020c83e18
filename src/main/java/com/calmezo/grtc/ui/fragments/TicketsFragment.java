/*
 * A page in a tab stack that inflates the tickets layout through the parent's layout-id overload
 * of onCreateView. Once its view exists, it adds the inherited back button and sets the title from
 * a string resource.
 */
package com.calmezo.grtc.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmezo.grtc.R;

public class TicketsFragment extends BaseTabFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(R.layout.fragment_tickets,inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addBackButton();
        setTitle(getString(R.string.tickets));
    }
}
