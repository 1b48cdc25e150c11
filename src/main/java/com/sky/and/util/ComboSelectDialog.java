/*
 * Dialog that lists the labelKey text of each row and shows itself from the constructor. Tapping a
 * row records that row and closes the dialog; back or a touch outside closes it with the default
 * response.
 */
package com.sky.and.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

/**
 * A titled list of choices; shows itself. After dismissal getResponse() holds RESULT ("OK" or
 * "CANCEL"), WHAT (the caller's code) and DATA (the chosen row).
 */
public class ComboSelectDialog extends Dialog implements AdapterView.OnItemClickListener {
	private SkyDataMap res = new SkyDataMap();
	private SkyDataList list;

	public ComboSelectDialog(Context context, String title, SkyDataList list, String labelKey, String what) {
		super(context);
		this.list = list;
		// RESULT starts as CANCEL, so any dismissal other than a row tap reports cancel with no
		// extra code.
		res.put("RESULT", "CANCEL");
		res.put("WHAT", what);
		setTitle(title);
		String[] labels = new String[list.size()];
		for (int i = 0; i < labels.length; i++) labels[i] = list.get(i).getAsString(labelKey);
		ListView lv = new ListView(context);
		lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
		lv.setOnItemClickListener(this);
		setContentView(lv);
		setCanceledOnTouchOutside(true);
		// Because show runs here, callers only construct the dialog and read getResponse once it
		// is dismissed.
		show();
	}

	public SkyDataMap getResponse() {
		return res;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		res.put("RESULT", "OK");
		// position indexes list directly, since labels were built in the same order.
		res.put("DATA", list.get(position));
		dismiss();
	}
}
