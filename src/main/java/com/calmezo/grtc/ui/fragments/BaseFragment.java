package com.calmezo.grtc.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calmezo.grtc.ui.activities.BaseActivity;
import com.calmezo.grtc.ui.interfaces.FragmentResultListener;

/**
 * Base of the app's fragments: inflating a layout, lookups in this fragment's own view, and
 * resource helpers.
 */
public class BaseFragment extends Fragment {

    protected FragmentResultListener fragmentResultListener;

    public View onCreateView(int layoutResId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * Searches this fragment's view only, so screens stacked in one window with the same ids do
     * not see each other's views. Null before the view exists or when the id is absent.
     */
    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public int getColorRes(int colorResId) {
        return ContextCompat.getColor(requireContext(), colorResId);
    }

    public int getDimen(int dimenResId) {
        return getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * Removes this fragment from the manager that holds it, so the same instance can be added
     * again later.
     */
    public void finish() {
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void setFragmentResultListener(FragmentResultListener fragmentResultListener) {
        this.fragmentResultListener = fragmentResultListener;
    }
}
