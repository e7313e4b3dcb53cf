/*
 * Shows the app name, the installed version name and the server address. Within this package the
 * simple name System means this activity, not java.lang.System.
 */
package com.selriria.library.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.selriria.R;
import com.selriria.library.AppOrderApplication;

public class System extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppOrderApplication app = (AppOrderApplication) getApplication();
		if (!app.wasKilled(this)) {
			TextView text = new TextView(this);
			try {
				text.setText(app.getStartupData().getAppName() + "\nVersion "
						+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
						+ "\nServer " + getString(R.string.server));
			} catch (PackageManager.NameNotFoundException e) {
				// Looking up this app's own package is not expected to fail, so the checked
				// exception is rethrown unchecked.
				throw new IllegalStateException(e);
			}
			setContentView(text);
		}
	}
}
