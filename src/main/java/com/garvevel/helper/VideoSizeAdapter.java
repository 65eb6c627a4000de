/*
 * ListView adapter that shows one text row per string and marks the selected row with a visible
 * select button. Tapping a row's layout stores its position as selected, calls the listener and
 * refreshes every row so the mark moves. The selection lives only here, and owners read it through
 * getSelectedPosition. Rows are recycled through a VideoSizeViewHolder kept in each view's tag.
 */
package com.garvevel.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.summitech.avdeo.R;

import java.util.ArrayList;

public class VideoSizeAdapter extends BaseAdapter {

    private ArrayList<String> items = new ArrayList<String>();

    OnItemClickListener listener;
    /**
     * Starts at the row passed in as selected and changes on a tap.
     */
    private int selected;
    private LayoutInflater inflater;
    private Context context;

    public VideoSizeAdapter(Context context, ArrayList<String> items,int selected, OnItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Uses the list passed in directly, so a null list throws here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The value moves on the tap itself, before whatever the listener starts has finished, so it
     * can differ from a setting the owner has confirmed.
     */
    public int getSelectedPosition(){
        return selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position > getCount()) {
            return null;
        }
        String item = (String) getItem(position);
        VideoSizeViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the layout params of the row's root are not applied.
            convertView = inflater.inflate(R.layout.item_video_size, null);
            viewHolder = new VideoSizeViewHolder();
            viewHolder.layoutItem = (RelativeLayout) convertView
                    .findViewById(R.id.layout_item);
            viewHolder.nameView = convertView.findViewById(R.id.text_tv);
            viewHolder.selectButton = convertView.findViewById(R.id.select_btn);
            viewHolder.selectButton.setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoSizeViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            viewHolder.nameView.setText(item);
            // Reset before the check so that a recycled row which was selected loses its mark.
            viewHolder.selectButton.setVisibility(View.INVISIBLE);

            if(selected == position)
                viewHolder.selectButton.setVisibility(View.VISIBLE);

            // A fresh listener each time captures the current position, so a recycled view reports
            // the row it now shows.
            viewHolder.layoutItem.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    selected = position;
                    // The listener runs before the refresh, so it sees the new selection.
                    listener.onItemClick(position);
                    notifyDataSetChanged();// 将行控件刷新并显示
                }
            });
        }

        return convertView;
    }

    public final class VideoSizeViewHolder {
        public TextView nameView;
        public ImageButton selectButton;
        public RelativeLayout layoutItem;
    }

}
