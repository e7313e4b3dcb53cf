/*
 * Two-button confirmation dialog whose title, message, accept label and id come from its
 * arguments, as DialogUtility sets them. Either button reports the id to the host activity, so one
 * activity can tell several dialogs apart.
 */
package com.selriria.library.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertCancelAccept extends DialogFragment {
	public interface AlertCancelAcceptListener {
		void onCancelAlertCancelAccept(int id);

		void onAcceptAlertCancelAccept(int id);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int id = getArguments().getInt("id");
		// The host activity must implement AlertCancelAcceptListener; otherwise this cast throws a
		// ClassCastException.
		final AlertCancelAcceptListener listener = (AlertCancelAcceptListener) getActivity();
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancelAlertCancelAccept(id);
					}
				})
				.setPositiveButton(getArguments().getString("accept"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onAcceptAlertCancelAccept(id);
					}
				}).create();
	}
}
