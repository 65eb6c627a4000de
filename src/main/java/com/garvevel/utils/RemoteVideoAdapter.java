/*
 * Shows a MediaFile list as a swipe-menu RecyclerView of videos along a date timeline, where a
 * flag of 5 makes a header row and any other flag a video row. Video rows show a thumbnail, lock
 * state, selection flag, time, name and format. They forward taps to a SelectionListener: a tap on
 * the lock icon becomes a lock click, and a tap elsewhere becomes a selection, both by adapter
 * position. The listener is copied into each holder at creation, so it needs to be set before rows
 * are built.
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

import com.garvevel.helper.SelectionListener;
import com.garvevel.model.MediaFile;
import com.summitech.avdeo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

public class RemoteVideoAdapter extends SwipeMenuAdapter {
    private Fragment fragment;
    private ArrayList<MediaFile> files = null;
    private LayoutInflater inflater = null;
    /**
     * Copied into each holder in createItemViewHolder, and later changes do not reach holders that
     * already exist.
     */
    private SelectionListener listener;

    public RemoteVideoAdapter(Fragment fragment, ArrayList<MediaFile> files) {
        this.fragment = fragment;
        this.files = files;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The flag is the view type: 5 is a header and every other value is a video row.
        return files.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // 5: date header, anything else: video
        if (viewType == 5) {
            // Headers use their own timeline layout, which contains the top_axis view read in the
            // holder.
            return inflater.inflate(R.layout.item_remote_date_video, parent, false);
        } else {
            return inflater.inflate(R.layout.item_remote_video, parent, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return createItemViewHolder(realContentView, viewType);
    }

    public RemoteVideoViewHolder createItemViewHolder(View itemView, int viewType) {
        RemoteVideoViewHolder holder = new RemoteVideoViewHolder(fragment, itemView, viewType);
        holder.listener = listener;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((RemoteVideoViewHolder) holder, position);
    }

    public void bindItemViewHolder(RemoteVideoViewHolder holder, int position) {
        // The adapter position doubles as the list index, so headers and videos share one flat
        // list.
        MediaFile file = files.get(position);
        holder.setData(file);
    }

    /**
     * Header holders look up only the axis and the date label, and video holders only the
     * thumbnail, flag, lock and text views. setData branches the same way.
     */
    static class RemoteVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Fragment fragment;
        private int viewType;
        private SelectionListener listener;
        private TextView flagText, nameText, timeText, sizeText;
        private ImageView flagIcon, lockIcon, thumbnail;
        private View topAxis;

        /**
         * The lock icon and the whole row share this holder as click listener, and onClick tells
         * them apart by view id. Header rows get no listener.
         */
        private RemoteVideoViewHolder(Fragment fragment, View itemView, int viewType) {
            super(itemView);
            this.fragment = fragment;
            this.viewType = viewType;
            if (viewType == 5) {
                topAxis = itemView.findViewById(R.id.top_axis);
                flagText = itemView.findViewById(R.id.txt_flag);
            } else {
                thumbnail = itemView.findViewById(R.id.img);
                flagIcon = itemView.findViewById(R.id.img_flag);
                lockIcon = itemView.findViewById(R.id.img_lock);
                lockIcon.setOnClickListener(this);
                timeText = itemView.findViewById(R.id.txt_time);
                nameText = itemView.findViewById(R.id.txt_name);
                sizeText = itemView.findViewById(R.id.txt_size);
                itemView.setOnClickListener(this);
            }
        }

        public void setData(MediaFile file) {
            if (viewType == 5) {
                if (file.isToday) {
                    flagText.setText(fragment.getString(R.string.today));
                } else {
                    flagText.setText(file.date);
                }

                // The header at position 0 hides the axis segment above it, so the timeline starts
                // at the first header, while later headers show it to join the previous section.
                // The position is read at bind time, so a header that moves to the top changes
                // only when rebound.
                if (getAdapterPosition() == 0) {
                    topAxis.setVisibility(View.INVISIBLE);
                } else {
                    topAxis.setVisibility(View.VISIBLE);
                }
            } else {
                // The thumbnail goes into the view's background rather than its image, with a
                // default drawable when no bitmap is loaded.
                if (file.thumbnail != null) {
                    thumbnail.setBackground(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    thumbnail.setBackground(fragment.getResources().getDrawable(R.mipmap.ic_default_load_n));
                }
                // A GONE lock icon receives no touches, so lock clicks come only from rows whose
                // file is locked.
                if (file.locked) {
                    lockIcon.setVisibility(View.VISIBLE);
                } else {
                    lockIcon.setVisibility(View.GONE);
                }
                // Both states set a background, so a recycled holder never keeps the previous
                // row's flag.
                if (file.selected) {
                    flagIcon.setBackgroundResource(R.mipmap.flag_selected);
                } else {
                    flagIcon.setBackgroundResource(R.mipmap.flag_normal);
                }
                // These texts are set on every bind. A null value shows as empty, which clears a
                // recycled holder's old text.
                timeText.setText(file.time);
                nameText.setText(file.name);
                sizeText.setText(file.format);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap on the lock icon is reported as a lock click; any other tap on the row selects
            // it. Both pass the adapter position, which may be -1.
            if (v.getId() != R.id.img_lock) {
                if(listener != null){
                    listener.onItemSelected(getAdapterPosition());
                }
            }else{
                if(listener != null){
                    listener.onLockClick(getAdapterPosition());
                }
            }

        }
    }
}
