/*
 * A wait dialog that cannot be cancelled and whose only way out is its Cancel button, which
 * dismisses it and finishes the host activity. The caller can switch the message to the
 * downloading text with setTextToDownloading once the dialog has been created.
 */
package com.synoren.WiFiShoot.GUI.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synoren.WiFiShoot.R;

public class DownloadDialogFragment extends DialogFragment {
	public static final String TAG = "_tag_download_dialog_fragment_";
	public static final String version = "9U+5BrOywACuoxJmSrSgz4yJ14x4pw8gnTEUML/gcBAOM7VTP5lzHpJjrq";
	private TextView tv;

	public static DownloadDialogFragment newInstance() {
		DownloadDialogFragment frag = new DownloadDialogFragment();
		// Non-cancelable means back presses and outside touches leave it open; the builder and the
		// dialog below are set the same way.
		frag.setCancelable(false);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setTitle(R.string.please_wait);
		View v = inflater.inflate(R.layout.downloading_dialog, null);
		// The Cancel button lives in the custom layout, not among the dialog's own buttons, so its
		// listener is attached to the inflated view.
		v.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		builder.setView(v);
		builder.setCancelable(false);

		AlertDialog ad = builder.create();
		ad.setCancelable(false);
		return ad;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing the activity closes the screen the dialog was shown over, together with
			// the dialog.
			getDialog().dismiss();
			getActivity().finish();
		}
	};

	/**
	 * Sets the dialog text to the downloading message
	 */
	public void setTextToDownloading() {
		// getDialog is null before onCreateDialog has run or after the fragment is gone, and the
		// call then does nothing.
		Dialog d = getDialog();
		if (d != null) {
			tv = (TextView) d.findViewById(R.id.textView);
			if (tv != null) {
				tv.setText(R.string.downloading);
			}
		}
	}

}
