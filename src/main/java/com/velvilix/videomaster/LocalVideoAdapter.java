/*
 * Binds rows of a local-video cursor to list items showing a thumbnail, name, size, optional
 * duration and a check button. Thumbnails load asynchronously through ImageLoader, with this
 * adapter as the callback. Selection lives in the activity's checkedStates map, keyed by row id:
 * clicking a check button flips the entry, redraws the list and calls updateGoonButton. Each
 * thumbnail view is tagged with its file path before loading, so a result that arrives after the
 * view was recycled for another row can be recognized and dropped.
 */
package com.velvilix.videomaster;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.util.ExecutorProvider;
import com.velvilix.util.ImageCallback;
import com.velvilix.util.ImageLoadResult;
import com.velvilix.util.ImageLoader;
import com.velvilix.util.StorageUtil;
import com.velvilix.util.VideoThumbLoader;

final class LocalVideoAdapter extends CursorAdapter implements View.OnClickListener , ImageCallback{
	
	final FileShareActivity activity;
	
	public LocalVideoAdapter(final FileShareActivity fileActivity, Context context) {
		// Starts with no cursor and without auto-requery.
		super(context, null, false);
		this.activity = fileActivity;
	}
	
	/**
	 * 加载缩略图
	 */
	@Override
	public void onImageLoaded(final ImageLoadResult result) {
		String url = result.getPath();
		ImageView iv = (ImageView) result.getTarget();
		Bitmap bm = (Bitmap) result.getData();
		// A result is applied only while its path still equals the view's tag. A stale, empty or
		// failed load resets the view to the default picture.
		if (iv == null || url == null || bm == null ||
				!url.equals(iv.getTag()) ) {
			if (iv != null){
				iv.setImageResource(R.drawable.video_default_pic);
			}
			return;
		}
		//设置照片展示方式
		int viewWidth = iv.getWidth();
		int viewHeight = iv.getHeight();

		int imageWidth = bm.getWidth();
		int imageHeight = bm.getHeight();

		// The width is scaled to fill the view, and the height uses the same factor unless that
		// leaves it short, in which case it is stretched to fill. E.g. a 160x90 bitmap in a
		// 320x240 view gives scale 2; 90*2 = 180 < 240, so scaleY becomes 240/90 ≈ 2.67.
		float scale = (float) viewWidth / (float) imageWidth;
		float scaleY = scale;
		if (viewHeight > imageHeight * scale) {
			scaleY = (float) viewHeight / (float) imageHeight;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scaleY);
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		iv.setImageMatrix(matrix);
		
		iv.setImageBitmap(bm);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			LocalVideoViewHolder holder = (LocalVideoViewHolder) view.getTag();
	
			holder.nameText.setText(cursor.getString(cursor
					.getColumnIndex("_display_name")));
			long fileSize = cursor.getLong(cursor
					.getColumnIndex("_size"));
			long duration = cursor.getLong(cursor
				.getColumnIndex("duration"));
	
			holder.sizeText.setText(StorageUtil.formatSize(fileSize, 1));
	
			// The duration and play icon show only for a positive duration and are otherwise
			// hidden, so recycled rows don't keep them.
			if(duration > 0) {
				holder.durationText.setText(StorageUtil.formatDuration(duration));
				holder.durationText.setVisibility(View.VISIBLE);
				holder.playIcon.setVisibility(View.VISIBLE);
			}else{
				holder.durationText.setVisibility(View.GONE);
				holder.playIcon.setVisibility(View.GONE);
			}

			
			Long id = cursor.getLong(cursor.getColumnIndex("_id"));
	
			// Whichever row is bound first while the map is empty gets checked. Other rows start
			// unchecked because a missing entry reads as false.
			if (activity.checkedStates.isEmpty()) {
				activity.checkedStates.put(id, true);
			}
	
			// The tag carries the row id to onClick, since one listener serves every row.
			holder.checkButton.setTag(id);
			holder.checkButton.setOnClickListener(this);
			holder.checkButton.setVisibility(View.VISIBLE);
			holder.checkButton.setSelected(activity.checkedStates.get(id) != null
					&& (Boolean) activity.checkedStates.get(id));

			
			String path = cursor.getString(cursor
					.getColumnIndex("_path"));
			// onImageLoaded compares results against this path tag.
			holder.thumb.setTag(path);
	
			ImageLoader.getInstance().loadImage(path, 
					new VideoThumbLoader() , 
					this , 
					holder.thumb , 
					ExecutorProvider.getInstance()
					.getExecutor());
		} catch (Exception e) {
			
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_local_list, parent, false);

		LocalVideoViewHolder holder = new LocalVideoViewHolder(this, (byte) 0);
		view.setTag(holder);
		holder.thumb = (ImageView) view.findViewById(R.id.thumb);
		holder.nameText = (TextView) view.findViewById(R.id.filename);
		holder.sizeText = (TextView) view.findViewById(R.id.filesize);
		holder.durationText = (TextView) view.findViewById(R.id.duration);
		
		holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
		holder.checkButton = (ImageView) view
				.findViewById(R.id.list_item_local_list_check_opt_btn);
		return view;
	}

	@Override
	public void onClick(View v) {
		Long id = (Long) v.getTag();
		if (id != null) {
			// Stores the opposite of the current selected state. The check mark changes only when
			// notifyDataSetChanged rebinds the rows from the map.
			activity.checkedStates.put(id, !v.isSelected());
			notifyDataSetChanged();
			activity.updateGoonButton();
		}

	}
}
