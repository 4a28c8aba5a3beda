/*
 * Ties the proxy to a SurfaceHolder's lifecycle. Creation records the surface, attaches it as the
 * display and keeps the screen on, then starts preparation if the proxy is in state 2. Destruction
 * detaches the surface, and size changes are forwarded to the proxy.
 */
package com.velvilix.videomaster.player;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
    final MediaPlayerProxy proxy;

    SurfaceCallback(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {

        // Any exception from resizing is printed and swallowed, so the surface callback never
        // throws it.
        try {
            proxy.changeVideoSize(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        proxy.mIsSurfaceCreated = true;

        proxy.setDisplay(holder);
        proxy.setScreenOnWhilePlaying(true);

        // surface 创建后，再对已初始化的播放器调用 prepareAsync
        if (proxy.mMPState == 2) {
            proxy.setScreenOnWhilePlaying(true);
            // prepareAsync runs after setDisplay, so the player prepares with this surface already
            // attached.
            proxy.prepareAsync();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        proxy.mIsSurfaceCreated = false;
        // The display is cleared once the created flag is off.
        proxy.setDisplay(null);
        proxy.setScreenOnWhilePlaying(false);
    }
}
