/*
 * Per-row view holder that caches a list item's child views so `bindView` can fill them without
 * looking them up again.
 */
package com.velvilix.videomaster.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class AllVideosItemHolder {
    final LocalVideoAdapter adapter;
    ImageView playIcon;
    ImageView newIcon;
    TextView durationView;
    TextView sizeView;
    ImageView thumb;
    TextView nameView;

    private AllVideosItemHolder(LocalVideoAdapter localvideoadapter) {
        adapter = localvideoadapter;
    }

    /**
     * The byte argument is ignored; it only selects this constructor, which
     * `LocalVideoAdapter.newView` calls.
     */
    AllVideosItemHolder(LocalVideoAdapter localvideoadapter, byte marker) {
        this(localvideoadapter);
    }
}
