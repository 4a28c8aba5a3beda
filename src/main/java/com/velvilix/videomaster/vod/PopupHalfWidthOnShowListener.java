/*
 * On show, resizes the dialog's window to half the display width. It reads the window's current
 * layout params, changes only the width and writes them back, so the new width takes effect.
 */
package com.velvilix.videomaster.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * 窗口显示时将宽度设为屏幕宽度一半的监听器
 */
final class PopupHalfWidthOnShowListener implements DialogInterface.OnShowListener {

    final VodPlayerView view;

    PopupHalfWidthOnShowListener(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog)dialogInterface;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The view's context must be an Activity or the cast throws; for example, a
        // 1920-pixel-wide display gives 960.
        layoutParams.width = (int)(((Activity)view.getContext()).getWindowManager().getDefaultDisplay().getWidth() * 0.5);
        dialog.getWindow().setAttributes(layoutParams);
    }
}
