/*
 * Moves the first-loading view's shown percent one step toward its target and re-posts itself
 * after the update interval.
 */
package com.velvilix.videomaster.vod;

/**
 * 更新加载进度的Runnable
 * */
final class LoadingProgressRunnable implements Runnable {
    final VodPlayerFirstLoadingView loadingView;

    LoadingProgressRunnable(VodPlayerFirstLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void run() {
        loadingView.mTempPercent = (int) (loadingView.mTempPercent + VodPlayerFirstLoadingView.LOADING_UPDATE_INCREATMENT);
        loadingView.setPercent(loadingView.mTempPercent);
        // Reschedules only while the shown value is below mCurPercent; once it catches up, the
        // loop stops until something posts it again.
        if (loadingView.mTempPercent < loadingView.mCurPercent) {
            loadingView.postDelayed(loadingView.updateLoadPercentRunnable, VodPlayerFirstLoadingView.LOADING_UPDATE_INTEVAL);
        }
        // At 100 or more, any pending repost is removed, which ends the updates.
        if (loadingView.mTempPercent >= 100) {
            // finish loading
            loadingView.removeCallbacks(loadingView.updateLoadPercentRunnable);
        }
    }
}
