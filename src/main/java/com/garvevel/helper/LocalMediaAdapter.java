/*
 * Swipe-menu RecyclerView adapter for MediaFile entries that uses each entry's flag as its view
 * type. Type 5 rows use item_remote_date_photo as date headers, type 3 uses item_parking_photo,
 * type 1 uses item_local_photo, and types 0 and 2 use item_local_video. MediaViewHolder looks up
 * only the views of the matching layout, so the two type switches must stay in step. Holders get
 * the fragment for strings, resources and the image loader, plus the click listener as it stood at
 * creation. bind fills a row from one MediaFile, preferring an in-memory thumbnail and otherwise
 * loading the file at its path with disk caching and a placeholder.
 */
package com.garvevel.helper;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.summitech.avdeo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import image.ImageLoader;
import cache.CacheStrategy;
import request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class LocalMediaAdapter extends SwipeMenuAdapter {
    /**
     * Held by reference; getItemViewType and bind index it directly, so changes to it need a
     * notify call before rows read them.
     */
    private ArrayList<MediaFile> files = null;
    private LayoutInflater inflater = null;
    private Fragment fragment;
    private OnItemClickListener listener;

    public LocalMediaAdapter(Fragment fragment, ArrayList<MediaFile> files) {
        this.fragment = fragment;
        this.files = files;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an entry with flag 5 gets view type 5 and so the header layout.
        return files.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {

        // Created once from the first parent's context and reused.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Any viewType other than 5, 3 or 1 falls through to the video layout.
        if (viewType == 5){
            return inflater.inflate(R.layout.item_remote_date_photo, parent, false);
        }else if (viewType == 3){
            return inflater.inflate(R.layout.item_parking_photo, parent, false);
        }else if(viewType == 1){
            return inflater.inflate(R.layout.item_local_photo, parent, false);
        } else{
            return inflater.inflate(R.layout.item_local_video, parent, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // Builds the holder on the view passed in, with the same viewType that chose its layout in
        // onCreateContentView.
        return createItemViewHolder(realContentView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds since createItemViewHolder only returns MediaViewHolder.
        bindItemViewHolder((MediaViewHolder) holder, position);
    }

    public MediaViewHolder createItemViewHolder(View view, int viewType) {
        MediaViewHolder holder = new MediaViewHolder(fragment, view, viewType);
        // Copied at creation, so a listener set later reaches only holders built after that.
        holder.listener = listener;
        return holder;
    }

    public void bindItemViewHolder(MediaViewHolder holder, int position) {
        holder.bind(files.get(position));
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private Fragment fragment;
        private ImageView thumbView;
        private ImageView lockView;
        private ImageView selectView;
        private RelativeLayout durationLayout;
        private TextView flagView;
        private TextView nameView;
        private TextView resolutionView;
        private TextView durationView;
        private TextView sizeView;
        /**
         * Caches loaded images on disk with the ALL strategy; bind adds the photo placeholder on
         * each load.
         */
        private RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(CacheStrategy.ALL)
                .build();
        private int viewType;
        OnItemClickListener listener;

        private MediaViewHolder(Fragment fragment, View itemView, int viewType) {
            super(itemView);
            this.fragment = fragment;
            this.viewType = viewType;

            // Views the layout lacks stay null; type 5 headers get no click listener, so tapping a
            // header reports nothing.
            if (viewType == 5){
                flagView = itemView.findViewById(R.id.txt_flag);
            } else if (viewType == 0 || viewType == 2){
                thumbView = itemView.findViewById(R.id.img);
                lockView = itemView.findViewById(R.id.img_lock);
                selectView = itemView.findViewById(R.id.img_select);
                durationLayout = itemView.findViewById(R.id.duration_layout);
                nameView = itemView.findViewById(R.id.name_txt);
                resolutionView = itemView.findViewById(R.id.resolution_txt);
                durationView = itemView.findViewById(R.id.duration_txt);
                sizeView = itemView.findViewById(R.id.size_txt);
                itemView.setOnClickListener(this);
            } else if (viewType == 1){
                thumbView = itemView.findViewById(R.id.img);
                selectView = itemView.findViewById(R.id.img_select);
                nameView = itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            } else if (viewType == 3){
                flagView = itemView.findViewById(R.id.txt_flag);
                thumbView = itemView.findViewById(R.id.img);
                selectView = itemView.findViewById(R.id.img_select);
                nameView = itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            }

        }

        public void bind(MediaFile localFile) {
            AppLog.log("LocalFile","viewType:" + viewType + " ,img_lock:" + (lockView != null));
            if (viewType == 5){
                // Headers show the today string for entries marked isToday and the raw date text
                // otherwise.
                if (localFile.isToday){
                    flagView.setText(fragment.getString(R.string.today));
                }else {
                    flagView.setText(localFile.date);
                }
            } else if (viewType == 0 || viewType == 2){
                // A thumbnail already in memory is wrapped in a BitmapDrawable with the fragment's
                // resources; otherwise the image loader decodes the file at path into thumbView.
                if (localFile.thumbnail != null){
                    thumbView.setImageDrawable(new BitmapDrawable(fragment.getResources(), localFile.thumbnail));
                }else {
                    File file = new File(localFile.path);
                    ImageLoader.with(fragment.getActivity())
                            .load(Uri.fromFile(file))
                            .apply(requestOptions.placeholder(R.mipmap.placeholder_photo))
                            .into(thumbView);
                }
                nameView.setText(localFile.time);

                AppLog.log("LocalFile","file.resolution:" + localFile.resolution);
                // These fields are written on every bind, so a recycled row does not keep the
                // previous file's text.
                if (localFile.resolution != null){
                    // Labels are chosen by substring, largest size first, and the first match
                    // wins: 1920x1080 gives 1080P and 1280x720 gives 720P. 720x480 also gives
                    // 720P, since 720 is tested before 480. Text that matches none keeps 1080P.
                    String res = "1080P";

                    if (localFile.resolution.contains("2160")){
                        res = "2160P";
                    }else if (localFile.resolution.contains("1440")){
                        res = "1440P";
                    }else if (localFile.resolution.contains("1080")){
                        res = "1080P";
                    }else if (localFile.resolution.contains("720")){
                        res = "720P";
                    }else if (localFile.resolution.contains("480")){
                        res = "480P";
                    }else if (localFile.resolution.contains("486")){
                        res = "486P";
                    }
                    resolutionView.setText(res);
                }

                if (localFile.format != null){
                    sizeView.setText(localFile.format);
                }

                AppLog.log("LocalFile","file.duration:" + localFile.duration);
                // A null duration hides the whole duration layout, text and all.
                if (localFile.duration != null){
                    durationView.setText(localFile.duration);
                    durationLayout.setVisibility(View.VISIBLE);
                }else {
                    durationLayout.setVisibility(View.GONE);
                }

                // The selection mark uses GONE, so unselected rows give up its space.
                if (localFile.selected){
                    selectView.setVisibility(View.VISIBLE);
                }else {
                    selectView.setVisibility(View.GONE);
                }
                AppLog.log("LocalFile","file.lock:" + localFile.locked);
                // findViewById returns null when the layout has no img_lock view, and this check
                // then skips the lock icon.
                if (lockView != null){
                    if (localFile.locked){
                        lockView.setVisibility(View.VISIBLE);
                    }else {
                        lockView.setVisibility(View.GONE);
                    }
                }
            }else if (viewType == 3){
                flagView.setText(localFile.date);
                // There are three cases: no path shows ic_no_image, a path without a thumbnail
                // loads the file, and a row with both uses the in-memory thumbnail.
                if (localFile.thumbnail == null || localFile.path == null){
                    if (localFile.path == null){
                        thumbView.setImageResource( R.mipmap.ic_no_image);
                    }else {
                        File file = new File(localFile.path);
                        ImageLoader.with(fragment.getActivity())
                                .load(Uri.fromFile(file))
                                .apply(requestOptions.placeholder(R.mipmap.placeholder_photo))
                                .into(thumbView);
                    }
                }else {
                    thumbView.setImageDrawable(new BitmapDrawable(fragment.getResources(), localFile.thumbnail));
                }

                // A type 3 row with no time hides nameView entirely.
                if (localFile.time != null){
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(localFile.time);
                }else {
                    nameView.setVisibility(View.GONE);
                }

                if (localFile.selected){
                    selectView.setVisibility(View.VISIBLE);
                }else {
                    selectView.setVisibility(View.GONE);
                }
            }else {
                // Type 1 rows land here; they hold only thumbView, selectView and nameView.
                if (localFile.thumbnail != null){
                    thumbView.setImageDrawable(new BitmapDrawable(fragment.getResources(), localFile.thumbnail));
                }else {
                    File file = new File(localFile.path);
                    ImageLoader.with(fragment.getActivity())
                            .load(Uri.fromFile(file))
                            .apply(requestOptions.placeholder(R.mipmap.placeholder_photo))
                            .into(thumbView);
                }

                // A null time hides the text a recycled row showed.
                if (localFile.time != null){
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(localFile.time);
                }else {
                    nameView.setVisibility(View.GONE);
                }

                if (localFile.selected){
                    selectView.setVisibility(View.VISIBLE);
                }else {
                    selectView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                // Reports the current adapter position, which can be NO_POSITION (-1) while the
                // row is being removed.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

}
