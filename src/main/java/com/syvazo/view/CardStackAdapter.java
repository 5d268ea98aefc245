/*
 * Keeps CardModel items in an in-memory list and serves them to an AdapterView, using each item's
 * position as its id. getView passes the item at a position to the subclass's getCardView, which
 * builds or reuses the view. add appends an item and notifies observers so the view redraws.
 */
package com.syvazo.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvazo.model.CardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over CardModel items; subclasses build each card's view in getCardView.
 */
public abstract class CardStackAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CardModel> mData;

    public CardStackAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must lie within 0..getCount()-1, because getItem reads the list directly
        // and throws otherwise.
        return getCardView(position, getItem(position), convertView, parent);
    }

    public abstract View getCardView(int position, CardModel model, View convertView, ViewGroup parent);

    public void add(CardModel item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public CardModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {
        return mContext;
    }
}
