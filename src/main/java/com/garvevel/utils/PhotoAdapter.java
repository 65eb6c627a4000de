/*
 * Shows a MediaFile list as a swipe-menu RecyclerView of photos split by date headers. A flag of 5
 * gives a header row with the date or the word for today, and any other flag gives a photo row
 * with its time, thumbnail and selection mark. Each holder takes the adapter's click listener at
 * creation and reports taps on photo rows by adapter position, and header rows are not clickable.
 * Photo rows show only in-memory bitmaps, falling back to a default drawable, and never read image
 * files.
 */
package com.garvevel.utils;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevel.helper.OnItemClickListener;
import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.summitech.avdeo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

public class PhotoAdapter extends SwipeMenuAdapter {
    private Fragment fragment;
    /**
     * This is the caller's list, not a copy. A null list counts as empty, but view-type lookups
     * and binding index into it directly.
     */
    private ArrayList<MediaFile> files = null;
    private LayoutInflater inflater = null;
    /**
     * Copied into each holder at creation, so holders built before a later setListener call keep
     * the old value.
     */
    private OnItemClickListener listener;

    public PhotoAdapter(Fragment fragment, ArrayList<MediaFile> files) {
        this.fragment = fragment;
        this.files = files;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The MediaFile flag is the view type. Only 5 is a header, so any other value, such as 0,
        // 1 or 3, renders as a photo.
        return files.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // 5: date header, anything else: photo
        if (viewType == 5) {
            return inflater.inflate(R.layout.item_remote_date_photo, parent, false);
        } else {
            return inflater.inflate(R.layout.item_local_photo, parent, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return createItemViewHolder(realContentView, viewType);
    }

    public PhotoViewHolder createItemViewHolder(View itemView, int viewType) {
        PhotoViewHolder holder = new PhotoViewHolder(fragment, itemView, viewType);
        holder.listener = listener;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is this adapter's only source of holders.
        bindItemViewHolder((PhotoViewHolder) holder, position);
    }

    public void bindItemViewHolder(PhotoViewHolder holder, int position) {
        MediaFile file = files.get(position);
        holder.setData(file);
    }

    /**
     * Header holders look up only flagText, and photo holders only thumbnail, selectIcon and
     * nameText. setData's branches match that split.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Fragment fragment;
        private int viewType;
        private OnItemClickListener listener;

        private ImageView thumbnail, selectIcon;
        private TextView nameText, flagText;

        private PhotoViewHolder(Fragment fragment, View itemView, int viewType) {
            super(itemView);
            this.fragment = fragment;
            this.viewType = viewType;
            if (viewType == 5) {
                flagText = itemView.findViewById(R.id.txt_flag);
            } else {
                thumbnail = itemView.findViewById(R.id.img);
                selectIcon = itemView.findViewById(R.id.img_select);
                nameText = itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            }
        }

        public void setData(MediaFile file) {
            AppLog.log("photo setData type:" + file.date + ", time:" + file.time + ", type:" + viewType + ", pos:" + getAdapterPosition());
            if(viewType == 5){
                if (file.isToday) {
                    flagText.setText(fragment.getString(R.string.today));
                } else {
                    flagText.setText(file.date);
                }
            }else {
                // nameText shows the time when there is one and is hidden otherwise, so a recycled
                // holder never shows the time of an earlier row.
                if (file.time != null) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                } else {
                    nameText.setVisibility(View.GONE);
                }
                // Only an in-memory bitmap is shown. With none, the default drawable replaces
                // whatever image a recycled holder last displayed.
                if (file.thumbnail != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    thumbnail.setImageDrawable(fragment.getResources().getDrawable(R.mipmap.ic_default_load_n));
                }
                // Visibility is set both ways on every bind, so a recycled holder never keeps an
                // earlier row's selection mark.
                if (file.selected) {
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal or before
                // a pending layout, and that value is passed to the listener as is.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
