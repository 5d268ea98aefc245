package com.alverio.meyou.customviews;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that survives adapter updates that do not match the adapter's contents:
 * RecyclerView then throws
 * IndexOutOfBoundsException ("Inconsistency detected") during layout, which is caught here, so
 * the grid skips that layout pass instead of crashing the app.
 */
public class WrapContentLinearLayoutManager extends GridLayoutManager {

    private static final String TAG = "WrapContentLayoutMgr";

    public WrapContentLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Inconsistent adapter update", e);
        }
    }
}
