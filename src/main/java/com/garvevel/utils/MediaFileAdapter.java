/*
 * Fills a swipe-menu RecyclerView with MediaFile rows, where each row's flag doubles as its view
 * type. The flag picks the inflated layout, which widgets the holder looks up and how setData
 * fills them on each bind. getItemViewType reads the flag, and onCreateContentView inflates one of
 * four layouts. createItemViewHolder builds a holder for that type and hands it the current click
 * listener. Rows of types 0 to 3 report taps back as adapter positions, while date headers stay
 * inert.
 */
package com.garvevel.utils;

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

import com.garvevel.helper.OnItemClickListener;
import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.summitech.avdeo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import cache.CacheStrategy;
import image.ImageLoader;
import request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class MediaFileAdapter extends SwipeMenuAdapter {
    /**
     * The fragment supplies resources and strings, and its activity is the context for image
     * loading inside each holder.
     */
    private Fragment fragment;
    /**
     * Holds the caller's list itself, not a copy. A null list shows as empty, but view-type
     * lookups and binding index into it directly.
     */
    private ArrayList<MediaFile> files = null;
    /**
     * Created from the first parent's context and reused for every later row.
     */
    private LayoutInflater inflater = null;
    /**
     * Copied into each holder when the holder is created. Holders built before a later setListener
     * call keep the old value, so set it before the list lays out rows.
     */
    private OnItemClickListener listener;

    public MediaFileAdapter(Fragment fragment, ArrayList<MediaFile> files) {
        this.fragment = fragment;
        this.files = files;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so RecyclerView never asks for a view type or a binding
        // at any position.
        return files == null ? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The MediaFile flag is used directly as the view type; for example, a flag of 5 produces
        // a date-header row.
        return files.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // 5: date header, 3: parking photo, 1: local photo, anything else: video
        if (viewType == 5) {
            return inflater.inflate(R.layout.item_remote_date_photo, parent, false);
        }else if (viewType == 3) {
            return inflater.inflate(R.layout.item_parking_photo, parent, false);
        }else if (viewType == 1) {
            return inflater.inflate(R.layout.item_local_photo, parent, false);
        } else {
            // Types 0 and 2 land here, and so does any flag not listed above.
            return inflater.inflate(R.layout.item_local_video, parent, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // Builds the holder from the content view the base adapter passes in, keeping the same
        // view type.
        return createItemViewHolder(realContentView, viewType);
    }

    public MediaViewHolder createItemViewHolder(View itemView, int viewType) {
        MediaViewHolder holder = new MediaViewHolder(fragment, itemView, viewType);
        holder.listener = listener;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from
        // createItemViewHolder.
        bindItemViewHolder((MediaViewHolder) holder, position);
    }

    public void bindItemViewHolder(MediaViewHolder holder, int position) {
        holder.setData(files.get(position));
    }

    /**
     * Looks up only the widgets its view type needs, so fields that type does not use stay null.
     * setData reads only the fields its branch's constructor case looked up.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Fragment fragment;
        private int viewType;
        private OnItemClickListener listener;

        private ImageView thumbnail, selectIcon, lockIcon;
        private TextView nameText, flagText;
        private TextView resolutionText, durationText, sizeText;

        private RelativeLayout durationLayout;

        /**
         * Types 1 and 3 share the photo widgets, and 3 adds a date label. Types 0 and 2 look up
         * the same video widgets, including lock, duration and resolution views. Headers (5) and
         * unlisted types get no click listener.
         */
        private MediaViewHolder(Fragment fragment, View itemView, int viewType) {
            super(itemView);
            this.fragment = fragment;
            this.viewType = viewType;
            if (viewType == 5) {
                flagText = itemView.findViewById(R.id.txt_flag);
            }else if (viewType == 1) {
                thumbnail = itemView.findViewById(R.id.img);
                selectIcon = itemView.findViewById(R.id.img_select);
                nameText = itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            }else if (viewType == 3) {
                flagText = itemView.findViewById(R.id.txt_flag);
                thumbnail = itemView.findViewById(R.id.img);
                selectIcon = itemView.findViewById(R.id.img_select);
                nameText = itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            } else if (viewType == 0) {
                thumbnail = itemView.findViewById(R.id.img);
                lockIcon = itemView.findViewById(R.id.img_lock);
                selectIcon = itemView.findViewById(R.id.img_select);

                durationLayout = itemView.findViewById(R.id.duration_layout);
                nameText = itemView.findViewById(R.id.name_txt);
                resolutionText = itemView.findViewById(R.id.resolution_txt);
                durationText = itemView.findViewById(R.id.duration_txt);
                sizeText = itemView.findViewById(R.id.size_txt);
                itemView.setOnClickListener(this);
            }else if (viewType == 2) {
                thumbnail = itemView.findViewById(R.id.img);
                lockIcon = itemView.findViewById(R.id.img_lock);
                selectIcon = itemView.findViewById(R.id.img_select);

                durationLayout = itemView.findViewById(R.id.duration_layout);
                nameText = itemView.findViewById(R.id.name_txt);
                resolutionText = itemView.findViewById(R.id.resolution_txt);
                durationText = itemView.findViewById(R.id.duration_txt);
                sizeText = itemView.findViewById(R.id.size_txt);
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Dispatches on the view type fixed at creation, mirroring the constructor's branches, so
         * each branch uses widgets that its type looked up.
         */
        public void setData(MediaFile file) {
            if(viewType == 5){
                // Headers for the current day show the localized "today" string instead of the raw
                // date.
                if (file.isToday) {
                    flagText.setText(fragment.getString(R.string.today));
                } else {
                    flagText.setText(file.date);
                }
            }else if (viewType == 0 || viewType == 2) {
                File imageFile;
                // A preloaded bitmap is used directly. Otherwise the image is read from disk
                // through ImageLoader, with a placeholder shown until it arrives.
                if (file.thumbnail != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    // Recordings ending in .TS are shown through a sibling still image: for
                    // /x/clip.TS the thumbnail is read from /x/clip.JPG. replace swaps every ".TS"
                    // in the path, not only the extension.
                    if (file.path.contains(".TS")) {
                        imageFile = new File(file.path.replace(".TS", ".JPG"));
                    } else {
                        imageFile = new File(file.path);
                    }
                    ImageLoader.with(fragment.getActivity()).load(Uri.fromFile(imageFile)).apply(requestOptions.placeholder(R.mipmap.placeholder_photo)).into(thumbnail);
                }
                nameText.setText(file.time);
                AppLog.log("LocalFile", "file.resolution:" + file.resolution);
                // The resolution, size and duration texts are written on every bind, so a recycled
                // holder does not keep the previous row's values.
                if (file.resolution != null) {
                    String format;
                    // The first matching substring in this order wins. "2560x1440" gives 1440P and
                    // "1920x1080" gives 1080P, and a string containing none of these numbers is
                    // labelled 1080P.
                    if (file.resolution.contains("2160")) {
                        format = "2160P";
                    } else if (file.resolution.contains("1440")) {
                        format = "1440P";
                    } else if (file.resolution.contains("1080")) {
                        format = "1080P";
                    } else if (file.resolution.contains("720")) {
                        format = "720P";
                    } else if (file.resolution.contains("480")) {
                        format = "480P";
                    } else if (file.resolution.contains("486")) {
                        format = "486P";
                    } else {
                        format = "1080P";
                    }
                    resolutionText.setText(format);
                }
                // sizeText is written only when format is non-null.
                if (file.format != null) sizeText.setText(file.format);

                AppLog.log("LocalFile", "file.duration:" + file.duration);
                // Without a duration the whole duration block is hidden, rather than leaving an
                // empty label.
                if (file.duration != null) {
                    durationText.setText(file.duration);
                    durationLayout.setVisibility(View.VISIBLE);
                } else {
                    durationLayout.setVisibility(View.GONE);
                }
                if (file.selected) {
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.GONE);
                }

                // The lock icon is checked for null before use, because findViewById returns null
                // when the inflated layout has no img_lock view.
                if(lockIcon != null) {
                    if (file.locked) {
                        lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        lockIcon.setVisibility(View.GONE);
                    }
                }
            }else if (viewType == 3) {
                // Parking rows show the bitmap only when a path exists as well. With no path they
                // show the no-image icon, even if a bitmap is present, because there is no file
                // behind the row.
                flagText.setText(file.date);
                if (file.thumbnail != null && file.path != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    if (file.path == null) {
                        thumbnail.setImageResource(R.mipmap.ic_no_image);
                    } else {
                        File imageFile = new File(file.path);
                        ImageLoader.with(fragment.getActivity()).load(Uri.fromFile(imageFile)).apply(requestOptions.placeholder(R.mipmap.placeholder_photo)).into(thumbnail);
                    }
                }

                if (file.time != null) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                } else {
                    nameText.setVisibility(View.GONE);
                }
                if (file.selected) {
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.GONE);
                }
            }else {
                // Covers type 1 and any type not handled above, and relies on thumbnail, nameText
                // and selectIcon having been looked up, which the constructor does for type 1.
                File imageFile;
                if(file.thumbnail != null){
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                }else{
                    // Unlike the video branch, the path is loaded as is, with no .TS substitution.
                    imageFile = new File(file.path);
                    ImageLoader.with(fragment.getActivity()).load(Uri.fromFile(imageFile)).apply(requestOptions.placeholder(R.mipmap.placeholder_photo)).into(thumbnail);
                }
                if(file.time != null){
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                }else{
                    nameText.setVisibility(View.GONE);
                }

                if(file.selected){
                    selectIcon.setVisibility(View.VISIBLE);
                }else{
                    selectIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is being
                // removed or the data changed before the next layout, and the listener receives
                // that value unchanged.
                listener.onItemClick(getAdapterPosition());
            }
        }

        /**
         * Built once per holder as a field initializer, so it runs before the constructor body and
         * is ready by the first setData. Every load in this holder uses CacheStrategy.ALL for disk
         * caching.
         */
        private RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(CacheStrategy.ALL).build();
    }
}
