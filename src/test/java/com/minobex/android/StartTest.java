/*
 * Checks app start: MainActivity must hand over to the service and then to the library and finish
 * itself, and the library must fill its list. A second test sends the boot broadcast twice with
 * the auto-start setting off and then on. The service must start only on the second broadcast.
 */
package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.MainActivity;
import com.minobex.android.dotnote.activity.MyBoxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {
	@Test
	public void mainActivityReachesTheLibrary() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main activity starts the service, and followService runs it before the library it
		// opens is followed.
		followService();
		MyBoxActivity library = follow(MyBoxActivity.class);
		assertTrue(main.isFinishing());
		ListView list = library.findViewById(R.id.lv_my_box);
		waitFor("the library rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	@Test
	public void theDevicesStartStartsTheServiceOnlyWhenSetToStartAutomatically() {
		PreferenceStore settings = PreferenceStore.getInstance(app);
		settings.setAutoStartService(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The main looper is idled so the boot receiver runs before the started-service queue is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		settings.setAutoStartService(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DOTnoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
