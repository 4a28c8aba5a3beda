/*
 * Shows the device's local videos in a pull-to-refresh list, backed by an asynchronous query on
 * the media provider that is sorted by modification time, newest first. `showCursor` swaps in a
 * result and switches between the list and an empty-state layout. A pull gesture or the refresh
 * button requests a media scan. A scan-end broadcast receiver and a content observer on the
 * provider URI are registered in `onCreateView` and unregistered in `onDestroy`. A tap plays the
 * whole list starting at the tapped video; a long press opens a play/remove menu handled by
 * `ItemMenuListener`.
 */
package com.velvilix.videomaster.fragment;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvilix.sdk.Analytics;
import com.velvilix.service.MediaProvider;
import com.velvilix.service.MediaScanRequests;
import com.velvilix.uibase.BaseFragment;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.VodPlayActivity;
import com.velvilix.videomaster.dialog.ListDialog;
import com.velvilix.videomaster.dialog.TwoButtonDialog;
import com.velvilix.videomaster.player.FileExistenceChecker;

import java.util.ArrayList;

public class LocalVideoFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private FileExistenceChecker fileChecker = null;

    protected final void loadMedia() {
        // Sorted by date_modified descending, so the newest files come first.
        queryHandler.startQuery(0, null, MediaProvider.CONTENT_URI, null, null, null, "date_modified desc");
    }

    protected final void showCursor(Cursor cursor) {
        // `changeCursor` closes the previous cursor. A null cursor or one with zero rows shows the
        // no-video layout instead of the list.
        adapter.changeCursor(cursor);
        if (cursor == null || cursor.getCount() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noVideoLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private VideoQueryHandler queryHandler;
    private LocalVideoAdapter adapter;
    private LinearLayout noVideoLayout;

    ImageView loadingView;
    private Animation rotateAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_local, container, false);

        ((MainActivity) getActivity()).setCurrentFragment("LocalFragment");

        noVideoLayout = (LinearLayout) mainView.findViewById(R.id.no_video_layout);
        refreshButton = (Button) mainView.findViewById(R.id.refresh_button);
        gotoNearbyHint = (TextView) mainView.findViewById(R.id.goto_nearby_hint);
        gotoNearbyHint.setClickable(true);
        final String hint = gotoNearbyHint.getText().toString();
        SpannableString spannableString = new SpannableString(hint);
        final String nearby= getString(R.string.nearby);
        // The clickable span covers the first occurrence of the nearby label inside the hint text.
        int start = hint.indexOf(nearby);
        spannableString.setSpan(new NearbyClickSpan(LocalVideoFragment2.this), start, 
                start + nearby.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        gotoNearbyHint.setText(spannableString);
        gotoNearbyHint.setMovementMethod(LinkMovementMethod.getInstance());
        
        listView = (PullToRefreshListView) mainView.findViewById(R.id.list);

        adapter = new LocalVideoAdapter(LocalVideoFragment2.this, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The long-click listener is set on the inner ListView returned by `getRefreshableView`.
        listView.getRefreshableView().setOnItemLongClickListener(this);

        refreshButton.setOnClickListener(this);

        loadingView =  (ImageView) mainView.findViewById(R.id.video_loading);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise_rotate_animation);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        IntentFilter inten_filter = new IntentFilter();
        inten_filter.addAction("com.velvilix.service.media.SCAN_FILE_END_ACTION");
        getActivity().registerReceiver(scanReceiver, inten_filter);

        listView.setOnRefreshListener(new AllVideosRefreshListener(LocalVideoFragment2.this));
        // The query handler must exist before `loadMedia` runs below, because `loadMedia` uses it.
        queryHandler = new VideoQueryHandler(LocalVideoFragment2.this, getActivity().getContentResolver());

        getActivity().getContentResolver().registerContentObserver(MediaProvider.CONTENT_URI, true, mediaObserver = new MediaObserver(LocalVideoFragment2.this));
        loadMedia();
        // `onItemClick` depends on this checker, so it must be set up before any tap can arrive.
        fileChecker = new FileExistenceChecker(getActivity());
        return mainView;
    }

    ScanEndReceiver scanReceiver = new ScanEndReceiver(LocalVideoFragment2.this, (byte) 0);

    private MediaObserver mediaObserver;

    @Override
    public void onDestroy() {
        // Undoes both registrations from `onCreateView`, then releases the cursor and cancels
        // outstanding thumbnail loads.
        getActivity().unregisterReceiver(scanReceiver);
        getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        fileChecker = null;
        adapter.changeCursor(null);
        adapter.cancelPendingLoads();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ArrayList<String> pathList = new ArrayList<String>();
            // List positions are shifted down by one to index the adapter's rows.
            Cursor cur = (Cursor) adapter.getItem(position - 1);
            if (cur != null) {
                String path = cur.getString(cur.getColumnIndex("_path"));
                // Playback starts only when the checker reports that the file exists; otherwise
                // the tap does nothing here.
                if (fileChecker.checkFileExists(path)) {
                    int selectItem = -1;
                    int count = adapter.getCount();
                    for (int i = 0; i < count; ++i) {
                        Cursor tmpCur = (Cursor) adapter.getItem(i);
                        if (tmpCur != null) {
                            String tmpPath = tmpCur.getString(tmpCur.getColumnIndex("_path"));
                            // The start index is the first row with the tapped path. For example,
                            // with rows A, B, A and a tap on the third row, `pathList` is [A, B,
                            // A] and `selectItem` is 0.
                            if ((selectItem == -1) && tmpPath.equals(path))
                                selectItem = i;
                            pathList.add(tmpPath);
                        }
                    }
                    String[] paths = new String[pathList.size()];
                    VodPlayActivity.start(getActivity(), pathList.toArray(paths), selectItem);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The same one-row shift as in `onItemClick` applies here.
            Cursor cur = (Cursor) adapter.getItem(position - 1);
            if (cur != null) {
                String path = cur.getString(cur.getColumnIndex("_path"));
                String[] menuItems = new String[2];
                menuItems[0] = parent.getContext().getResources()
                        .getString(R.string.local_fragment_item_context_menu_play_title);
                menuItems[1] = parent.getContext().getResources()
                        .getString(R.string.local_fragmen_item_context_menu_remove_titile);
                ListDialog menu = new ListDialog(getActivity(), menuItems);
                // The listener stores the original parent, view, position and id, so choosing play
                // can call `onItemClick` unchanged.
                menu.setItemClickListener(new ItemMenuListener(LocalVideoFragment2.this, parent, view, position, id, path));
                menu.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }

    /**
     * Requests a media scan and records a refresh analytics event; both the pull gesture and the
     * refresh button use it.
     */
    final void refreshMedia() {
        MediaScanRequests.requestScan(getActivity(), "");
        Analytics.onEvent(getActivity(), 1, "local_refresh", "all_nums");
    }

    TwoButtonDialog dialog;
    PullToRefreshListView listView;
    private Button refreshButton;
    private TextView gotoNearbyHint;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refresh_button:
            refreshMedia();
            // Starts the rotating loading indicator together with the scan request.
            loadingView.startAnimation(rotateAnimation);
            loadingView.setVisibility(View.VISIBLE);
            break;
        }
    }
}
