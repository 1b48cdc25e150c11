// Stand-in for the Kakao SDK login button (used in act_join_select): a tap opens the stand-in
// Kakao session, whose callbacks then run the app's sign-in.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.kakao.auth.Session;

public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { Session.getCurrentSession().open(); }
		});
	}
}
