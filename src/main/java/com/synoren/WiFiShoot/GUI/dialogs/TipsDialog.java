/*
 * Builds a one-button alert holding the connection tips text; OK has no listener, so pressing it
 * only dismisses the dialog and nothing else runs.
 */
package com.synoren.WiFiShoot.GUI.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.synoren.WiFiShoot.R;

public class TipsDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Tips for when the devices can't connect
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.problems_connection)
				.setMessage(R.string.problems_tips)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
