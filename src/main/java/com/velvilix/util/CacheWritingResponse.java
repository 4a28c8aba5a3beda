/*
 * Wraps an ImageResponseHandler so that decoding a downloaded stream also leaves a file at the
 * delegate's cache path. The path is computed once, in the constructor, from the delegate's
 * getCacheKey. decodeStream either copies the raw bytes to that file and decodes them back from
 * it, or decodes the stream directly and lets the delegate write the result; shouldCache decides
 * which.
 */
package com.velvilix.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * imageloader中和缓存有关的操作response
 *
 */
final class CacheWritingResponse extends ImageResponseHandler
{
    final ImageLoader manager;

    private ImageResponseHandler delegate;

    private String filePath;

    public CacheWritingResponse(ImageLoader manager, String key, ImageResponseHandler response, Object callbackObject)
    {
        this.manager = manager;
        this.delegate = response;
        this.filePath = response.getCacheKey(callbackObject, key);
    }

    public final ImageLoadResult decodeStream(Object callbackObject, InputStream iStream)
    {
        ImageLoadResult result = null;
        byte[] buffer = new byte[256];
        InputStream fIStream = null;
        FileOutputStream fOStream = null;
        // The output file is opened, and so truncated, before either branch; if it cannot be
        // opened, the input stream is never read and status 1 is returned.
        File file = new File(filePath);

        try
        {
            fOStream = new FileOutputStream(file);
        }
        catch (FileNotFoundException fnfex)
        {
            Log.e("AsyncCacheResponse", fnfex.toString());
            return new ImageLoadResult(1, null);
        }

        // If shouldCache is true, raw bytes are copied to the file and decoded from it. Otherwise
        // the stream is decoded directly and the delegate writes its own form via writeCache.
        if (delegate.shouldCache())
        {
            int byteCount = 0;

            try
            {
                // Copies in 256-byte chunks until read returns -1 at the end of the stream.
                while ((byteCount = iStream.read(buffer)) != -1)
                {
                    fOStream.write(buffer, 0, byteCount);
                }

            }
            catch (IOException ioex)
            {
                Log.e("AsyncCacheResponse", ioex.toString());
                // A failed copy returns status 5 without decoding; the finally block still closes
                // the file.
                return new ImageLoadResult(5, null);
            }
            finally
            {
                try
                {
                    fOStream.close();
                }
                catch (IOException e)
                {
                    Log.e("AsyncCacheResponse", e.toString());
                }
            }

            try
            {
                // Decoding reads back the file just written, so the caller's result comes from the
                // same bytes that are cached on disk.
                fIStream = new BufferedInputStream(new FileInputStream(file));
                result = delegate.decodeStream(callbackObject, fIStream);
            }
            catch (FileNotFoundException fnfex)
            {
                Log.e("AsyncCacheResponse", fnfex.toString());
                result = new ImageLoadResult(1, null);
            }
            finally
            {
                if (fIStream != null)
                {
                    try
                    {
                        fIStream.close();
                    }
                    catch (IOException e)
                    {
                        Log.e("AsyncCacheResponse", e.toString());
                    }
                }
            }

        }
        else
        {
            // The delegate must return a non-null result here, because its status is read directly
            // below.
            result = delegate.decodeStream(callbackObject, iStream);

            if (result.getStatus() == 0)
            {
                // Only a status-0 result is written; the base writeCache writes nothing, which
                // leaves the file empty.
                delegate.writeCache(result.getData(), fOStream);
            }

            try
            {
                fOStream.close();
            }
            catch (IOException e)
            {
                Log.e("AsyncCacheResponse", e.toString());
            }
        }
        return result;
    }

    public final String getCacheKey(Object callbackObject, String key)
    {
        return delegate.getCacheKey(callbackObject, key);
    }
}
