/*
 * Shows the tutorial fragment under a tutorial title and sends menu clicks to MenuHandler, hiding
 * the tutorial item because this screen already shows it.
 */
package com.synoren.WiFiShoot;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.synoren.WiFiShoot.GUI.TutorialFragment;

public class TutorialActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tutorial);
		TutorialFragment f = TutorialFragment.Instantiate();
		// Placing the fragment in android.R.id.content means no layout file is needed.
		getFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tutorial_menu, menu);
		MenuItem tuto = menu.findItem(R.id.menu_tutorial); tuto.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Items MenuHandler does not recognise go to the default options handling.
		if(MenuHandler.onMenuItemSelected(this, item)) {
			return true;
		}else {
			return super.onOptionsItemSelected(item);
		}
	}
	
}
