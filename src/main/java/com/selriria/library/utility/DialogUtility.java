/*
 * Packs the dialog's texts and id under the argument keys that AlertCancelAccept reads, then shows
 * the dialog as a fragment.
 */
package com.selriria.library.utility;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selriria.library.fragment.dialog.AlertCancelAccept;

public class DialogUtility {
	public static void showAlertCancelAccept(FragmentActivity activity, String title, String message,
			String accept, int id) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("accept", accept);
		args.putInt("id", id);
		AlertCancelAccept dialog = new AlertCancelAccept();
		dialog.setArguments(args);
		// Because it is shown through the fragment manager, the dialog is recreated from the same
		// arguments when the activity is recreated.
		dialog.show(activity.getSupportFragmentManager(), "AlertCancelAccept");
	}
}
