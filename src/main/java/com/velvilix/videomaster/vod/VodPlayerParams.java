/*
 * Serializable playlist of EpisodeInfo records with a current index and a source type. Callers add
 * episodes, then read or move the current one. getCurrentEpisode and the move methods return null
 * rather than throwing when the index falls outside the list.
 */
package com.velvilix.videomaster.vod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VodPlayerParams implements Serializable
{
    private static final long serialVersionUID = 2023779537672018453L;
    private List mEpisodeInfoList = null;
    private VodSourceType mVodSourceType = null;
    /**
     * Zero-based index into mEpisodeInfoList. setCurEpisode stores any value without checking, so
     * getCurrentEpisode may return null afterwards.
     */
    private int mCurEP = 0;
    
    public static enum VodSourceType
    {
        local_appinner, /* 同一应用程序内启动 */
        local_system, /* 本地来源：系统应用启动 */
        local_navigate
        /* 本地来源：应用管理跳转 */
    }

    public VodPlayerParams(VodSourceType vodSourceType)
    {
        mEpisodeInfoList = new ArrayList();
        mVodSourceType = vodSourceType;
    }

    public void addEpisode(EpisodeInfo episodeInfo)
    {
        mEpisodeInfoList.add(episodeInfo);
    }

    public void clearEpisodes()
    {
        mEpisodeInfoList.clear();
        // Resetting the index keeps it pointing at the first episode added next.
        mCurEP = 0;
    }
    
    public int getEpisodeCount()
    {
        return mEpisodeInfoList.size();
    }

    public EpisodeInfo getCurrentEpisode()
    {
        if(mCurEP < 0 || mCurEP >= mEpisodeInfoList.size())
        {
            return null;
        }
        
        return (EpisodeInfo) mEpisodeInfoList.get(mCurEP);
    }

    public void setCurEpisode(int curEP)
    {
        mCurEP = curEP;
    }
    
    public EpisodeInfo moveToPreEpisode()
    {
    	// The same undo rule applies at the front: from index 0 the index goes back to 0 and null
    	// is returned.
    	mCurEP--;
    	
    	if(mCurEP < 0 || mCurEP >= mEpisodeInfoList.size())
    	{
    		mCurEP++;
    		return null;
    	}
    	
    	return (EpisodeInfo) mEpisodeInfoList.get(mCurEP);
    }
    
    public EpisodeInfo moveToNextEpisode()
    {
    	// A step that leaves the list is undone and null is returned: with 3 episodes at index 2,
    	// the index tries 3, is restored to 2, and null comes back.
    	mCurEP++;
    	
    	if(mCurEP < 0 || mCurEP >= mEpisodeInfoList.size())
    	{
    		mCurEP--;
    		return null;
    	}
    	
    	return (EpisodeInfo) mEpisodeInfoList.get(mCurEP);
    }

    public VodSourceType getSourceType()
    {
        return mVodSourceType;
    }
    
    /**
     * 根据尺寸类型查找当前节点
     * @param sizeType 尺寸类型
     */
	public EpisodeInfo changeEpisodeBySizeType(int sizeType)
	{
		EpisodeInfo info = null;

		// The first entry with a matching mSizeType becomes current. With no match (or an empty
		// list) null is returned and the current entry stays.
		for (int i = 0; i < mEpisodeInfoList.size(); i++)
		{
			info = (EpisodeInfo) mEpisodeInfoList.get(i);
			if (info.mSizeType == sizeType)
			{
				mCurEP = i;
				return info;
			}
		}

		return null;
	}
}
