/*
 * Shows the camera's photo list in a three-column grid and handles taps and requests for more
 * entries. The list object is the one passed to the constructor and is shared with the host
 * RemoteActivity, which changes it and then calls refreshList, refreshItem or removeItem to update
 * the adapter. Taps read the host's editMode. Scrolling to the end reads the host's requesting and
 * photoLoadComplete flags, sets requesting and calls requestPhotoList. Photos open only from local
 * copies; a missing copy leads to a download prompt.
 */
package com.garvevel.dvr;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.StoragePaths;
import com.garvevel.helper.OnItemClickListener;
import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.garvevel.utils.PhotoAdapter;
import com.summitech.avdeo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import dialog.ButtonDialog;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RemotePhotoFragment extends Fragment {

	private SwipeMenuRecyclerView recyclerView;
	private RelativeLayout emptyLayout;
	/**
	 * Held by reference and never copied; every access indexes it directly, so it must be non-null
	 * once the view exists.
	 */
	private ArrayList<MediaFile> mediaFiles = null;
	private boolean loading = false;
	/**
	 * Last visible adapter position, updated on each scroll and read when scrolling stops.
	 */
	private int lastVisibleItem = 0;
	private PhotoAdapter adapter;
	private GridLayoutManager layoutManager;

	public RemotePhotoFragment(ArrayList<MediaFile> mFiles) {

		mediaFiles = mFiles;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_remote_photo, container, false);

		recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);

		emptyLayout = rootView.findViewById(R.id.layout_none);
		((TextView) rootView.findViewById(R.id.txt_none)).setText(getString(R.string.none_photo));
		((ImageView) rootView.findViewById(R.id.img_none)).setImageResource(R.mipmap.ic_no_image);

		// Three columns; an entry whose flag is 5 spans all three, and any other entry takes one
		// cell.
		layoutManager = new GridLayoutManager(getActivity(), 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {

				// items with flag 5 take the full row
				if (mediaFiles.get(position).flag == 5) {
					return 3;
				}
				return 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		// The adapter shares the same list, so changes made by the host appear after a notify
		// call.
		adapter = new PhotoAdapter(this, mediaFiles);
		adapter.setListener(itemClickListener);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		loading = false;

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		AppLog.debug("RemotePhotoFragment onActivityResult");
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(int position) {

			AppLog.debug("mOnItemClickListener position:" + position);

			final MediaFile mediaFile = mediaFiles.get(position);

			// The host must be a RemoteActivity, since its fields and methods are used directly.
			RemoteActivity activity = (RemoteActivity) getActivity();

			// In edit mode a tap only toggles selection, redraws that cell and lets the host
			// update its select-all text.
			if (activity.editMode) {
				mediaFile.selected = !mediaFile.selected;
				refreshItem(position);
				activity.refreshSelectAllText();
			} else {
				// The local copy is looked up by file name in the local photo directory; whether
				// it exists decides between download and view.
				File file = new File(StoragePaths.localPhotoDir, mediaFile.name);

				if (!file.exists()) {
					if (!activity.isFinishing()) {
						ButtonDialog d = new ButtonDialog(getActivity(), null,
								getString(R.string.download_photo_confirm), getString(R.string.cancel),
								getString(R.string.ok));
						d.setMultiListener(new ButtonDialog.ButtonClickListener() {

							@Override
							public void onRightClick(DialogInterface dialog) {

								((RemoteActivity) getActivity()).downloadFile(mediaFile);
							}

							@Override
							public void onLeftClick(DialogInterface dialog) {

							}
						});
						d.show();
					}
				} else {
					// Started from the host activity with request code 1, so the result reaches
					// the host's onActivityResult rather than this fragment's.
					Bundle bundle = new Bundle();
					bundle.putBoolean("isLocal", false);
					bundle.putInt("pos", position);
					bundle.putString("date", mediaFile.date);
					bundle.putString("time", mediaFile.time);
					bundle.putString("path", file.getAbsolutePath());

					Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
					intent.putExtras(bundle);
					getActivity().startActivityForResult(intent, 1);
				}
			}
		}
	};

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			// Is -1 when no item is visible, which the load-more check treats like reaching the
			// last item.
			lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			AppLog.debug("===Photo onScrolled lastVisibleItem:" + lastVisibleItem + ", dx:" + dx + ", dy:" + dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

			AppLog.debug("===Photo onScrollStateChanged newState:" + newState);

			// requesting is set here before the request and blocks further requests while it stays
			// true; this class never clears it.
			RemoteActivity activity = (RemoteActivity) getActivity();
			if (activity.requesting)
				return;

			AppLog.debug("===Photo onScrollStateChanged lastVisibleItem:" + lastVisibleItem + ", size:" + mediaFiles.size());

			// Asks for more only when scrolling has stopped at the end and the host reports
			// photoLoadComplete. Example: with 30 entries, item 29 last visible and an idle state,
			// requestPhotoList is called.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem == -1
					|| lastVisibleItem == (mediaFiles.size() - 1)) && activity.photoLoadComplete) {

				activity.requesting = true;
				AppLog.debug("Photo onScrollStateChanged load more");
				Toast.makeText(getActivity(), getString(R.string.load_more), Toast.LENGTH_SHORT).show();
				activity.requestPhotoList();
			}
		}
	};

	/**
	 * emptyLayout is assigned in onCreateView, so this must run after the view exists; the adapter
	 * check alone does not cover that.
	 */
	public void refreshList() {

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
	 * Only notifies the adapter; the host must already have removed the entry at position from the
	 * shared list.
	 */
	public void removeItem(int position) {

		if (adapter != null) {
			adapter.notifyItemRemoved(position);
		}
	}

}
