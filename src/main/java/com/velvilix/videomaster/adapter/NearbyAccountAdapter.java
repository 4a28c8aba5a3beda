/*
 * Paged list adapter for nearby accounts built on JsonAdapter. It supplies refresh and load-more
 * URLs, takes the contents array out of each response, appends later pages to earlier ones and
 * binds each item to a row. It registers itself as its own request listener but does nothing on
 * start or finish. Each request asks for REQUEST_COUNT items and reports that count back through
 * countOut[0].
 */
package com.velvilix.videomaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvilix.json.JsonAdapter;
import com.velvilix.json.JsonArrayListView;
import com.velvilix.json.JsonRequestListener;
import com.velvilix.json.JsonWrapper;
import com.velvilix.util.FileImageLoader;
import com.velvilix.util.ImageLoader;
import com.velvilix.util.ImageResponseHandler;
import com.velvilix.util.ImageViewCallback;
import com.velvilix.videomaster.R;

import java.io.File;

public final class NearbyAccountAdapter extends JsonAdapter implements JsonRequestListener {
	/**
	 * Page size for every request; a refresh asks for indices 0 to 9.
	 */
	private static final int REQUEST_COUNT = 10;

	public NearbyAccountAdapter(Context context, JsonArrayListView listView) {
		super(context, listView);
		setRequestListener(this);
	}

	@Override
	protected JsonWrapper extractItems(JsonWrapper result) {
		return result.getArray("contents");
	}
	
	@Override
	protected JsonWrapper mergeItems(JsonWrapper origin, JsonWrapper delta) {
		// Load-more pages are appended to the existing contents array, so rows keep the order in
		// which pages arrived.
		return origin.getArray("contents").add(delta.getArray("contents"));
	}
	
	@Override
	protected int getTotalCount() {
		// The server's total_num wins when present; with no JSON loaded yet, or no total_num, the
		// base class total is used.
		JsonWrapper wrapper = getJson();
		if (wrapper != null) {
			return wrapper.getInt("total_num", super.getTotalCount());
		} else {
			return super.getTotalCount();
		}
	}

	@Override
	protected View newView(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_nearby_account_list, parent, false);
		// The holder is stored as the tag so bindView can fetch its subviews without another
		// lookup.
		view.setTag(new AccountViewHolder(this, view));
		return view;
	}

	@Override
	protected void bindView(View itemView, long id, JsonWrapper json) {
		AccountViewHolder holder = (AccountViewHolder) itemView.getTag();
		holder.getAccountIdView().setText(json.getString("title", null));
		String url = json.getString("img_url", null);
		
		ImageResponseHandler loader = new FileImageLoader();
		ImageLoader.getInstance();
		// The cache key is treated as a file path. If that file already exists, the previous
		// bitmap is cleared before the cached image loads; otherwise the default avatar is shown
		// meanwhile.
		String path = loader.getCacheKey(null, url);
		File file = new File(path);
		if (file.exists()) {
			// clear previous content
			holder.getPortraitView().setImageBitmap(null);
		} else {
			// show the default avatar
			holder.getPortraitView().setImageResource(R.drawable.user_default_avatar);
		}
		ImageLoader.getInstance().loadImageCached(url, null,
				loader, new ImageViewCallback(holder.getPortraitView()), null);

		// content_num fills the resource count format, with 0 when the field is missing.
		holder.getResourceCountView().setText(String.format(
				itemView.getContext().getString(R.string.list_item_nearby_account_resouce_count_format),
				json.getInt("content_num", 0)));
		
		int distance = json.getInt("distance", 0);
		// Distances under 10, including a missing value read as 0, show the fixed less-than-ten
		// text; a distance of 25 goes through the format string.
		if (distance >= 10) {
			holder.getDistanceView().setText(String.format(
					itemView.getContext().getString(R.string.list_item_nearby_account_distance_format),
					distance));
		} else {
			holder.getDistanceView().setText(R.string.list_item_nearby_account_distance_less_than_ten);
		}
	}

	@Override
	protected String getLoadMoreUrl(int startIndex, int[] countOut) {
		// idx_end is inclusive: startIndex 20 asks for items 20–29. The session id comes from the
		// loaded JSON, or is empty if that JSON has none.
		String url = "http://api.service.example/videoplus/query/optno?idx_start="
			+ startIndex + "&idx_end=" + (startIndex + REQUEST_COUNT - 1)
			+ "&session_id=" + getJson().getString("session_id", "")
			+ "&market_id=" + "0000a";
		// Tells the caller how many items this page asks for.
		countOut[0] = REQUEST_COUNT;
		return url;
	}

	@Override
	protected String getRefreshUrl(int[] countOut) {
		// Refresh always starts at index 0 and, unlike load-more, sends no session id.
		String url = "http://api.service.example/videoplus/query/optno?idx_start=0"
				+ "&idx_end=" + (0 + REQUEST_COUNT - 1)
				+ "&market_id=" + "0000a";
		countOut[0] = REQUEST_COUNT;
		return url;
	}

	@Override
	protected String getCacheFile() {
		// One fixed file name in the app cache directory, so every instance of this adapter reads
		// and writes the same cache.
		return getContext().getCacheDir() + File.separator + "accounts.json";
	}

	@Override
	public void onRequestStart() {}
	
	@Override
	public void onRequestFinished(int request, int response) {
	}
	
}
