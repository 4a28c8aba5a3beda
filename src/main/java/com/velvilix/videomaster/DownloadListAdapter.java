/*
 * Binds rows of a download-task cursor to list items. newView inflates a row and caches its child
 * views in a DownloadViewHolder stored as the view tag, and bindView fills that holder from the
 * cursor's columns. Each bind attaches fresh listeners that carry the row's task id and state, so
 * a click acts on the values shown at that bind. The activity's editMode flag decides whether a
 * row shows its delete icon or toggles its task when tapped.
 */
package com.velvilix.videomaster;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.control.RoundProgressBar;
import com.velvilix.util.StorageUtil;

final class DownloadListAdapter extends CursorAdapter {
	
	final DownloadActivity activity;
	
	public DownloadListAdapter(final DownloadActivity downloadActivity, Context context) {
		// There is no initial cursor and autoRequery is false, so rows appear only after a cursor
		// is swapped in from outside.
		super(context, null, false);
		this.activity = downloadActivity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			// newView attached the holder, and CursorAdapter passes bindView only views that
			// newView created, so the cast holds.
			DownloadViewHolder holder = (DownloadViewHolder) view.getTag();

			int taskId = cursor.getInt(cursor.getColumnIndex("_id"));
			long downloaded = cursor.getLong(cursor
					.getColumnIndex("downloaded"));

			long size = cursor.getLong(cursor
					.getColumnIndex("_size"));
			int state = cursor.getInt(cursor
					.getColumnIndex("state"));

			// The multiplication comes before the division so integer math keeps precision; e.g.
			// 512000 of 2048000 bytes gives 51200000 / 2048000 = 25. A size of zero or less shows
			// 0 and avoids dividing by zero.
			if (size > 0) {
				holder.progressBar
						.setProgress((int) (downloaded * 100L / size));
			} else {
				holder.progressBar.setProgress(0);
			}

			String path = cursor.getString(cursor
					.getColumnIndex("_path"));
			// Keeps only the last path segment; e.g. /sdcard/dl/movie.mp4 gives movie.mp4. A path
			// with no slash stays whole because lastIndexOf returns -1.
			String filename = path.substring(path.lastIndexOf("/") + 1);
			holder.nameText.setText(filename);
			holder.sizeText.setText(StorageUtil.formatSize(downloaded, 1)
					+ "/" + StorageUtil.formatSize(size, 1));

			// The gray is restored on every bind because a recycled row may still have the red set
			// for the error state below.
			holder.speedText.setTextColor(activity.getResources().getColor(R.color.vod_player_text_gray));

			// A state value that matches no case leaves the icon and speed text a recycled row
			// already had.
			switch (state) {
			case 0:
				// speed
				int speed = cursor.getInt(cursor
						.getColumnIndex("speed"));
				holder.speedText.setText(StorageUtil.formatSize(speed, 1)
						+ "/s");
				holder.stateIcon
						.setImageResource(R.drawable.download_list_download_icon);
				break;
			case 1:
				holder.stateIcon
						.setImageResource(R.drawable.download_list_pause_icon);
				holder.speedText.setText(R.string.vod_download_pause);
				break;
			case 4:
				// error
				holder.speedText.setText(R.string.vod_download_error);
				holder.speedText.setTextColor(Color.rgb(255, 0, 0));
				holder.stateIcon.setImageResource(R.drawable.error_icon);
				break;
			case 3:
				// pending
				holder.speedText.setText(R.string.vod_download_pending);
				holder.stateIcon
						.setImageResource(R.drawable.download_list_wait_icon);
				break;
			case 2:
				// completed
				holder.speedText.setText(R.string.vod_download_complete);
				holder.stateIcon.setImageDrawable(null);
				break;
			}

			//第一个item离上面有边距
			if(cursor.getPosition() == 0){
				view.findViewById(R.id.fist_item_toppadding).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.fist_item_toppadding).setVisibility(View.GONE);
			}
			
			// In edit mode the row body loses its click listener and is disabled, so taps reach
			// only the delete icon. Otherwise a tap goes to DownloadOptionClickListener with the
			// state read above.
			if (activity.editMode) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setOnClickListener(new DeleteClickListener(this, taskId));
				holder.itemView.setOnClickListener(null);

				holder.itemView.setEnabled(false);

			} else {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.itemView.setOnClickListener(new DownloadOptionClickListener(this, state, taskId));
				holder.itemView.setEnabled(true);
			}

			
			// The long-click listener is set in both modes, and it acts only when edit mode is
			// off.
			holder.itemView.setOnLongClickListener(new DownloadLongClickListener(this));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated against the parent without attaching, so the layout params match the parent;
		// the list attaches the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_downloading, parent, false);

		DownloadViewHolder holder = new DownloadViewHolder(this);
		view.setTag(holder);
		holder.itemView = view;
		holder.progressBar = (RoundProgressBar) view
				.findViewById(R.id.download_progress);
		holder.stateIcon = (ImageView) view.findViewById(R.id.download_state);
		holder.nameText = (TextView) view.findViewById(R.id.filename);
		holder.sizeText = (TextView) view.findViewById(R.id.filesize);
		holder.speedText = (TextView) view.findViewById(R.id.speed);
		holder.deleteIcon = (ImageView) view.findViewById(R.id.delete_task);
		return view;
	}

}
