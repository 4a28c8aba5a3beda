/*
 * A ListView bound to a JsonAdapter. It adds pull-to-refresh on a header row, loads the next page
 * automatically when the last row appears, and shows a timed notice popup at the list's top. Touch
 * events track the pull distance and call refreshListview when the finger is released past a
 * threshold. onScroll asks the adapter for the next page. The adapter reports back through
 * onRequestFinished, which resets the header and passes the result to OnDataStatusListener.
 * hideAndSavePopupWindows and restorePopupWindows work as a pair that remembers whether the notice
 * was showing.
 */
package com.velvilix.json;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvilix.videomaster.R;

/**
 * 显示JsonAdapter的列表：列表头下拉刷新，滑到最后一行时加载下一页，
 * 顶端弹出通知条（setHeaderNotify），结果报给OnDataStatusListener。
 * setAdapter()时先显示缓存，再刷新。
 */
public class JsonArrayListView extends ListView implements AbsListView.OnScrollListener
{
    /**
     * 通知条显示的时长
     */
    private static final int NOTIFY_DURATION = 3000;

    private JsonAdapter adapter;

    private OnDataStatusListener statusListener;

    /**
     * 列表头：下拉刷新的提示
     */
    private TextView header;

    /**
     * The header's normal top and bottom padding, 12dp. A pull adds to the top padding.
     */
    private int headerPadding;

    /**
     * 下拉超过这个距离松手就刷新
     */
    private int pullThreshold;

    /**
     * 下拉开始时的Y坐标，不在下拉时为-1
     */
    private float pullStartY = -1;

    /**
     * Half of the finger's travel since pullStartY, in pixels. It is negative when dragging up.
     */
    private int pullDistance = 0;

    private TextView notifyText;

    private PopupWindow notifyPopup;

    /**
     * hideAndSavePopupWindows()时通知条是否正在显示
     */
    private boolean notifySaved = false;

    private Runnable hideNotify = new Runnable()
    {
        @Override
        public void run()
        {
            notifyPopup.dismiss();
        }
    };

    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Whether the previous onScroll saw the last row. Loads and notices fire only on the step into
     * the end.
     */
    private boolean atEnd = false;

    public JsonArrayListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Sizes are dp converted to pixels. At density 2 the padding is 24px and the threshold
        // 120px.
        float density = getResources().getDisplayMetrics().density;
        headerPadding = (int) (12 * density);
        pullThreshold = (int) (60 * density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, headerPadding, 0, headerPadding);
        header.setText(R.string.json_list_pull_to_refresh);
        // false makes the header unselectable, but it still counts in the totalItemCount that
        // onScroll receives.
        addHeaderView(header, null, false);
        notifyText = new TextView(context);
        notifyText.setGravity(Gravity.CENTER);
        notifyText.setPadding(0, headerPadding, 0, headerPadding);
        notifyText.setBackgroundColor(0xcc000000);
        notifyText.setTextColor(Color.WHITE);
        // A full-width popup. setHeaderNotify sets its text, and hideNotify dismisses it after
        // NOTIFY_DURATION.
        notifyPopup = new PopupWindow(notifyText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setOnScrollListener(this);
    }

    /**
     * adapter须是JsonAdapter
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        this.adapter = (JsonAdapter) adapter;
        // The cache fills the rows first. refreshListview then asks for fresh data, which replaces
        // them when it arrives.
        this.adapter.loadCache();
        refreshListview();
    }

    public void setOnDataStatusListener(OnDataStatusListener listener)
    {
        this.statusListener = listener;
    }

    public void refreshListview()
    {
        header.setText(R.string.json_list_refreshing);
        // A refresh cancels any request in flight, including a load more.
        adapter.request(false);
    }

    final void onRequestFinished(boolean more, int result, int nums)
    {
        header.setText(R.string.json_list_pull_to_refresh);
        if (statusListener != null)
        {
            if (more)
            {
                statusListener.onLoadMoreFinished(result, nums);
            }
            else
            {
                statusListener.onRefreshFinished(result, nums);
            }
        }
    }

    /**
     * 在列表顶端弹出通知条，几秒后消失；列表不在屏幕上时（如ViewPager的另一页）不弹
     */
    public void setHeaderNotify(String text)
    {
        // The text is stored even when nothing is shown, so a later restorePopupWindows shows this
        // text.
        notifyText.setText(text);
        if (getWindowToken() != null && getGlobalVisibleRect(new Rect()))
        {
            showNotify();
        }
    }

    private void showNotify()
    {
        int[] location = new int[2];
        getLocationInWindow(location);
        notifyPopup.dismiss();
        // location[1] is the list's top in its window, so the popup sits at the list's top edge.
        // Dismissing first lets a repeated call move it.
        notifyPopup.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, location[1]);
        // Restarting the timer gives each notice the full three seconds.
        removeCallbacks(hideNotify);
        postDelayed(hideNotify, NOTIFY_DURATION);
    }

    public void hideAndSavePopupWindows()
    {
        notifySaved = notifyPopup.isShowing();
        removeCallbacks(hideNotify);
        notifyPopup.dismiss();
    }

    public void restorePopupWindows()
    {
        if (notifySaved && getWindowToken() != null)
        {
            showNotify();
        }
        notifySaved = false;
    }

    /**
     * 取消请求，关掉通知条
     */
    public void uninit()
    {
        adapter.cancel();
        removeCallbacks(hideNotify);
        notifyPopup.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // 只有列表在顶端且没在请求时才能下拉刷新
                pullStartY = getFirstVisiblePosition() == 0 && !adapter.isRequesting() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY >= 0)
                {
                    // The cast applies before the division, so the whole-pixel difference is
                    // halved by integer division. For example, 300px of travel gives 150, which is
                    // over the 120px threshold at density 2.
                    pullDistance = (int) (event.getY() - pullStartY) / 2;
                    // Negative distances are clamped, so dragging up never shrinks the header
                    // below its normal padding.
                    header.setPadding(0, headerPadding + Math.max(pullDistance, 0), 0, headerPadding);
                    header.setText(pullDistance > pullThreshold ? R.string.json_list_release_to_refresh
                            : R.string.json_list_pull_to_refresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullStartY >= 0)
                {
                    header.setPadding(0, headerPadding, 0, headerPadding);
                    header.setText(R.string.json_list_pull_to_refresh);
                    // ACTION_CANCEL only resets the header. A refresh needs a real release past
                    // the threshold.
                    if (event.getAction() == MotionEvent.ACTION_UP && pullDistance > pullThreshold)
                    {
                        refreshListview();
                    }
                }
                pullStartY = -1;
                pullDistance = 0;
                break;
        }
        // Every event still goes to ListView, so normal scrolling continues during a pull.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        this.scrollState = scrollState;
    }

    /**
     * 最后一行刚露出来时加载下一页（失败了要再滑到底才重试）；用户滑到底而没有更多时报onNoMoreData，每到底一次报一次
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // adapter.getCount() > 0 keeps an empty list from counting as at the end. For example,
        // first 5 with 6 visible and 11 total gives 11 >= 11, so end is true.
        boolean end = adapter != null && adapter.getCount() > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        // Only the step into the end starts a load. If that load fails, atEnd stays true until the
        // user scrolls away and back.
        if (end && !atEnd && adapter.hasMore())
        {
            adapter.request(true);
        }
        else if (end && !atEnd && scrollState != SCROLL_STATE_IDLE && !adapter.isRequesting()
                && statusListener != null)
        {
            // Reported only while the user drags or flings, not on changes at rest, and not while
            // a request is running.
            statusListener.onNoMoreData();
        }
        atEnd = end;
    }
}
