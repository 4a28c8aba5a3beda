/*
 * Builds a one-button message dialog with the icon hidden and the bottom button shown. The
 * button's tag holds a MessageDismissListener, which MessageClickListener invokes, so tapping the
 * button only closes the dialog. No method replaces that listener. setTitleText falls back to the
 * tips string for null, while setContentText keeps the previous content when given null.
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

/** 显示信息的一个按钮的弹出对话框 */
public final class MessageDialog extends StyledDialog
{
	private Context context;
	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;
	private TextView bottomButton;
	private DialogInterface.OnClickListener clickListener = null;

	public MessageDialog(final Context context)
	{
		super(context, R.style.bt_dialog);
		this.context = context.getApplicationContext();
		View root = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_message, null);
		iconView = (ImageView) root.findViewById(R.id.dlg_left_icon);
		iconView.setVisibility(View.GONE);
		titleView = (TextView) root.findViewById(R.id.dlg_title);
		contentView = (TextView) root.findViewById(R.id.dlg_content);
		bottomButton = (TextView) root.findViewById(R.id.dlg_bottom_btn);
		bottomButton.setVisibility(View.VISIBLE);

		// Field initializers have already set clickListener to null, so this block runs on every
		// construction and installs the dismiss handler.
		if (clickListener == null)
		{
			DialogInterface.OnClickListener l = new MessageDismissListener(this);
			if (l != null)
			{
				clickListener = l;
				bottomButton.setTag(l);
				bottomButton.setOnClickListener(new MessageClickListener(this));
			}
		}
		// Unlike InputDialog, ListDialog and TwoButtonDialog, this dialog does not call
		// setCanceledOnTouchOutside.
		setContentView(root);
	}

	public final void setTitleText(String text)
	{
		if (text != null)
		{
			titleView.setText(text);
		} else
		{
			// Null shows the tips string resource rather than an empty title.
			titleView.setText(R.string.tips);
		}
	}

	/** 设置提示内容 */
	public final void setContentText(String text)
	{
		if (text != null)
		{
			contentView.setText(text);
		}
	}

}
