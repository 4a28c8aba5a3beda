/*
 * Caches the four subviews of one nearby-account list row so binding does not search the layout
 * again. NearbyAccountAdapter creates one per inflated row, stores it as the row's tag, and reads
 * the views through the getters when binding.
 */
package com.velvilix.videomaster.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videomaster.R;

final class AccountViewHolder {
	NearbyAccountAdapter adapter;
	
	private TextView accountIdView;
	private TextView resourceCountView;
	private TextView distanceView;
	private ImageView portraitView;
	
	/**
	 * Each view is looked up once here; an id missing from the layout leaves that field null.
	 */
	public AccountViewHolder(NearbyAccountAdapter adapter, View layout) {
		this.adapter = adapter;
		accountIdView = (TextView) layout.findViewById(R.id.account_id);
		resourceCountView = (TextView) layout.findViewById(R.id.resource_count);
		distanceView = (TextView) layout.findViewById(R.id.distance);
		portraitView = (ImageView) layout.findViewById(R.id.protrait);
	}

	/**
	 * @return the accountIdView
	 */
	public TextView getAccountIdView() {
		return accountIdView;
	}

	/**
	 * @return the resourceCountView
	 */
	public TextView getResourceCountView() {
		return resourceCountView;
	}

	/**
	 * @return the distanceView
	 */
	public TextView getDistanceView() {
		return distanceView;
	}

	/**
	 * @return the portraitView
	 */
	public ImageView getPortraitView() {
		return portraitView;
	}
}
