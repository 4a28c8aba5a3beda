/*
 * Lists the resources of the current episode in a VOD playback activity, one TextView per
 * resource. The resource whose URL equals the activity's current URL is drawn in the selected
 * color. The count comes from the episode's resource list, while items come from the activity's
 * getResourceData, so both must describe the same list.
 */
package com.velvilix.videomaster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilix.videomaster.vod.EpisodeInfo;
import com.velvilix.videomaster.vod.EpisodeInfo.SingleResourceData;

import java.util.List;

final class EpisodeListAdapter extends BaseAdapter {
		final VodPlayActivity activity;
		
		public EpisodeListAdapter(final VodPlayActivity vodActivity) {
			this.activity = vodActivity;
			inflater = LayoutInflater.from(vodActivity);
			
		}

		private LayoutInflater inflater;
		@Override
		public int getCount() {
			// If the params, the episode or the resource list is missing, the list is empty rather
			// than failing.
			if (activity.playerParams != null) {
				EpisodeInfo ep = activity.playerParams.getCurrentEpisode();
				if (ep != null) {
					List<SingleResourceData> resources = ep
							.getResourceDataList();
					if (resources != null) {
						return resources.size();
					}
				}
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return activity.getResourceData(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleResourceData resourceData = null;
			resourceData = (SingleResourceData) getItem(position);
			TextView textView = null;
			// A recycled row is reused when given, and the cast below requires the item layout's
			// root to be a TextView.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.vod_player_episode_list_item, null);
			}
			textView = (TextView) convertView;

			textView.setText(resourceData.mName);

			// The color is set in both branches so a recycled row never keeps the selected color.
			if (activity.currentUrl != null
					&& resourceData.mUrl.equals(activity.currentUrl)) {
				textView.setTextColor(activity.getResources().getColor(R.color.vod_player_text_slected));

			} else {
				textView.setTextColor(activity.getResources().getColor(R.color.vod_player_text_normal));

			}

			return convertView;
		}

	}
