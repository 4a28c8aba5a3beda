/*
 * Shows a titled dialog that lists the given strings, one row each in array order, through an
 * ArrayAdapter over a copied list. Tapping a row hands its position to the ListCallback if one is
 * set, then dismisses the dialog. Touching outside the dialog cancels it without any callback.
 */
package com.velvilix.videomaster.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.uibase.StyledDialog;
import com.velvilix.videomaster.R;

import java.util.ArrayList;
import java.util.List;

public final class ListDialog extends StyledDialog
{
	private Context context;
	private TextView titleView;
	private ListView listView;
	/**
	 * Backs the adapter, so positions reported on click index into this list.
	 */
	private List items = new ArrayList();
	/**
	 * Package-private so that ListItemClickListener can read it; null means a tap only dismisses.
	 */
	ListCallback listener;

	/**
	 * texts holds the item texts, shown in array order; an empty array gives an empty
	 * list.
	 */
	public ListDialog(final Context context, String[] texts)
	{
		super(context, R.style.bt_dialog);
		this.context = context.getApplicationContext();
		// A null array throws NullPointerException here.
		for (String item : texts)
		{
			items.add(item);
		}
		View root = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_list, null);
		titleView = (TextView) root.findViewById(R.id.dlg_title);
		listView = (ListView) root.findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter(this.context,
				R.layout.dialog_list_item, items));
		listView.setOnItemClickListener(new ListItemClickListener(this));
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	public final void setItemClickListener(ListCallback l)
	{
		this.listener = l;
	}
}
