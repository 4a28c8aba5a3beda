package com.velvilix.videomaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Applies task status broadcasts to the owning DownloadActivity's views. The receiver is
 * registered through ctx.
 */
public class DownloadActivity$TaskCompeletBroadcastReceiver extends BroadcastReceiver {
    DownloadActivity$TaskCompeletBroadcastReceiver self;
    Context context = null;
    
    final DownloadActivity activity;
    
    public DownloadActivity$TaskCompeletBroadcastReceiver( com.velvilix.videomaster.DownloadActivity activity, Context ctx)  {
        super();
        this.activity = activity;
        this.context = ctx;
        this.self = this;
    }
    
    public final void registerAction(String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // The owning activity must unregister this receiver in onDestroy.
        this.context.registerReceiver(self, filter);
    }
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent.getAction()
                .equals("com.velvilix.download.receiver.TASK_STATUS_CHANGE")) {
            // -1 when the extra is missing, which matches no case, so the broadcast is ignored.
            final int state = paramIntent.getIntExtra(
                    "com.velvilix.download.intent.BROADCAST_TASK_STATE", -1);
            // A missing count defaults to 0, which the cases treat as no tasks.
            final int taskCount = paramIntent.getIntExtra("task_count", 0);
            switch (state) {
                case 0:
                	// State 0: the hint popup is built once and reused until onDestroy dismisses
                	// it and nulls it.
                	if(activity.hintPopup == null) {
                		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).
                				inflate(R.layout.task_complete_hint_layout, null);
                		activity.hintPopup = new PopupWindow(layout, 
                				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
                		activity.hintPopup.setFocusable(true);
                		activity.hintPopup.setOutsideTouchable(true);
                		// 153/255 is about 60% opaque black. Setting a background also lets
                		// outside touches dismiss the popup.
                		activity.hintPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));
                		activity.hintPopup.update();
                		layout.setOnTouchListener(new DownloadTouchListener(activity));
                	}
                	if(!activity.hintPopup.isShowing()) {
                		// Offset 50 px left of the title bar's left edge.
                		activity.hintPopup.showAsDropDown(activity.titleBar, -50, 0);
                	}
                	// Leaves edit mode when no tasks remain and disables the option, matching
                	// DownloadActivity's empty state.
                	if(activity.editMode && taskCount <= 0) {
						activity.editMode = !activity.editMode;
						activity.downloadAdapter.notifyDataSetChanged();
						activity.titleBar.setOptionTextVisibility(View.GONE);
						activity.titleBar.setOptionImageVisibility(View.VISIBLE);
						activity.titleBar.setOptionImageEnable(false);
                	}
                	if(taskCount <= 0) {
                		activity.emptyIconLayout.setVisibility(View.VISIBLE);
                    	activity.listView.setVisibility(View.GONE);
                	}
                    break;
                case 4:
                	if(activity.editMode && taskCount <= 0) {
						activity.editMode = !activity.editMode;
						activity.downloadAdapter.notifyDataSetChanged();
						activity.titleBar.setOptionTextVisibility(View.GONE);
						activity.titleBar.setOptionImageVisibility(View.VISIBLE);
						activity.titleBar.setOptionImageEnable(false);
                	}
                	// State 4: list or empty icon follows the reported count.
                	if(taskCount > 0) {
                		activity.emptyIconLayout.setVisibility(View.GONE);
                    	activity.listView.setVisibility(View.VISIBLE);
                	} else {
                		activity.emptyIconLayout.setVisibility(View.VISIBLE);
                    	activity.listView.setVisibility(View.GONE);
                	}
                    break;
               case 3:
            	   if(taskCount > 0) {
            		   activity.emptyIconLayout.setVisibility(View.GONE);
                   	   activity.listView.setVisibility(View.VISIBLE);
                   	   activity.titleBar.setOptionImageEnable(true);
            	   } else {
            		   activity.emptyIconLayout.setVisibility(View.VISIBLE);
                   	   activity.listView.setVisibility(View.GONE);
            	   }
                   break;
            }

        }
    }
    
}
