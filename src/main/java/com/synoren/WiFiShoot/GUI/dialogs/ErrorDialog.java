/*
 * Shows an alert with a caller-supplied message whose only button, OK, finishes the host activity.
 * Cancelling is turned off on the fragment, the builder and the dialog, so pressing OK is the only
 * way out.
 */
package com.synoren.WiFiShoot.GUI.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.synoren.WiFiShoot.R;

public class ErrorDialog extends DialogFragment {
	public static final String TAG = "_tag_error_dialog_fragment_";
	private static final String MESSAGE = "MESSAGE";

	/**
	 * The message is kept in the arguments, so it is still there when the dialog is rebuilt after
	 * recreation.
	 */
	public static ErrorDialog newInstance(String message) {
		ErrorDialog frag = new ErrorDialog();
		frag.setCancelable(false);
		Bundle b = new Bundle();
		b.putString(MESSAGE, message);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String msg = getArguments().getString(MESSAGE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(msg)
				.setIcon(R.drawable.ic_action_alert)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing the error also ends the activity that showed it.
						getActivity().finish();
					}
				});
		builder.setCancelable(false);

		AlertDialog ad = builder.create();
		ad.setCancelable(false);
		return ad;
	}
}
