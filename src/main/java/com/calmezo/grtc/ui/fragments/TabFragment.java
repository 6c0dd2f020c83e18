/*
 * Hosts one tab's stack of pages. When its view is ready, it creates the root page from the class
 * given to setClazz, links that page back to itself, and adds it to R.id.fragment without a
 * back-stack entry, so the pop helpers never remove it. setClazz has to be called before the view
 * is created. Any failure, such as a missing class, is caught, and the container is then left
 * empty.
 */
package com.calmezo.grtc.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmezo.grtc.R;

public class TabFragment extends BaseFragment {

    private Class<? extends BaseTabFragment> clazz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // newInstance needs a public no-argument constructor.
            BaseTabFragment fragment = clazz.newInstance();
            fragment.setTabFragment(this);
            fragment.setIsMainTabFragment(true);
            getChildFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        } catch (Exception e) {}

    }

    public void setClazz(Class<? extends BaseTabFragment> clazz) {
        this.clazz = clazz;
    }

}
