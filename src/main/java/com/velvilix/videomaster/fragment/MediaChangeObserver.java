/*
 * Requeries the fragment's video list whenever MediaProvider content changes, including changes
 * the app reports itself. Callbacks run on the Handler of the thread that created the observer.
 */
package com.velvilix.videomaster.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class MediaChangeObserver extends ContentObserver {
  public MediaChangeObserver(LocalVideoFragment localvideofragment) {
    super(new Handler());
    fragment = localvideofragment;
  }

  final LocalVideoFragment fragment;

  public final boolean deliverSelfNotifications() {
     return true;
  }

  public final void onChange(boolean selfChange) {
     fragment.queryVideos();
  }
}
