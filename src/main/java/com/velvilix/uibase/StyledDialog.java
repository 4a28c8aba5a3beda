/*
 * Dialog subclass whose constructor always applies the app's R.style.bt_dialog theme.
 */
package com.velvilix.uibase;

import android.app.Dialog;
import android.content.Context;

import com.velvilix.videomaster.R;

public class StyledDialog extends Dialog
{
    public StyledDialog(Context context, int theme)
    {
        super(context, R.style.bt_dialog);
    }
}
