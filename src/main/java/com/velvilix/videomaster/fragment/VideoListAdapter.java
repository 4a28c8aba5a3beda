/*
 * Binds MediaProvider rows to video list items and loads their thumbnails in the background.
 * newView inflates a row, caches its views in a VideoItemHolder and records the thumbnail view.
 * bindView fills in the name, size, duration and new mark, then either shows a cached bitmap at
 * once or shows the default image while ImageLoader fetches one through VideoThumbLoader. Each
 * thumbnail view is tagged with its row's path, and onImageLoaded shows a bitmap only when its
 * path still matches that tag, so a recycled row does not show another row's image.
 * LocalVideoFragment calls releaseViews in onDestroy to cancel the loads on every recorded view.
 */
package com.velvilix.videomaster.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.util.BitmapCache;
import com.velvilix.util.ExecutorProvider;
import com.velvilix.util.ImageLoadRequest;
import com.velvilix.util.ImageLoadResult;
import com.velvilix.util.ImageLoader;
import com.velvilix.util.StorageUtil;
import com.velvilix.util.VideoThumbLoader;
import com.velvilix.videomaster.R;

import java.util.ArrayList;
import java.util.Iterator;

final class VideoListAdapter extends CursorAdapter implements com.velvilix.util.ImageCallback {

  final LocalVideoFragment fragment;
  /**
   * Every thumbnail view newView has created, so releaseViews can cancel the pending load on each
   * one.
   */
  private ArrayList thumbViews = new ArrayList();
  public VideoListAdapter(LocalVideoFragment localvideofragment,Context context) {
    // Starts with no cursor and with auto-requery off; the fragment supplies every cursor through
    // changeCursor.
    super(context, null, false);
    fragment = localvideofragment;
    }

    public final void releaseViews() {
      for (Iterator i = thumbViews.iterator(); i.hasNext(); ) {
          ImageView imageview = (ImageView) i.next();
    	  ImageLoader.getInstance().cancelRequest(imageview);
      }
      thumbViews.clear();
    }

    @Override
    public final void onImageLoaded(ImageLoadResult imageloadresult) {
      String path = imageloadresult.getPath();
      ImageView imageview = (ImageView) imageloadresult.getTarget();
      Bitmap bitmap = (Bitmap) imageloadresult.getData();
      (new StringBuilder()).append("set thumb view with image path = ").append(path).append("tag = ").append(imageview.getTag()).toString();
      // Only show the bitmap if the view still belongs to this path
      if ((imageview == null) || (path == null) || (bitmap == null) || (!path.equals(imageview.getTag())))
      {
        // On a tag mismatch or missing data the view shows video_default_pic. For example, a row
        // recycled from path a to path b rejects a late result for a.
        if (imageview != null) {
          imageview.setImageResource(R.drawable.video_default_pic);
        }
      }
      else {
        imageview.setImageBitmap(bitmap);
      }
    }


  /**
   * An exception in any step ends binding for that row and is not rethrown.
   */
  public final void bindView(View view, Context context, Cursor cursor) {
	    try{
    	VideoItemHolder videoitemholder = (VideoItemHolder) view.getTag();
    	videoitemholder.nameView.setText(cursor.getString(cursor.getColumnIndex("_display_name")));
    	videoitemholder.sizeView.setText(StorageUtil.formatSize(cursor.getLong(cursor.getColumnIndex("_size")), 1));
    	long duration = cursor.getLong(cursor.getColumnIndex("duration"));
    	// newIcon shows exactly when high_light is 1.
    	int highLight = cursor.getInt(cursor.getColumnIndex("high_light"));
    	// The duration text and play icon appear only for a positive duration; 0 or a negative
    	// value hides both.
    	if (duration > 0L) {
    		videoitemholder.durationView.setText(StorageUtil.formatDuration(duration));
    		videoitemholder.durationView.setVisibility(View.VISIBLE);
    		videoitemholder.playIcon.setVisibility(View.VISIBLE);
    	} else {
    		videoitemholder.durationView.setVisibility(View.GONE);
    		videoitemholder.playIcon.setVisibility(View.GONE);
    	}
    	// newIcon shows only for a value of exactly 1; any other value hides it.
    	if (highLight == 1) {
    		videoitemholder.newIcon.setVisibility(View.VISIBLE);
    	} else {
    		videoitemholder.newIcon.setVisibility(View.GONE);
    	}
    	String path = cursor.getString(cursor.getColumnIndex("_path"));
    	// The tag must be set before any onImageLoaded call for this row, because that method
    	// compares the result's path with it.
    	videoitemholder.thumb.setTag(path);
    	Bitmap bitmap = BitmapCache.getBitmap(path);
    	ImageLoadRequest imageloadrequest = ImageLoader.getInstance().getHolder(videoitemholder.thumb);
    	// On a cache hit, any load still running for this view, possibly for its previous row, is
    	// cancelled before the cached bitmap is shown.
    	if (bitmap != null) {
    		imageloadrequest.cancel();
    		onImageLoaded(new ImageLoadResult(0, bitmap, path, videoitemholder.thumb));
    	} else {
    		// On a cache miss, the default bitmap is shown first, or video_default_pic if it is
    		// null. Then a background load starts, and its result comes back through
    		// onImageLoaded.
    		onImageLoaded(new ImageLoadResult(0, DefaultThumbnail.getDefaultBitmap(), path, videoitemholder.thumb));
    		imageloadrequest.load(path, new VideoThumbLoader(), this, videoitemholder.thumb, ExecutorProvider.getInstance().getExecutor());
    	}
    }catch (Exception exception) {
		return;
	  }
}

  public final View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
    // Inflated with attachToRoot set to false; the list attaches the row itself.
    View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.list_item_local_list, viewgroup, false);
    VideoItemHolder videoitemholder = new VideoItemHolder(this);
    view.setTag(videoitemholder);
    videoitemholder.thumb = ((ImageView) view.findViewById(R.id.thumb));
    videoitemholder.thumb.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
    videoitemholder.nameView = ((TextView) view.findViewById(R.id.filename));
    videoitemholder.sizeView = ((TextView) view.findViewById(R.id.filesize));
    videoitemholder.durationView = ((TextView) view.findViewById(R.id.duration));
    videoitemholder.playIcon = ((ImageView) view.findViewById(R.id.play_icon));
    videoitemholder.newIcon = ((ImageView) view.findViewById(R.id.new_video_icon));
    ImageLoader.getInstance().getHolder(videoitemholder.thumb);
    // Recorded so that releaseViews can cancel this view's load later; the list only grows until
    // releaseViews clears it.
    thumbViews.add(videoitemholder.thumb);
    return view;
  }
}
