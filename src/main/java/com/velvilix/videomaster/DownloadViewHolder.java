package com.velvilix.videomaster;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.control.RoundProgressBar;

/**
 * Holds per-row view references. It is created in newView and stored as the row tag.
 */
final class DownloadViewHolder {
	View itemView;
	RoundProgressBar progressBar;
	ImageView stateIcon;
	TextView nameText;
	TextView sizeText;
	TextView speedText;
	ImageView deleteIcon;
	
	final DownloadListAdapter adapter;
	DownloadViewHolder(final DownloadListAdapter downloadListAdapter) {
		this.adapter = downloadListAdapter;
	}
}
