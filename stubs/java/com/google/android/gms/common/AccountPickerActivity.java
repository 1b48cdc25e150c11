// Stand-in for Google Play services' account picker screen: it shows nothing and at once returns
// RESULT_OK with a test Google account (AccountManager.KEY_ACCOUNT_NAME / KEY_ACCOUNT_TYPE).
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountPickerActivity extends Activity {
	public static final String TEST_ACCOUNT = "standin.tester@gmail.com";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra(AccountManager.KEY_ACCOUNT_NAME, TEST_ACCOUNT);
		result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
		setResult(RESULT_OK, result);
		finish();
	}
}
