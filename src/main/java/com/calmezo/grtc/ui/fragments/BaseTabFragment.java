/*
 * Lets a page inside a tab stack push further pages and pop back through them, all on the child
 * fragment manager of the TabFragment that hosts the stack. Each pushed page is added to the
 * R.id.fragment container and to the back stack, with its simple class name as both the fragment
 * tag and the entry name. The pop helpers depend on that shared name to find a page from its
 * entry. The link to the hosting TabFragment is handed from page to page on each push, so every
 * page in a stack can keep pushing.
 */
package com.calmezo.grtc.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.calmezo.grtc.R;
import com.calmezo.grtc.ui.activities.TabsActivity;
import com.calmezo.grtc.ui.interfaces.FragmentResultListener;

public class BaseTabFragment extends ActionBarFragment {
    protected static final int ENABLE_GPS_REQUEST_CODE = 1254;


    /**
     * Holds the hosting TabFragment; it must be set before any push or pop, or the pop helpers
     * throw and replaceFragment does nothing.
     */
    private TabFragment tabFragment;
    private boolean isMainTabFragment = false;
    /**
     * Set to true by the pop helpers that move left and to false by popUpFragmentsToRight;
     * protected so that subclasses can read it.
     */
    protected boolean popUpToLeft = false;

    public void replaceFragment(BaseTabFragment fragment, FragmentResultListener listener) {
        fragment.setFragmentResultListener(listener);
        // The listener is attached before the push, so it is already in place when the new page
        // starts.
        replaceFragment(fragment);
    }

    public void replaceFragment(BaseTabFragment fragment, boolean noExitAnimation) {
        // Reuses any existing arguments, so keys the caller put there survive next to the
        // animation flag.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("noExitAnimation", noExitAnimation);

        fragment.setArguments(args);
        replaceFragment(fragment);
    }

    public void replaceFragment(BaseTabFragment fragment) {
        // Passes the stack's host on, so the new page can push and pop in turn.
        fragment.setTabFragment(tabFragment);
        // A push is skipped when no host is set, or when a page with the same class name is
        // already in the container, so a class appears at most once per stack.
        if (tabFragment != null && tabFragment.getChildFragmentManager() != null && tabFragment.getChildFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName()) == null) {
            // The flag only changes the exit and pop-exit animations; a page without arguments
            // gets the default pair.
            if (fragment.getArguments() != null && fragment.getArguments().getBoolean("noExitAnimation", false)) {
                tabFragment.getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left).add(R.id.fragment,
                        fragment, fragment.getClass().getSimpleName()).
                        addToBackStack(fragment.getClass().getSimpleName()).commit();
            } else {
                tabFragment.getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right).add(R.id.fragment,
                        fragment, fragment.getClass().getSimpleName()).
                        addToBackStack(fragment.getClass().getSimpleName()).commit();
            }
        }
    }

    protected void popUpFragmentsToLeft(String tag) {
        popUpToLeft = true;
        // popBackStack only queues the pop, so the entry count stays fixed during the walk and the
        // indices remain valid. For example, with stack [A, B, C] and tag "b", C is popped, the
        // walk stops at B, and [A, B] is left. When no entry matches, every entry is popped.
        for (int i = tabFragment.getChildFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
            if (tabFragment.getChildFragmentManager().getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                break;
            }
            String fragTag = tabFragment.getChildFragmentManager().getBackStackEntryAt(i).getName();
            // The cast works because every entry named by replaceFragment has a tag of the same
            // name.
            BaseTabFragment fragment = (BaseTabFragment) tabFragment.getChildFragmentManager().findFragmentByTag(fragTag);
            fragment.popUpToLeft = true;
            tabFragment.getChildFragmentManager().popBackStack();
        }
    }

    /**
     * Same walk as popUpFragmentsToLeft, but it leaves the popped fragments' popUpToLeft
     * untouched.
     */
    protected void popUpFragmentsToRight(String tag) {
        popUpToLeft = false;
        for (int i = tabFragment.getChildFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
            if (tabFragment.getChildFragmentManager().getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                break;
            }
            tabFragment.getChildFragmentManager().popBackStack();
        }
    }

    protected void popUpFragment(String tag) {
        popUpToLeft = true;
        // Searches from the top down. The first match queues one popBackStack(), which removes the
        // topmost entry, and then the walk stops.
        for (int i = tabFragment.getChildFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
            if (tabFragment.getChildFragmentManager().getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                tabFragment.getChildFragmentManager().popBackStack();
                break;
            }
        }
    }

    protected void popUpFragmentsExcept(BaseTabFragment fragment) {
        popUpToLeft = true;
        // Pops every back-stack entry, with nothing kept, before the given page is pushed.
        for (int i = tabFragment.getChildFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
            String tag = tabFragment.getChildFragmentManager().getBackStackEntryAt(i).getName();
            BaseTabFragment poppedFragment = (BaseTabFragment) tabFragment.getChildFragmentManager().findFragmentByTag(tag);
            poppedFragment.popUpToLeft = true;
            tabFragment.getChildFragmentManager().popBackStack();
        }
        // The pops are queued; they must be done before replaceFragment looks for the tag.
        tabFragment.getChildFragmentManager().executePendingTransactions();
        replaceFragment(fragment);
    }

    protected void popUpFragmentsToRoot() {
        popUpToLeft = true;
        // Leaves only the page that TabFragment added without a back-stack entry.
        for (int i = tabFragment.getChildFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
            String tag = tabFragment.getChildFragmentManager().getBackStackEntryAt(i).getName();
            BaseTabFragment poppedFragment = (BaseTabFragment) tabFragment.getChildFragmentManager().findFragmentByTag(tag);
            poppedFragment.popUpToLeft = true;
            tabFragment.getChildFragmentManager().popBackStack();
        }
    }

    public void setTabFragment(TabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    protected TabsActivity getTabsActivity() {
        // The cast assumes the host activity is a TabsActivity.
        return (TabsActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setIsMainTabFragment(boolean isMainTabFragment) {
        this.isMainTabFragment = isMainTabFragment;
    }
}
