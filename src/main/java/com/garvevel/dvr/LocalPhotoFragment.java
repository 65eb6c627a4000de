/*
 * Shows local photos in a three-column grid where rows flagged 5 act as full-width headers. The
 * list handed to the constructor is shared with the caller and changed here, with the adapter
 * notified after each change so the grid and the list stay aligned. A tap toggles selection when
 * the hosting LocalActivity is in edit mode, and otherwise opens the photo detail screen. When
 * that screen reports a deletion, the matching entry is removed, along with a header left with no
 * photos under it.
 */
package com.garvevel.dvr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevel.helper.LocalMediaAdapter;
import com.garvevel.helper.OnItemClickListener;
import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.summitech.avdeo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LocalPhotoFragment extends Fragment {
    private final int mode = 0;
    private final int spanCount = 3;
    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private LocalMediaAdapter adapter;
    private ArrayList<MediaFile> mediaFiles = null;
    /**
     * Read from the fragment arguments and forwarded to the detail screen.
     */
    private boolean connected;

    /**
     * Keeps the caller's list by reference, so removals made here are also seen by whoever built
     * the fragment.
     */
    public LocalPhotoFragment(ArrayList<MediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The creator must have set arguments, or this call fails before the view is built.
        connected = getArguments().getBoolean("isConnected");
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        emptyLayout = view.findViewById(R.id.layout_none);
        TextView textView = view.findViewById(R.id.txt_none);
        textView.setText(getString(R.string.none_photo));
        ImageView imageView = view.findViewById(R.id.img_none);
        imageView.setImageResource(R.mipmap.ic_no_image);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span is read straight from the list, so the list must not shrink without the
                // matching notifyItemRemoved.
                int type = mediaFiles.get(position).flag;
                // Flag 5 marks a header row spanning the full width
                if (type == 5) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new LocalMediaAdapter(this, mediaFiles);
        adapter.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        return view;
    }


    private OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            MediaFile f = mediaFiles.get(position);
            // The cast ties this fragment to LocalActivity as its host, and its editMode flag
            // picks what a tap does.
            LocalActivity activity = (LocalActivity) getActivity();
            if (activity.editMode) {
                f.selected = !f.selected;
                refreshItem(position);
                activity.refreshSelectAllText();
            } else {
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isLocal", true);
                b.putBoolean("isConnected",connected);
                b.putInt("curPos", position);
                intent.putExtras(b);
                // Request code 0; the answer comes back to this fragment's onActivityResult.
                startActivityForResult(intent, 0);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.info("LocalPhotoFragment onActivityResult");
        // Only RESULT_OK is acted on, and the "deleteItem" extra names the path of the photo to
        // drop.
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("deleteItem");
            for (int i = 0; i < mediaFiles.size(); i++) {
                String p = mediaFiles.get(i).path;
                if (p == null) continue;
                if (p.equals(path)) {
                    // The list is changed before removeItem so the adapter and the empty-view
                    // check both see the new size.
                    mediaFiles.remove(i);
                    removeItem(i);
                    // Checks whether the entry before the removed one is now a header with nothing
                    // under it. Example: in [H,A,H,C], deleting C leaves [H,A,H]; pre is 2, the
                    // last index, and a header, so it goes too. Deleting A instead leaves [H,H,C];
                    // index 0 and index 1 are both headers, so the first header is removed.
                    int pre = i - 1;
                    if (pre == mediaFiles.size() - 1) {
                        if (mediaFiles.get(pre).flag == 5) {
                            mediaFiles.remove(pre);
                            removeItem(pre);
                        }
                    } else if ((mediaFiles.get(pre)).flag == 5) {
                        if ((mediaFiles.get(pre + 1)).flag == 5) {
                            mediaFiles.remove(pre);
                            removeItem(pre);
                        }
                    }
                    // Stops after the first match, so at most one photo is removed per result.
                    break;
                }
            }
        }
    }

    /**
     * Rebinds every item and shows the empty placeholder when the list is empty. emptyLayout is
     * set in onCreateView, so this must be called after the view exists.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (mediaFiles.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Tells the adapter that one row left at position. The caller must already have removed it
     * from the list, since the empty check reads the list size.
     */
    public void removeItem(int position) {
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
        if (mediaFiles.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
