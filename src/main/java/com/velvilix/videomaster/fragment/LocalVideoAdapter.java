/*
 * Binds rows of the media cursor to list items and loads each row's video thumbnail
 * asynchronously. `newView` inflates a row and registers its thumbnail view. `bindView` fills the
 * text fields, then either shows a cached bitmap or shows a placeholder while starting a load
 * whose result comes back through `onImageLoaded`. Each thumbnail view's tag holds the path it
 * currently shows, so late results for recycled rows are not displayed. `cancelPendingLoads`
 * cancels requests for every thumbnail view created so far and must run when the list goes away.
 */
package com.velvilix.videomaster.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.util.BitmapCache;
import com.velvilix.util.ImageCallback;
import com.velvilix.util.ImageLoadRequest;
import com.velvilix.util.ImageLoadResult;
import com.velvilix.util.ImageLoader;
import com.velvilix.util.ExecutorProvider;
import com.velvilix.util.StorageUtil;
import com.velvilix.util.VideoThumbLoader;
import com.velvilix.videomaster.R;

import java.util.ArrayList;
import java.util.Iterator;

final class LocalVideoAdapter extends CursorAdapter implements ImageCallback {
    final LocalVideoFragment2 fragment;
    /**
     * Every thumbnail ImageView created by `newView`, kept so their pending loads can be cancelled
     * together.
     */
    private ArrayList thumbViews;

    public LocalVideoAdapter(LocalVideoFragment2 localvideofragment, Context context) {
        super(context, null, false);
        thumbViews = new ArrayList();
        fragment = localvideofragment;
    }

    public final void cancelPendingLoads() {
        ImageView view;
        // The loop's update clause cancels the request for the view that the body just took from
        // the iterator.
        for (Iterator iterator = thumbViews.iterator(); iterator.hasNext(); ImageLoader.getInstance()
                .cancelRequest(view))
            view = (ImageView) iterator.next();

        thumbViews.clear();
    }

    @Override
    public final void onImageLoaded(ImageLoadResult result) {
        String path = result.getPath();
        ImageView view = (ImageView) result.getTarget();
        Bitmap newThumb = (Bitmap) result.getData();
        String message = "set thumb view with image path = " + path + "tag = " + view.getTag();
        // A bitmap is shown only if the view's tag still equals the result's path. For example, a
        // row recycled from a.mp4 to b.mp4 has tag b.mp4, so a late a.mp4 result falls through to
        // the default drawable instead.
        if (view != null && path != null && newThumb != null && path.equals(view.getTag())) {
            view.setImageBitmap(newThumb);
        } else if (view != null) {
            view.setImageResource(R.drawable.video_default_pic);
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        try {
            AllVideosItemHolder holder = (AllVideosItemHolder) view.getTag();
            holder.nameView.setText(cursor.getString(cursor.getColumnIndex("_display_name")));
            holder.sizeView.setText(StorageUtil.formatSize(cursor.getLong(cursor.getColumnIndex("_size")), 1));
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            int heighlight = cursor.getInt(cursor.getColumnIndex("high_light"));
            // A duration of zero or less hides both the duration text and the play icon.
            if (duration > 0L) {
                holder.durationView.setText(StorageUtil.formatDuration(duration));
                holder.durationView.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.durationView.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
            }
            // Only the value 1 shows the new-video badge; any other value hides it.
            if (heighlight == 1) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
            
            String videoPath = cursor.getString(cursor.getColumnIndex("_path"));
            // The tag is set before any image is delivered, because `onImageLoaded` compares
            // against it.
            holder.thumb.setTag(videoPath);
            Log.e("path", videoPath);
            Bitmap mBmp = BitmapCache.getBitmap(videoPath);
            ImageLoadRequest request = ImageLoader.getInstance().getHolder(holder.thumb);
            // On a cache hit, any request still running for this recycled view is cancelled so it
            // cannot replace the cached image.
            if (mBmp != null) {
                request.cancel();
                this.onImageLoaded(new ImageLoadResult(0, mBmp, videoPath, holder.thumb));
            } else {
                // The placeholder is delivered with the row's own path so it passes the tag check,
                // and then the real thumbnail is loaded on the shared executor.
                onImageLoaded(new ImageLoadResult(0, PlaceholderThumbnail.getDefaultBitmap(), videoPath, holder.thumb));
                request.load(videoPath, new VideoThumbLoader(), this, holder.thumb, ExecutorProvider.getInstance().getExecutor());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.list_item_local_list, viewgroup, false);
        // The holder is attached as the view tag, which is how `bindView` finds it.
        AllVideosItemHolder holder = new AllVideosItemHolder(LocalVideoAdapter.this,(byte)0);
        view.setTag(holder);
        holder.thumb = (ImageView) view.findViewById(R.id.thumb);
        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.nameView = (TextView) view.findViewById(R.id.filename);
        holder.sizeView = (TextView) view.findViewById(R.id.filesize);
        holder.durationView = (TextView) view.findViewById(R.id.duration);
        holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
        holder.newIcon = (ImageView) view.findViewById(R.id.new_video_icon);
        ImageLoader.getInstance().getHolder(holder.thumb);
        // Recorded so `cancelPendingLoads` can reach this view's request when the fragment is
        // destroyed.
        thumbViews.add(holder.thumb);
        return view;
    }
}
