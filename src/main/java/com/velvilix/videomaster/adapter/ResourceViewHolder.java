/*
 * Caches the subviews of one nearby-resource row. NearbyResourceAdapter creates one per inflated
 * row and keeps it as the row's tag, and bindView sets the download button, name and size through
 * the getters.
 */
package com.velvilix.videomaster.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videomaster.R;

final class ResourceViewHolder {
	NearbyResourceAdapter adapter;
	
	private Button downloadButton;
	private TextView nameView;
	private TextView sizeView;
	private ImageView previewView;

	/**
	 * Each view is looked up once here; an id missing from the layout leaves that field null.
	 */
	public ResourceViewHolder(NearbyResourceAdapter adapter, View view) {
		this.adapter = adapter;
		downloadButton = (Button) view.findViewById(R.id.download_btn);
		previewView = (ImageView) view.findViewById(R.id.preview);
		nameView = (TextView) view.findViewById(R.id.resource_name);
		sizeView = (TextView) view.findViewById(R.id.resource_size);
	}

	public Button getDownloadButton() {
		return downloadButton;
	}

	public TextView getNameView() {
		return nameView;
	}

	public TextView getSizeView() {
		return sizeView;
	}
}
