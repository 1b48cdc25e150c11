// Stand-in for Google Play services: the error dialog is a plain alert saying the service is not
// available here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("구글 플레이 서비스를 사용할 수 없습니다. (오류 " + errorCode + ")")
				.setPositiveButton("확인", null)
				.create();
	}
}
