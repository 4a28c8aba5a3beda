/*
 * Builds a titled dialog with content text and two buttons. Each button stores its DialogInterface
 * listener as its view tag, and LeftClickListener or RightClickListener calls that listener with
 * index 0 on click. The constructor installs one shared DismissListener on both buttons, and the
 * setters replace either one separately. Text setters ignore null, except setTitleText, which
 * falls back to the tips string resource.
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

/** 一个图标,一个确认按钮和一个取消按钮对话框*/
public final class TwoButtonDialog extends StyledDialog
{
	private Context context;
	private TextView titleView;
	private TextView contentView;
	private ImageView leftIconView;
	private ImageView spaceView;

	/**
	 * Package-private so that the click listeners can read the current tag at click time.
	 */
	TextView leftButton;
	TextView rightButton;

	public TwoButtonDialog(final Context context)
	{
		super(context, R.style.bt_dialog);
		this.context = context;
		View root = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_two_button, null);
		titleView = (TextView) root.findViewById(R.id.dlg_title);
		contentView = (TextView) root.findViewById(R.id.dlg_content);
		leftIconView = (ImageView) root.findViewById(R.id.dlg_left_icon);
		leftButton = (TextView) root.findViewById(R.id.dlg_left_btn);
		rightButton = (TextView) root.findViewById(R.id.dlg_right_btn);
		spaceView = (ImageView)root.findViewById(R.id.space_view);
		// One dismiss handler instance is shared by both buttons until a setter replaces either.
		DialogInterface.OnClickListener l = new DismissListener(this);
		setLeftButtonListener(l);
		setRightButtonListener(l);
		setContentView(root);
		// Touching outside cancels the dialog without calling either button listener.
		setCanceledOnTouchOutside(true);
	}

	public final void setTitleText(String text)
	{
		if (text != null)
		{
			titleView.setText(text);
		} else
		{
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

	/** 设置左按钮文字 */
	public final void setLeftButtonText(String text)
	{
		if (text != null)
		{
			leftButton.setText(text);
		}
	}

	/** 设置左按钮监听 */
	public final void setLeftButtonListener(final DialogInterface.OnClickListener l)
	{
		// A null listener is stored as is, and the next click on this button then throws
		// NullPointerException.
		leftButton.setTag(l);
		leftButton.setOnClickListener(new LeftClickListener(this));
	}

	/** 设置右按钮文字 */
	public final void setRightButtonText(String text)
	{
		if (text != null)
		{
			rightButton.setText(text);
		}
	}

	/** 设置右按钮监听 */
	public final void setRightButtonListener(final DialogInterface.OnClickListener l)
	{
		// Replaces only the right button's listener; the left button keeps its own.
		rightButton.setTag(l);
		rightButton.setOnClickListener(new RightClickListener(this));
	}

}
