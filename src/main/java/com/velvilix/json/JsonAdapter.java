/*
 * Base adapter that shows a paged JSON array in a JsonArrayListView. request() builds a
 * JsonRequestTask from the subclass's URL and page size. The task calls onResponse on the UI
 * thread. onResponse replaces the stored response and items on a refresh, or merges the new page
 * into the items on a load more. It then records whether the page was full and notifies the
 * request listener, the ListView's data observers and the list view, in that order. At most one
 * task is held in task, and the list view checks it through isRequesting and hasMore before
 * scrolling asks for more.
 */
package com.velvilix.json;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvilix.util.ExecutorProvider;

import java.io.File;

/**
 * 分页显示一个JSON数组的Adapter。
 * <p/>
 * 第一页（刷新）的应答就是getJson()，并缓存到getCacheFile()，下次先显示缓存；
 * 后面各页（加载更多）由mergeItems合并进来。行的id就是条目在数组中的序号。
 */
public abstract class JsonAdapter extends BaseAdapter
{
    private final Context context;

    private final JsonArrayListView listView;

    private JsonRequestListener requestListener;

    /**
     * 刷新得到的整个应答，加载更多时保留它（session_id、total_num等）
     */
    private JsonWrapper json;

    /**
     * The array the rows come from. It is extracted from the refresh response, then replaced by
     * mergeItems after each loaded page. It is null until a cache or a response arrives.
     */
    private JsonWrapper items;

    /**
     * 最后一页是否取满了请求的条数，没取满就说明没有更多了
     */
    private boolean lastPageFull = false;

    private JsonRequestTask task;

    public JsonAdapter(Context context, JsonArrayListView listView)
    {
        this.context = context;
        this.listView = listView;
    }

    public void setRequestListener(JsonRequestListener listener)
    {
        this.requestListener = listener;
    }

    public Context getContext()
    {
        return context;
    }

    public JsonWrapper getJson()
    {
        return json;
    }

    public JsonWrapper getItemWrapper(long id)
    {
        // Row ids equal positions, so the id is cast back to an index into items.
        return items.get((int) id);
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getItemWrapper(getItemId(position));
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is reused when the list offers one, and newView runs only for fresh rows.
        // bindView runs for every row shown.
        View view = convertView == null ? newView(parent) : convertView;
        long id = getItemId(position);
        bindView(view, id, getItemWrapper(id));
        return view;
    }

    /**
     * 不知道总数时，就是已有的条目数
     */
    protected int getTotalCount()
    {
        return getCount();
    }

    final boolean hasMore()
    {
        // Without a getTotalCount override this is always false, since getCount() < getCount()
        // never holds. For example, with an override returning 100, 40 items and a full last page
        // give true.
        return json != null && lastPageFull && getCount() < getTotalCount();
    }

    final boolean isRequesting()
    {
        return task != null;
    }

    /**
     * 发起请求：more为false时刷新第一页（取消正在进行的请求），为true时加载下一页（已有请求时不加载）
     */
    public void request(boolean more)
    {
        if (task != null)
        {
            if (more)
            {
                return;
            }
            task.cancel(true);
        }
        // A one-element out parameter. The URL builder writes the page size it asked for into
        // count[0]. The task keeps that number, and onResponse compares it with the size of the
        // page received.
        int[] count = new int[1];
        String url = more ? getLoadMoreUrl(getCount(), count) : getRefreshUrl(count);
        // Only a refresh passes a cache file, so load-more pages never overwrite the cached first
        // page. A task cancelled above never reaches onPostExecute, so its result cannot replace
        // this one's.
        task = new JsonRequestTask(this, more, count[0], more ? null : getCacheFile());
        if (requestListener != null)
        {
            requestListener.onRequestStart();
        }
        task.executeOnExecutor(ExecutorProvider.getInstance().getNetworkExecutor(), url);
    }

    /**
     * 显示上次刷新缓存的应答
     */
    final void loadCache()
    {
        JsonWrapper cached = JsonRequestTask.readCache(new File(getCacheFile()));
        if (cached != null)
        {
            json = cached;
            items = extractItems(cached);
            // Counting the cached page as full lets a scroll to the end load the next page before
            // the refresh returns.
            lastPageFull = true;
            notifyDataSetChanged();
        }
    }

    final void cancel()
    {
        if (task != null)
        {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * 请求结束（UI线程）；response为null表示失败
     */
    final void onResponse(JsonRequestTask finished, JsonWrapper response)
    {
        task = null;
        // result 1 marks failure. On failure, json, items and lastPageFull keep their old values.
        int result = 1;
        int nums = 0;
        if (response != null)
        {
            result = 0;
            nums = extractItems(response).size();
            if (finished.more)
            {
                // json stays the refresh response. mergeItems gets it together with the new page
                // and returns the whole new item array.
                items = mergeItems(json, response);
            }
            else
            {
                json = response;
                items = extractItems(response);
            }
            // For example, asking for 20 and receiving 12 gives false, so hasMore stops further
            // loads.
            lastPageFull = nums >= finished.count;
        }
        if (requestListener != null)
        {
            requestListener.onRequestFinished(result, nums);
        }
        notifyDataSetChanged();
        listView.onRequestFinished(finished.more, result, nums);
    }

    protected abstract JsonWrapper extractItems(JsonWrapper response);

    protected abstract JsonWrapper mergeItems(JsonWrapper origin, JsonWrapper delta);

    protected abstract View newView(ViewGroup parent);

    protected abstract void bindView(View itemView, long id, JsonWrapper item);

    /**
     * Both URL builders must set countOut[0]. If it is left at 0, every response counts as a full
     * page, because nums >= 0 always holds.
     */
    protected abstract String getRefreshUrl(int[] countOut);

    protected abstract String getLoadMoreUrl(int startIndex, int[] countOut);

    protected abstract String getCacheFile();
}
