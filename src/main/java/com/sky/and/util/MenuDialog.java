/*
 * Choice menu: makeMenuItem builds the {ID, TEXT} maps, and the constructor shows their texts in
 * an AlertDialog and sends the picked item's ID to the callback. The one-argument form uses the
 * string resource id as ID, so menus built from resources can be switched on R.string values.
 */
package com.sky.and.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.CommonActivity;

/**
 * A list of choices shown at once; the chosen item's ID goes to cb.menuDialogCallback(what, ID,
 * param). Items are maps {ID, TEXT} made by makeMenuItem.
 */
public class MenuDialog {

	public static SkyDataMap makeMenuItem(Context context, int resid) {
		return makeMenuItem(context, resid, context.getString(resid));
	}

	public static SkyDataMap makeMenuItem(Context context, int id, String text) {
		SkyDataMap item = new SkyDataMap();
		item.put("ID", id);
		item.put("TEXT", text);
		return item;
	}

	public MenuDialog(final MenuDialogCallback cb, final int what, final SkyDataList items, final Object param) {
		// A callback that is itself a Context hosts the dialog; otherwise the current activity
		// does.
		Context context = cb instanceof Context ? (Context) cb : CommonActivity.getCurrentAct();
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) texts[i] = items.get(i).getAsString("TEXT");
		new AlertDialog.Builder(context).setItems(texts, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's index in texts, and it matches items because both are
				// in the same order.
				cb.menuDialogCallback(what, items.get(which).getAsInt("ID"), param);
			}
		}).show();
	}
}
