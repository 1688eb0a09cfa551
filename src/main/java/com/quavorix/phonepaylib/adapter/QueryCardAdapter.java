/*
 * Turns a list of card label strings into list rows, inflating each row from a layout found by
 * name at run time. A newly inflated row gets its image set to the drawable yst_meixuanzhongg and
 * is kept in mViews. A recycled row only has its text replaced, so the image it already shows is
 * left as is.
 */
package com.quavorix.phonepaylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorix.phonepaylib.base.ResourceLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's bound cards ("bank( last4 )"). mViews holds every row view made, so the
 * fragment can reset the selection mark of all rows.
 */
public class QueryCardAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;
    /**
     * A row view is added here only when it is first inflated; recycled views are not added again.
     * The list therefore counts inflated views, not data items, and can hold fewer entries than
     * getCount() when rows are recycled.
     */
    public List<View> mViews = new ArrayList<>();

    public QueryCardAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // mData is the caller's list itself, not a copy, so the caller's changes show after
        // notifyDataSetChanged.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // getIdentifier returns 0 when the package has no layout of that name.
            int layout = mContext.getResources().getIdentifier("item_query_card", "layout", mContext.getPackageName());
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
            ImageView img = (ImageView) convertView.findViewById(getResId("yst_imageViewshifuxuanzhong"));
            // This image is set only when a row is inflated; a reused row keeps whatever image was
            // last set on it, for example through mViews.
            img.setImageResource(mContext.getResources().getIdentifier("yst_meixuanzhongg", "drawable", mContext.getPackageName()));
            mViews.add(convertView);
        }
        // This runs for new and recycled rows alike, so the label always matches the current
        // position.
        TextView text = (TextView) convertView.findViewById(getResId("yst_textViewchaxuncard"));
        text.setText(mData.get(position));
        return convertView;
    }

    /**
     * View ids are resolved by name through ResourceLoad rather than through R fields.
     */
    protected int getResId(String name) {
        return ResourceLoad.getResourcesId(mContext, name);
    }
}
