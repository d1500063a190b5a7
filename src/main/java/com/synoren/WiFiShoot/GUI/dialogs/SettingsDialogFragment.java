/*
 * Asks the user to open the system wireless settings. Yes starts the Wi-Fi settings screen on
 * Jelly Bean and later, or the general wireless settings before that, and then dismisses the
 * dialog; No finishes the host activity. dismiss is overridden so the fragment is also removed
 * from its manager.
 */
package com.synoren.WiFiShoot.GUI.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.synoren.WiFiShoot.R;

public class SettingsDialogFragment extends DialogFragment {
	public static final String TAG = "_tag_settings_dialog_fragment_";
	public static final String version = "knnr/5/UvYQAtFWhdyP+mcSWWs2IIeRO7pQof1Vy50vnmCggt7vI8JGgeF7";

	public static SettingsDialogFragment newInstance() {
		SettingsDialogFragment frag = new SettingsDialogFragment();
		frag.setCancelable(false);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.dialog_text)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// ACTION_WIFI_SETTINGS is used from API 16 on; older versions get
						// ACTION_WIRELESS_SETTINGS.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						else
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

						dismiss();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Refusing to open the settings ends the host activity.
						getActivity().finish();
					}
				}).create();
		// The last setCancelable call wins, so the dialog stays open until one of its buttons is
		// pressed.
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// A separate transaction removes the fragment after the dialog closes; commit runs
		// asynchronously.
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	public interface DialogueActionListener {
		public void onPositive();

		public void onNegative();
	}
}
