/*
 * Paged list adapter for the resources of one operation, given as a JSON object holding
 * operation_no. It builds content query URLs for that operation, appends later pages, and binds
 * each row with a download button. addedIds holds the ids of items already queued for download, so
 * their buttons stay disabled across rebinds. The set is emptied by clearAddedIds, or when request
 * code 0 finishes after a call to request(false).
 */
package com.velvilix.videomaster.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velvilix.json.JsonAdapter;
import com.velvilix.json.JsonArrayListView;
import com.velvilix.json.JsonRequestListener;
import com.velvilix.json.JsonWrapper;
import com.velvilix.videomaster.R;

import java.io.File;
import java.util.TreeSet;

public final class NearbyResourceAdapter extends JsonAdapter implements
		AdapterView.OnItemClickListener, JsonRequestListener {
	/**
	 * Operation JSON; its operation_no selects the server content and names the cache file.
	 */
	private JsonWrapper operation;
	/**
	 * Row ids of resources queued for download; ResourceDownloadClickListener adds Long values and
	 * bindView checks them.
	 */
	TreeSet addedIds;
	/**
	 * Set by request(false) and reset after every finished request.
	 */
	private boolean clearOnSuccess = false;

	public NearbyResourceAdapter(Context context, JsonArrayListView listView,
			JsonWrapper operation) {
		super(context, listView);
		setRequestListener(this);
		this.operation = operation;
		this.addedIds = new TreeSet();
	}

	@Override
	protected JsonWrapper mergeItems(JsonWrapper origin, JsonWrapper delta) {
		return origin.getArray("contents").add(delta.getArray("contents"));
	}
	
	@Override
	protected JsonWrapper extractItems(JsonWrapper json) {
		return json.getArray("contents");
	}

	@Override
	protected View newView(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_nearby_resource_list, parent, false);
		view.setTag(new ResourceViewHolder(this, view));
		return view;
	}

	@Override
	protected void bindView(View itemView, long id, JsonWrapper data) {
		ResourceViewHolder holder = (ResourceViewHolder) itemView.getTag();
		// The id is checked on each bind, so a recycled row gets the right enabled state for its
		// current item.
		holder.getDownloadButton().setEnabled(!this.addedIds.contains(id));
		// A new listener is made on each bind, so a recycled row always downloads the item it now
		// shows.
		holder.getDownloadButton().setOnClickListener(
				new ResourceDownloadClickListener(this, data, (int) id));
		holder.getNameView().setText(data.getString("description", ""));
		// A missing size shows as <1MB.
		holder.getSizeView().setText(data.getString("size", "<1MB"));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
	}

	@Override
	protected String getLoadMoreUrl(int startIndex, int[] countOut) {
		// idx_end is inclusive: startIndex 30 gives items 30–39.
		String url = "http://api.service.example/videoplus/query/content?idx_start="
				+ startIndex
				+ "&idx_end="
				+ (startIndex + 10 - 1)
				+ "&operation_no="
				+ this.operation.getInt("operation_no", 0)
				+ "&market_id="
				+ "0000a";
		countOut[0] = 10;
		return url;
	}

	@Override
	protected String getRefreshUrl(int[] countOut) {
		// Refresh always asks for indices 0 to 9, matching the load-more page size of 10.
		String url = "http://api.service.example/videoplus/query/content?idx_start="
				+ 0
				+ "&idx_end="
				+ 9
				+ "&operation_no="
				+ this.operation.getInt("operation_no", 0)
				+ "&market_id="
				+ "0000a";
		countOut[0] = 10;
		return url;
	}

	@Override
	protected String getCacheFile() {
		// One cache file per operation, named by operation_no; without it the fallback name is
		// used, which such operations then share.
		return getContext().getCacheDir()
				+ File.separator
				+ this.operation.getString("operation_no", "UnkownAccount")
				+ ".json";
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinished(int request, int response) {
		Log.e("NearbyResourceJsonAdapter", "finish request json");
		// Added ids are cleared only when request code 0 finishes after request(false); the flag
		// is reset after any finished request either way.
		if ((request == 0) && (this.clearOnSuccess)) {
			this.addedIds.clear();
		}
		this.clearOnSuccess = false;
	}

	@Override
	protected int getTotalCount() {
		JsonWrapper wrapper = getJson();
		if (wrapper != null) {
			return wrapper.getInt("total_num", super.getTotalCount());
		} else {
			return super.getTotalCount();
		}
	}

	@Override
	public void request(boolean reset) {
		// The flag is set only after super.request returns, so a request that finishes before that
		// point is not covered by it.
		super.request(reset);
		if (!reset)
			this.clearOnSuccess = true;
	}

	public void clearAddedIds() {
		this.addedIds.clear();
	}
}
