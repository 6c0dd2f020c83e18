/*
 * Compares an old and a new list of bus stops for a RecyclerView DiffUtil pass, pairing them
 * position by position. Every pair is reported as the same item with changed contents, so DiffUtil
 * asks getChangePayload about each pair. The payload carries the new stop only when one of the
 * compared fields differs.
 */
package com.calmezo.grtc.utils;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.calmezo.grtc.database.BusStop;

import java.util.ArrayList;

public class DiffUtility extends DiffUtil.Callback {
    ArrayList<BusStop> oldList;
    ArrayList<BusStop> newList;

    /**
     * The new list comes first in the parameter order, the reverse of the field order, so callers
     * must pass (new, old).
     */
    public DiffUtility(ArrayList<BusStop> newList, ArrayList<BusStop> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as size zero, so a null old list makes every new row an insertion.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Returning true for every pair means DiffUtil detects no moves between positions, only
        // size changes and per-position updates.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return false;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        /**
         * Dont send the entire list of bus stops to bind.
         * Just send the diff in values, else no change, no notification
         */
        BusStop newStop, oldStop;
        newStop = newList.get(newItemPosition);
        oldStop = oldList.get(oldItemPosition);
        Bundle diff = new Bundle();
        // All four checks write the same "stop" key, so the bundle holds at most one entry however
        // many fields changed; names are compared ignoring case, so "King St" against "KING ST"
        // alone yields no payload.
        if (!newStop.getStopName().equalsIgnoreCase(oldStop.getStopName()))
            diff.putSerializable("stop", newStop);
        if (newStop.getStopId() != oldStop.getStopId())
            diff.putSerializable("stop", newStop);
        if (newStop.getStopPredictions().size() != oldStop.getStopPredictions().size()) {
            diff.putSerializable("stop", newStop);
        }
        if (newStop.isClicked() != oldStop.isClicked()) {
            diff.putSerializable("stop", newStop);
        }
        // A null payload tells DiffUtil there is no partial change to bind for this position.
        if (diff.size() == 0) {
           return null;
        }
        Log.d("diffutilcheck", "Diff");
        return diff;
    }
}
