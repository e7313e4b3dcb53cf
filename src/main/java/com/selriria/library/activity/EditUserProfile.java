/*
 * Shows the signed-in user's name as one line of text, once wasKilled has confirmed that the
 * session still exists.
 */
package com.selriria.library.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.selriria.library.AppOrderApplication;

public class EditUserProfile extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppOrderApplication app = (AppOrderApplication) getApplication();
		if (!app.wasKilled(this)) {
			TextView text = new TextView(this);
			text.setText("User: " + app.getStartupData().getUser());
			setContentView(text);
		}
	}
}
