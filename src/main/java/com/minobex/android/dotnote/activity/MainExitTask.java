/*
 * Leaves the start screen for the library. It initializes ActivityHelper, rebuilds the library
 * JSON and stores it as the cache, then starts MyBoxActivity and finishes MainActivity.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;

import com.minobex.android.ActivityHelper;
import com.minobex.android.dotnote.model.LibraryRow;
import com.minobex.util.Stopwatch;

import org.json.JSONException;
import org.json.JSONObject;

class MainExitTask implements Runnable {
	
	final MainActivity owner;

	MainExitTask(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Stopwatch stopwatch = new Stopwatch();
		stopwatch.start();

		ActivityHelper.initialize(owner);
		final Intent intent = new Intent(owner, MyBoxActivity.class);
		try {
			// Cleared first, so if building throws JSONException the cache is left empty rather
			// than old.
			owner.storage.setJsonData(null);

			JSONObject content = LibraryRow.buildLibraryJson(owner); 	
			owner.storage.setJsonData(content.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		stopwatch.stop();
		final long delta = stopwatch.elapsedMillis();
		// Fast runs wait 500 ms: for example 100 ms of work makes about 600 ms before the switch,
		// while 300 ms of work adds no wait.
		if(delta < 250) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		owner.startActivity(intent);
		owner.finish();
	}

}
