/*
 * Builds a titled dialog with one text field and two buttons. Both buttons carry one shared
 * InputDismissListener as their view tag. Each button's click handler reads that tag and calls it
 * with 0 for the left button or 1 for the right. That listener passes the index to the
 * InputCallback and then dismisses the dialog, and callers read the typed text through
 * getInputField.
 */
package com.velvilix.videomaster.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvilix.uibase.StyledDialog;
import com.velvilix.videomaster.R;

/** 包含一个输入框和两个按钮的对话框*/
public final class InputDialog extends StyledDialog
{
	private Context context;
	private TextView titleView;
	TextView leftButton;
	TextView rightButton;
	private EditText inputField;

	/**
	 * Package-private so that InputDismissListener can read it; while it is null, the buttons only
	 * dismiss.
	 */
	InputCallback listener;

	public InputDialog(final Context context)
	{
		super(context, R.style.bt_dialog);
		// Keeps the application context and inflates with it.
		this.context = context.getApplicationContext();
		View root = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_input, null);
		titleView = (TextView) root.findViewById(R.id.dlg_title);
		leftButton = (TextView) root.findViewById(R.id.dlg_left_btn);
		rightButton = (TextView) root.findViewById(R.id.dlg_right_btn);
		inputField = (EditText) root.findViewById(R.id.et_first);
		DialogInterface.OnClickListener l = new InputDismissListener(this);
		leftButton.setTag(l);
		leftButton.setOnClickListener(new InputLeftClickListener(this));
		rightButton.setTag(l);
		rightButton.setOnClickListener(new InputRightClickListener(this));
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	public final EditText getInputField()
	{
		return inputField;
	}

	public final void setInputListener(InputCallback listener)
	{
		this.listener = listener;
	}

	public final void setTitleText(String text)
	{
		// A null title clears the text rather than keeping the old title.
		if (text != null)
		{
			titleView.setText(text);
		} else
		{
			titleView.setText("");
		}
	}
}
