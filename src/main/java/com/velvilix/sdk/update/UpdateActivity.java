/*
 * The screen the update flow is shown on. UpdateManager decides the state, and this activity only
 * rebuilds its layout and wires its buttons to listeners that call back into the manager. The
 * manager's activity field points here while the screen exists, so the manager can push new states
 * to it. States arrive as handler messages (what 2, arg1 state, arg2 type), and the download
 * thread posts progress the same way (what 1, arg1 bytes done, arg2 total).
 */
package com.velvilix.sdk.update;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvilix.sdk.BaseActivity;
import com.velvilix.videomaster.R;

/***
 * 更新界面。状态：1 发现新版本，2 下载中，3 正在检查，4 检查失败，8 下载失败；
 * 更新类型为 3（强制更新）时取消即退出程序
 *
 */
public class UpdateActivity extends BaseActivity {
	UpdateManager manager;
	int updateType;
	// 1202 通知上的下载进度
	UpdateNotification notification;
	int percent;
	int state;
	int downloadedBytes;
	int totalBytes;
	UpdateHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = UpdateManager.getInstance(this);
		notification = manager.notification;
		handler = new UpdateHandler(this);
		// Registering before clearing starting makes later changeState calls reach this screen
		// instead of starting another one.
		manager.activity = this;
		manager.starting = false;
		// dispatchMessage runs the message at once on this thread, so the state the manager saved
		// while the screen was launching is applied during onCreate.
		handler.dispatchMessage(handler.obtainMessage(2, manager.startState, manager.startType));
	}

	@Override
	protected void onDestroy() {
		// A newer screen may already have registered itself, so the field is cleared only if it
		// still points here.
		if (manager.activity == this)
			manager.activity = null;
		super.onDestroy();
	}

	/**
	 * 管理器让界面换到某个状态，100 为关闭
	 */
	final void changeState(int state, int type) {
		// Queued with sendToTarget rather than run inline, so callers such as the download thread
		// get the layout change on the handler's thread.
		handler.obtainMessage(2, state, type).sendToTarget();
	}

	final void notifyLayout(int state, int type) {
		// State and type are recorded even for codes the switch does not handle, such as 100,
		// which leaves the current layout in place.
		this.state = state;
		updateType = type;
		switch (state) {
			case 1:// 发现新版本
				setContentView(R.layout.update_new_release);
				((TextView) findViewById(R.id.update_notes)).setText(manager.release.notes);
				Button cancel = (Button) findViewById(R.id.update_cancel);
				// For a forced update, confirm starts the download directly, cancel turns into
				// exit, and the close button is hidden, so the screen cannot be left without
				// updating.
				if (type == 3) {// 强制更新，取消即退出
					findViewById(R.id.update_confirm).setOnClickListener(new ConfirmDownloadClickListener(this));
					cancel.setText(R.string.update_exit);
					cancel.setOnClickListener(new CancelDownloadClickListener(this));
					findViewById(R.id.update_close).setVisibility(View.GONE);
				} else {
					findViewById(R.id.update_confirm).setOnClickListener(new ConfirmUpdateClickListener(this));
					cancel.setOnClickListener(new CancelUpdateClickListener(this));
					findViewById(R.id.update_close).setOnClickListener(new FinishClickListener(this));
				}
				break;
			case 2:// 下载中
				setContentView(R.layout.update_downloading);
				Button stop = (Button) findViewById(R.id.download_stop);
				// A forced download offers only exit: the hide button that would move the download
				// into the notification is removed.
				if (type == 3) {
					stop.setText(R.string.update_exit);
					stop.setOnClickListener(new ExitAppClickListener(this));
					findViewById(R.id.download_hide).setVisibility(View.GONE);
				} else {
					stop.setOnClickListener(new StopDownloadClickListener(this));
					findViewById(R.id.download_hide).setOnClickListener(new HideDownloadClickListener(this));
				}
				break;
			case 3:// 正在检查
				setContentView(R.layout.update_checking);
				findViewById(R.id.check_cancel).setOnClickListener(new CancelCheckClickListener(this));
				break;
			case 4:// 检查失败
				setContentView(R.layout.update_check_failed);
				findViewById(R.id.check_retry).setOnClickListener(new CheckUpdateClickListener(this));
				findViewById(R.id.check_close).setOnClickListener(new CloseClickListener(this));
				break;
			case 8:// 下载失败
				setContentView(R.layout.update_download_failed);
				findViewById(R.id.download_retry).setOnClickListener(new RetryClickListener(this));
				findViewById(R.id.download_dismiss).setOnClickListener(new DismissClickListener(this));
				break;
		}
	}
}
