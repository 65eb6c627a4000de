/*
 * Lists the camera's videos in a swipe-capable list, opens a player for a tapped row, and asks the
 * host RemoteActivity for the next page when scrolling stops at the end. The MediaFile list
 * arrives through the constructor and the same object is handed to the adapter, so whoever changes
 * it must then call refreshList, refreshItem or removeItem. A tap goes through itemClickListener
 * to openPlayer, which starts IjkPlaybackActivity with the row's position in the bundle.
 * onActivityResult reads that position back to write lock changes into the same list. The busy and
 * launching flags keep one tap from opening the player more than once.
 */
package com.garvevel.dvr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.callback.ResponseListenerAdapter;
import com.garvevel.cckit.StoragePaths;
import com.garvevel.helper.SelectionListener;
import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.garvevel.utils.RemoteVideoAdapter;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import dialog.ButtonDialog;
import dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class RemoteVideoFragment extends Fragment
{
    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout noVideoLayout;
    private LinearLayoutManager layoutManager;
    private RemoteVideoAdapter adapter;
    /**
     * Same list object the adapter draws from, so a row position in the adapter, in the player
     * result and in responseCallback's what value all index into it.
     */
    private ArrayList<MediaFile> files = null;
    private ProgressDialog loadingDialog;
    private int lastVisibleItem = 0;
    /**
     * Read from the arguments in onCreateView and only forwarded to the player in openPlayer.
     */
    private boolean connected;
    /**
     * Set when the player activity is started and cleared in onActivityResult, so further taps
     * cannot start a second player until the first one returns.
     */
    private boolean launching = false;
    /**
     * Set by a tap outside edit mode and cleared by openPlayer or by whichever response or dialog
     * button ends the attempt; taps arriving in between are ignored.
     */
    private boolean busy = false;

    public RemoteVideoFragment(ArrayList<MediaFile> files)
    {
        this.files = files;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance is not rebuilt on a configuration change, so the list given to the
        // constructor and the flags survive rotation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The arguments bundle must be set before the view is built; its isConnected flag ends up
        // in the player's bundle.
        connected = getArguments().getBoolean("isConnected");
        View view = inflater.inflate(R.layout.fragment_remote, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        noVideoLayout = view.findViewById(R.id.layout_none);
        ((TextView) view.findViewById(R.id.txt_none)).setText(getString(R.string.none_video));
        ((ImageView) view.findViewById(R.id.img_none)).setImageResource(R.mipmap.ic_no_video);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the shared files list, so adapter positions equal positions in
        // files.
        adapter = new RemoteVideoAdapter(this, files);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log("RemoteVideoFragment onActivityResult");
        // Cleared for every result code, so the next tap can open the player even when the user
        // simply backed out of it.
        launching = false;
        // RESULT_OK: the player reports that the file was locked and moved to a new folder and
        // path.
        if (resultCode == Activity.RESULT_OK)
        {
            // pos is the value openPlayer put in the bundle and the player hands back; it picks
            // the same MediaFile in files, falling back to row 0 when the extra is absent.
            int pos = data.getIntExtra("pos", 0);
            String fPath = data.getStringExtra("fPath");
            String path = data.getStringExtra("path");
            AppLog.log("RemoteVideoFragment onActivityResult pos:" + pos);
            MediaFile file = files.get(pos);
            file.locked = true;
            file.folderPath = fPath;
            file.path = path;
            refreshItem(pos);
        }
    }

    /**
     * Redraws every row and shows the empty layout when files has no entries; onCreateView must
     * have run first, because noVideoLayout is used without a null check.
     */
    public void refreshList()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        if (files.size() == 0)
        {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws one row; before the view exists the adapter is null and nothing happens.
     */
    public void refreshItem(int pos)
    {
        if (adapter != null)
        {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Only notifies the adapter: RecyclerView expects the entry to be gone from files already, so
     * the caller removes it before calling this.
     */
    public void removeItem(int pos)
    {
        if (adapter != null)
        {
            adapter.notifyItemRemoved(pos);
        }
    }

    private SelectionListener itemClickListener = new SelectionListener()
    {
        @Override
        public void onItemSelected(int pos)
        {
            AppLog.log("mOnItemClickListener onItemClick position:" + pos);
            // The host must be a RemoteActivity; its editMode decides whether a tap selects the
            // row or plays it.
            RemoteActivity activity = (RemoteActivity) getActivity();
            MediaFile file = files.get(pos);
            if (activity.editMode)
            {
                // In edit mode a tap flips the row's selection, then the activity updates its
                // select-all label to match the new state.
                file.selected = !file.selected;
                refreshItem(pos);
                activity.refreshSelectAllText();
            }
            else
            {
                // busy blocks a second tap while the first is handled; openPlayer clears it at
                // once and from then on launching does the guarding.
                if (!busy)
                {
                    busy = true;
                    openPlayer(file, pos);
                }
            }
        }

        @Override
        public void onLockClick(int pos)
        {
            AppLog.log("mOnItemClickListener onLockClick position:" + pos);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Kept for onScrollStateChanged, which only receives the new state and needs to know
            // whether the last row is on screen.
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            AppLog.log("===Video onScrolled lastVisibleItem:" + lastVisibleItem + ", dx:" + dx + ", dy:" + dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            AppLog.log("===Video onScrollStateChanged newState:" + newState);
            RemoteActivity activity = (RemoteActivity) getActivity();
            // The activity already has a page request in flight, so no second one is started.
            if (activity.requesting)
            {
                return;
            }
            AppLog.log("===Video onScrollStateChanged lastVisibleItem:" + lastVisibleItem + ", " +
                    "size:" + files.size());
            // Request the next page once scrolling stops at the end of the list
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && (lastVisibleItem == -1 || lastVisibleItem == files.size() - 1)
                    && activity.videoLoadComplete)
            {
                // Example: with 20 files, stopping with row 19 visible (or with no visible row,
                // -1) while the activity reports videoLoadComplete sets requesting before asking
                // for the page, so scroll events during the request do nothing.
                activity.requesting = true;
                AppLog.log("Video onScrollStateChanged load more");
                Toast.makeText(getActivity(), getString(R.string.load_more), Toast.LENGTH_SHORT)
                        .show();
                activity.requestVideoList();
            }
        }
    };

    /**
     * The what value of a reply is a row position in files. When the reply text contains 1440 and
     * no file of that name exists yet in the local video folder, the user is offered a download
     * instead of playback. If it is already downloaded, only a notice is shown; other replies open
     * the player.
     */
    @SuppressWarnings("deprecation")
    private ResponseListenerAdapter<String> responseCallback = new ResponseListenerAdapter<String>()
    {
        @Override
        public void onSucceed(int what, Response<String> response)
        {
            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}"
                    , responseCode, response.getNetworkMillis());
            AppLog.log("Remote onSucceed what:" + what + ", responseCode:" + responseCode +
                    ", headResult:" + headResult + ", result:\n" + result);

            MediaFile file = null;
            // A what outside the list leaves file null, so neither a dialog nor the player is
            // opened.
            if (what < files.size())
            {
                file = files.get(what);
            }
            if (result != null && result.contains("1440") && file != null)
            {
                // Looks for a local copy by name only, in StoragePaths.localVideoDir.
                if (!new File(StoragePaths.localVideoDir, file.name).exists())
                {
                    ButtonDialog dialog = new ButtonDialog(getActivity(), null, getString(R.string
                            .video_too_big_not_support_1440p), getActivity().getString(R.string.cancel)
                            , getActivity().getString(R.string.ok));
                    final MediaFile finalFile = file;
                    dialog.setMultiListener(new ButtonDialog.ButtonClickListener()
                    {
                        @Override
                        public void onLeftClick(DialogInterface dialog)
                        {
                            // Either button clears busy so rows can be tapped again.
                            busy = false;
                        }

                        @Override
                        public void onRightClick(DialogInterface dialog)
                        {
                            busy = false;
                            RemoteActivity activity = (RemoteActivity) getActivity();
                            // The right button hands the file to the activity's download instead
                            // of playing it.
                            activity.downloadFile(finalFile);
                        }
                    });
                    dialog.show();
                }
                else
                {
                    ButtonDialog dialog = new ButtonDialog(getActivity(), getString(R.string
                            .video_already_download_1440p));
                    dialog.show();
                    busy = false;
                }
            }
            else
            {
                if (file != null)
                {
                    openPlayer(file, what);
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response)
        {
            // A failed request plays nothing but still frees taps.
            busy = false;
        }

        @Override
        public void onFinish(int what)
        {
            // Dismisses only while the activity is not finishing and the dialog is actually
            // showing.
            if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog
                    .isShowing())
            {
                loadingDialog.dismiss();
            }
        }
    };

    private void openPlayer(MediaFile file, int pos)
    {
        // busy is cleared before the launching check, so a tap refused here still leaves taps open
        // once the player returns.
        busy = false;
        if (!launching)
        {
            launching = true;
            // Play the low-resolution stream instead of the high-resolution one
            String path = file.path;
            // Example: a path ending CLIP0001HI.MOV becomes CLIP0001LO.MOV; paths without HI.MOV
            // are passed unchanged.
            if (path.contains("HI.MOV"))
            {
                path = path.replace("HI.MOV", "LO.MOV");
            }

            Bundle bundle = new Bundle();
            bundle.putString("fPath", file.folderPath);
            bundle.putString("path", path);
            bundle.putString("videoTime", file.date + "  " + file.time);
            bundle.putString("size", file.format);
            bundle.putBoolean("lock", file.locked);
            // Returned by the player in onActivityResult to find this row again.
            bundle.putInt("pos", pos);
            bundle.putInt("mode", 0);
            bundle.putBoolean("isConnected", connected);

            // Logs the stored path, not the possibly rewritten one sent to the player.
            AppLog.log("Remote Video path:" + file.path);

            Intent intent = new Intent(getActivity(), IjkPlaybackActivity.class);
            intent.putExtras(bundle);
            // Request code 0; the reply lands in onActivityResult above.
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.trans_in_right, R.anim.trans_out_left);
        }
    }
}
