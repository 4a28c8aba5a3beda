package com.velvilix.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 
 * 后台加载一张图片：本地路径直接交给handler；http地址先下载到handler给出的缓存文件再加载。
 * 结果在UI线程交给callback
 */
final class ImageLoadTask extends AsyncTask<Object, Void, ImageLoadResult>
{
    final ImageLoader manager;

    private String url;

    private ImageResponseHandler handler;

    private ImageCallback callback;

    private Object callbackObject;

    ImageLoadTask(ImageLoader manager, String url, ImageResponseHandler handler, ImageCallback callback, Object callbackObject)
    {
        this.manager = manager;
        this.url = url;
        this.handler = handler;
        this.callback = callback;
        this.callbackObject = callbackObject;
    }

    @Override
    protected final ImageLoadResult doInBackground(Object... params)
    {
        String path = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
        {
            // 缓存文件存在就不再下载
            path = handler.getCacheKey(callbackObject, url);
            File file = new File(path);
            if (!file.exists())
            {
                File tmpFile = new File(path + ".tmp");
                InputStream in = null;
                OutputStream out = null;
                try
                {
                    in = new URL(url).openStream();
                    out = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    out = null;
                    tmpFile.renameTo(file);
                }
                catch (Exception e)
                {
                    Log.e("ImageLoadTask", e.toString());
                    tmpFile.delete();
                    return new ImageLoadResult(1, null, url, callbackObject);
                }
                finally
                {
                    try
                    {
                        if (in != null)
                        {
                            in.close();
                        }
                        if (out != null)
                        {
                            out.close();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("ImageLoadTask", e.toString());
                    }
                }
            }
        }
        return handler.loadLocal(callbackObject, path);
    }

    @Override
    protected final void onPostExecute(ImageLoadResult result)
    {
        callback.onImageLoaded(result);
    }
}
