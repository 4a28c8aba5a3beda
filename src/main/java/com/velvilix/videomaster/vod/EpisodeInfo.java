/*
 * Serializable record for one playable episode: its URL, identifiers, title, file size, duration,
 * next and previous flags, current play URL and position, format, optional sliced segment list and
 * a list of named resource URLs. Callers fill the public fields directly. Only the resource list
 * is private, and it grows through addOneResourceData. VodPlayerParams keeps a list of these
 * records and can select one by mSizeType.
 */
package com.velvilix.videomaster.vod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EpisodeInfo implements Serializable {
    /**
     * The fixed serial version id keeps previously serialized instances readable; changing it
     * makes reading old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -5539264522636232162L;
    public static class SingleResourceData implements Serializable {
        private static final long serialVersionUID = 8506728919898537523L;

        public String mUrl = null;
        public String mName;
    }

    public static final int VOD_TYPE_USE_CLOUD = 1;
    public static final int VOD_TYPE_USE_SERVER = 2;

    public int mVodType;
    public String mGCID;
    // 文件Url
    public String mUrl;
    // 文件id
    public String mID;
    // 文件标志
    public String mTag;
    // 文件标题
    public String mTitle;
    // 文件cid
    public String mCID;
    // 视频文件大小
    public long mFileSize;
    // 文件播放时长
    public int mDuration;
    // 文件播放时长字符串
    public String mDurationStr;

    public boolean mHaveNext = false;
    public boolean mHavePrev = false;

    public String mCurPlayUrl;

    public int mCurPlayPos;
    /**
     * 格式
     *
     */
    public enum VodVideoFormat {
        /**
         * 格式1
         */
        flv,
        /**
         * 格式2
         */
        mp4
    }

    /**
     * 视频格式
     */
    public VodVideoFormat mVodVideoFormat;

    public static class SlicedUrlInfo implements Serializable {
        private static final long serialVersionUID = 5047737814942279263L;
        public int mSlicedDuration;
        public String mSlicedUrl;
    }

    public boolean mSliced = false;
    public List mSlicedUrlList = null;
    public boolean mIsFinished = true;

    /**
     * VodPlayerParams.changeEpisodeBySizeType matches on this value; it stays 1 unless a caller
     * sets it.
     */
    public int mSizeType = 1;
    private List mResourceDataList = null;

    public void addOneResourceData(SingleResourceData resourceData) {
        // The list is created on the first add, so getResourceDataList returns null until then and
        // afterwards the list itself, not a copy.
        if (mResourceDataList == null) {
            mResourceDataList = new ArrayList();
        }
        mResourceDataList.add(resourceData);
    }

    public final List getResourceDataList() {
        return mResourceDataList;
    }
}
