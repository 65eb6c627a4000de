/*
 * Shows local videos in a two-column grid, with rows flagged 5 spanning the full width as headers,
 * over a list shared by reference with the caller. In edit mode a tap toggles the item's selection
 * and updates the host's select-all text. Otherwise it starts the playback screen with the video's
 * details and its position. A result code of 2 from that screen means the video at the returned
 * position was deleted, and it is removed along with any header left empty.
 */
package com.garvevel.dvr;

import android.annotation.SuppressLint;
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

import com.garvevel.helper.OnItemClickListener;
import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.garvevel.utils.MediaFileAdapter;
import com.summitech.avdeo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LocalVideoFragment extends Fragment {
    private final int mode = 0;
    /**
     * Two columns for videos; a header takes both.
     */
    private final int spanCount = 2;
    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private MediaFileAdapter adapter;
    private ArrayList<MediaFile> mediaFiles = null;
    private boolean connected;


    public LocalVideoFragment(ArrayList<MediaFile> mediaFiles) {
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
        textView.setText(getString(R.string.none_video));
        ImageView imageView = view.findViewById(R.id.img_none);
        imageView.setImageResource(R.mipmap.ic_no_video);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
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
        adapter = new MediaFileAdapter(this, mediaFiles);
        adapter.setListener(clickListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The host must be LocalActivity, and its editMode picks selection versus playback.
            LocalActivity activity = (LocalActivity) getActivity();
            if (activity.editMode) {
                MediaFile vf = mediaFiles.get(position);
                vf.selected = !vf.selected;
                refreshItem(position);
                activity.refreshSelectAllText();
            } else {
                MediaFile m = mediaFiles.get(position);
                AppLog.debug("file resolution = " + m.resolution + "--file size = " + m.size);
                Bundle b = new Bundle();
                // The playback screen gets the path, the name, the resolution, the format under
                // the size key, the date and time joined by two spaces, mode 1 and the list
                // position, which it sends back on deletion.
                b.putString("path", m.path);
                b.putString("name", m.name);
                b.putString("resolution", m.resolution);
                b.putString("size", m.format);
                b.putString("videoTime",m.date+"  "+m.time);
                b.putInt("mode", 1);
                b.putInt("pos", position);
                b.putBoolean("isConnected",connected);
                AppLog.info("Local Video path:"+m.path);
                AppLog.info("Local Video=====:"+m.toString());
                Intent intent = new Intent(getActivity(), IjkPlaybackActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 0);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Deletion is signalled by resultCode 2 rather than RESULT_OK, and only for request 0. The
        // position is used as sent back, defaulting to 0, so it must still match the list.
        if (requestCode == 0 && resultCode == 2) {
            AppLog.info("there is one video file have been deleted, now refresh view!");
            int pos = data.getIntExtra("pos", 0);
            mediaFiles.remove(pos);
            removeItem(pos);
            // Example: [H,A,H,B] with B deleted at 3 leaves [H,A,H]; pre is 2, the last index, and
            // a header, so it goes, leaving [H,A]. Deleting A at 1 from [H,A,H,B] leaves [H,H,B];
            // index 0 and index 1 are both headers, so the first is removed.
            int pre = pos - 1;
            if (mediaFiles.size() - 1 == pre) {
                if (mediaFiles.get(pre).flag == 5) {
                    mediaFiles.remove(pre);
                    removeItem(pre);
                }
            } else if (mediaFiles.get(pre).flag == 5) {
                if ((mediaFiles.get(pre + 1)).flag == 5) {
                    mediaFiles.remove(pre);
                    removeItem(pre);
                }
            }
        }
        AppLog.info("LocalVideoFragment onActivityResult requestcode == " + requestCode + "--resultcode ==" + resultCode);
    }

    /**
     * Rebinds every item and toggles the empty placeholder. It needs onCreateView to have run,
     * since emptyLayout is set there.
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
     * The caller must remove the entry from the list first, because both the adapter and the empty
     * check rely on the list's new size.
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
