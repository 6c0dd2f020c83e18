/*
 * Draws a stop header, inflated once and reused, above the first visible child that the callback
 * marks as a section, and reserves headerOffset pixels of space above every such row. onDrawOver
 * fills the header's two texts from the callback's BusStop, measures it to the list width, and
 * draws it shifted to just above that child. When sticky, the shift is clamped at zero, so the
 * header stays pinned at the top once its row scrolls up.
 */
package com.calmezo.grtc.ui.adapters;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusStop;

/**
 * Keeps the header of a section row (the expanded stop) drawn at the top of the list while the
 * rest of the row scrolls under it.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    public interface SectionCallback {
        boolean isSection(int position);

        BusStop getSectionHeader(int position);
    }

    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback callback;
    private View header;

    public RecyclerSectionItemDecoration(int headerOffset, boolean sticky, SectionCallback callback) {
        this.headerOffset = headerOffset;
        this.sticky = sticky;
        this.callback = callback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // getChildAdapterPosition can return NO_POSITION (-1), and here it reaches the callback
        // unchecked, so isSection must accept it.
        if (callback.isSection(parent.getChildAdapterPosition(view))) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Inflated with the list as parent but not attached to it, so it is measured and laid out
        // by hand below.
        if (header == null) {
            header = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stop_details, parent, false);
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !callback.isSection(position)) {
                continue;
            }
            BusStop stop = callback.getSectionHeader(position);
            ((TextView) header.findViewById(R.id.stopNameTv)).setText(stop.getStopName());
            ((TextView) header.findViewById(R.id.stopNumberTv)).setText("STOP# " + stop.getStopId());
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, parent.getWidth(), header.getMeasuredHeight());
            c.save();
            // For example, a child at top 40 with a 100-pixel header: sticky draws the header at
            // 0, while non-sticky draws it at -60, partly off screen.
            c.translate(0, sticky ? Math.max(0, child.getTop() - header.getHeight()) : child.getTop() - header.getHeight());
            header.draw(c);
            c.restore();
            // Only the first section row among the visible children gets a header.
            break;
        }
    }
}
