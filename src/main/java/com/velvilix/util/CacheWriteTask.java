package com.velvilix.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 
 * 后台打开key（http地址或本地文件）的数据流，交给CacheWritingResponse写缓存并解码，结果在UI线程回调
 */
final class CacheWriteTask extends AsyncTask<Object, Void, ImageLoadResult>
{
    final ImageLoader manager;

    private String key;

    private ImageResponseHandler response;

    private ImageCallback callback;

    private Object callbackObject;

    CacheWriteTask(ImageLoader manager, String key, String imgPath, ImageResponseHandler response, ImageCallback callback, Object callbackObject)
    {
        this.manager = manager;
        this.key = key;
        this.response = response;
        this.callback = callback;
        this.callbackObject = callbackObject;
    }

    @Override
    protected final ImageLoadResult doInBackground(Object... params)
    {
        InputStream stream = null;
        try
        {
            // The prefix test is case-sensitive, so an upper-case scheme would be opened as a file
            // path.
            if (key.startsWith("http://") || key.startsWith("https://"))
            {
                stream = new URL(key).openStream();
            }
            else
            {
                stream = new FileInputStream(key);
            }
            return response.decodeStream(callbackObject, stream);
        }
        catch (IOException e)
        {
            Log.e("CacheWriteTask", e.toString());
            // This catches an IOException from opening the stream or from decodeStream itself.
            return new ImageLoadResult(1, null);
        }
        finally
        {
            // The stream is null when opening failed, so there is nothing to close.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    Log.e("CacheWriteTask", e.toString());
                }
            }
        }
    }

    @Override
    protected final void onPostExecute(ImageLoadResult result)
    {
        // AsyncTask skips onPostExecute for a cancelled task, so a cancelled write produces no
        // callback.
        callback.onImageLoaded(result);
    }
}
