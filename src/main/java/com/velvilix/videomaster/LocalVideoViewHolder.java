/*
 * Holds the child views of one local-video row; the adapter's newView fills them and stores the
 * holder as the row tag.
 */
package com.velvilix.videomaster;

import android.widget.ImageView;
import android.widget.TextView;

final class LocalVideoViewHolder {
	ImageView thumb;
	TextView nameText;
	TextView sizeText;
	TextView durationText;
	
	ImageView playIcon;
	ImageView checkButton;
	
	final LocalVideoAdapter adapter;
	private LocalVideoViewHolder(final LocalVideoAdapter localVideoAdapter) {
		this.adapter = localVideoAdapter;
	}

	/**
	 * The byte argument is ignored; this constructor only gives package code access to the private
	 * one.
	 */
	LocalVideoViewHolder(final LocalVideoAdapter localVideoAdapter, byte marker) {
		this(localVideoAdapter);
	}
}
