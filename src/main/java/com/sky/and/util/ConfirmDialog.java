/*
 * Builds and shows an AlertDialog whose yes button, optional no button and cancellation all report
 * through one callback with the caller's what and param.
 */
package com.sky.and.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sky.and.mania.CommonActivity;

/** A yes/no question; the answer (back counts as no) goes to cb.confirmDialogResult. */
public class ConfirmDialog {

	public static void pushConfirm(final ConfirmCallback cb, final int what, String msg, String yes, String no, final Object param) {
		// A callback that is itself a Context hosts the dialog; otherwise the current activity
		// does.
		Context context = cb instanceof Context ? (Context) cb : CommonActivity.getCurrentAct();
		AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(msg);
		b.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cb.confirmDialogResult(true, what, param);
			}
		});
		// When no is null, only the yes button appears, and cancelling is the only way to answer
		// false.
		if (no != null) {
			b.setNegativeButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cb.confirmDialogResult(false, what, param);
				}
			});
		}
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cb.confirmDialogResult(false, what, param);
			}
		});
		b.show();
	}
}
