/*
 * Fetches one URL on a background thread, reads the body as UTF-8 text and parses it as JSON. A
 * refresh task also stores the raw text in a cache file. A non-200 code, an IOException or a null
 * parse result each end as a null result. onPostExecute hands that result to
 * JsonAdapter.onResponse on the UI thread. readCache reads the same file back for the adapter.
 */
package com.velvilix.json;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台GET一个URL并解析成JSON对象；刷新的应答写入缓存文件。结果交回JsonAdapter。
 */
final class JsonRequestTask extends AsyncTask<String, Void, JsonWrapper>
{
    final JsonAdapter adapter;

    final boolean more;

    /**
     * 请求的条目数
     */
    final int count;

    /**
     * Null for load-more tasks, which turns off cache writing.
     */
    private final String cacheFile;

    JsonRequestTask(JsonAdapter adapter, boolean more, int count, String cacheFile)
    {
        this.adapter = adapter;
        this.more = more;
        this.count = count;
        this.cacheFile = cacheFile;
    }

    static JsonWrapper readCache(File file)
    {
        try
        {
            // A missing file throws FileNotFoundException, which is an IOException, so having no
            // cache yields null.
            InputStream in = new FileInputStream(file);
            try
            {
                return JsonWrapper.parse(readText(in));
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        // Bytes are collected first and decoded once, so a multi-byte character split across two
        // reads still decodes correctly.
        return out.toString("UTF-8");
    }

    @Override
    protected JsonWrapper doInBackground(String... urls)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String text;
            try
            {
                // The early return still runs the finally block, so the connection is disconnected
                // on every path.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    return null;
                }
                InputStream in = connection.getInputStream();
                text = readText(in);
                in.close();
            }
            finally
            {
                connection.disconnect();
            }
            JsonWrapper json = JsonWrapper.parse(text);
            // Text is cached only after it parses, so an unparsable body never replaces the last
            // good cache.
            if (json != null && cacheFile != null)
            {
                writeCache(text);
            }
            return json;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * 缓存写不成只是下次没有缓存可显示
     */
    private void writeCache(String text)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(cacheFile);
            out.write(text.getBytes("UTF-8"));
            out.close();
        }
        catch (IOException e)
        {
        }
    }

    @Override
    protected void onPostExecute(JsonWrapper result)
    {
        // Runs on the UI thread. AsyncTask skips this for a cancelled task, so a cancelled request
        // never reaches the adapter.
        adapter.onResponse(this, result);
    }
}
