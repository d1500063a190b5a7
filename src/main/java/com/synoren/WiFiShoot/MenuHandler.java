/*
 * Shared option-menu handling for activities. It finishes the activity, opens a fixed video
 * address with ACTION_VIEW, starts TutorialActivity, or shows the tips dialog. It returns true
 * once an item is handled.
 */
package com.synoren.WiFiShoot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.synoren.WiFiShoot.GUI.dialogs.TipsDialog;

public class MenuHandler {
	
	private static final String ANALYTICS_TUTO = "Tutorial";
	private static final String ANALYTICS_VIDEO = "Video";
	private static final String ANALYTICS_TIPS = "Tips";
	
	public static boolean onMenuItemSelected(Activity activity, MenuItem item) {

		switch(item.getItemId()) {
		case R.id.menu_OK:
			activity.finish();
			break;
			
		case R.id.menu_video:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://www.youtube.com/watch?v=cJmdGaqlX0g"));
			activity.startActivity(i);
			break;
			
		case R.id.menu_tutorial:
			Intent te = new Intent(activity.getApplicationContext(), TutorialActivity.class);
			activity.startActivity(te);
			break;
			
		case R.id.menu_tips:
			new TipsDialog().show(activity.getFragmentManager(), "TipsDialog");
			break;
			
		// Returning false lets the calling activity pass the item on to its default menu handling.
		default:
			// nothing recognized
			return false;
		}

		// everything well handled
		return true;
	}
}
