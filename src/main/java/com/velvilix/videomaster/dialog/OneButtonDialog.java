/*
 * Builds a one-button dialog with the icon hidden and the bottom button shown. The button's tag
 * holds a DialogInterface listener, which OneButtonClickListener reads and calls with index 0 at
 * click time. The constructor installs OneButtonDismissListener, and setButtonListener swaps in a
 * caller's handler. A replacement handler must dismiss the dialog itself if it should close,
 * because only the default one does.
 */
package com.velvilix.videomaster.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.uibase.StyledDialog;
import com.velvilix.videomaster.R;

/** 图标和信息,一个按钮的弹出框*/
public final class OneButtonDialog extends StyledDialog
{
	private Context context;
	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;
	private TextView bottomButton;
	private DialogInterface.OnClickListener clickListener = null;

	public OneButtonDialog(final Context context)
	{
		super(context, R.style.bt_dialog);
		// Keeps the context as passed, not its application context, and inflates with it.
		this.context = context;
		View root = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_one_button, null);
		iconView = (ImageView) root.findViewById(R.id.dlg_left_icon);
		iconView.setVisibility(View.GONE);
		titleView = (TextView) root.findViewById(R.id.dlg_title);
		contentView = (TextView) root.findViewById(R.id.dlg_content);
		bottomButton = (TextView) root.findViewById(R.id.dlg_bottom_btn);
		bottomButton.setVisibility(View.VISIBLE);

		// Always null here, because the field initializer has just run, so the default dismiss
		// handler is always installed.
		if (clickListener == null)
		{
			setButtonListener(new OneButtonDismissListener(this));
		}
		setContentView(root);
	}

	/** 设置提示内容 */
	public final void setContentText(String text)
	{
		if (text != null)
		{
			contentView.setText(text);
		}
	}

	/** 设置按钮文字 */
	public final void setBottomButtonText(String text)
	{
		if (text != null)
		{
			bottomButton.setText(text);
		}
	}

	/** 设置按钮监听,为null时忽略 */
	public final void setButtonListener(final DialogInterface.OnClickListener l)
	{
		if (l != null)
		{
			clickListener = l;
			// The tag is read on each click, so the listener set most recently is the one that
			// runs.
			bottomButton.setTag(l);
			bottomButton.setOnClickListener(new OneButtonClickListener(this));
		}
	}

}
