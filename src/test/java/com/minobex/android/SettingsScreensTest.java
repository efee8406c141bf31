/*
 * Opens secondary screens from the preference list or the library menu and checks each one's
 * behavior. The help board shows five collapsible rows that follow the device locale. The pen info
 * screen renames the pen in PenInfoDb or refuses an empty name. The colour screen saves a stroke
 * type's colour, and About sends its link and mail Intents. A further test rebuilds several
 * screens from saved state to prove they set themselves up again. The helpers open follows a
 * tapped row to the screen it starts, and penInfo waits for the pen's name to load.
 */
package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.AboutActivity;
import com.minobex.android.dotnote.activity.BoardActivity;
import com.minobex.android.dotnote.activity.DOTnotePreferenceActivity;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.PenColorSettingActivity;
import com.minobex.android.dotnote.activity.PenInfoActivity;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.document.ink.StrokeType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The help board, pen info, pen colours and About, reached from the app's own menus. */
public class SettingsScreensTest extends AppTestCase {
	/**
	 * Taps the preference row with that title and returns the activity it started.
	 */
	private <T extends android.app.Activity> T open(DOTnotePreferenceActivity preferences, String title, Class<T> screen) {
		tap(preferences.getListView(), title);
		return follow(screen);
	}

	private PenInfoActivity penInfo() throws Exception {
		// The pen's row is titled by its serial, and the name field fills asynchronously, so
		// callers get the screen only after it shows a name.
		PenInfoActivity info = open(preferences(libraryWithPages(0x2002)), "AAB-AAA-AAB-D7", PenInfoActivity.class);
		EditText name = info.findViewById(R.id.view_pen_name);
		waitFor("the pen's name shown", () -> name.getText().length() > 0);
		return info;
	}

	@Test
	public void helpRowsAreListedAndOneExpands() {
		MyBoxActivity library = startApp();
		shadowOf(library).clickMenuItem(R.id.menu_go_help);
		BoardActivity board = follow(BoardActivity.class);
		ListView rows = board.findViewById(R.id.lv_board);
		assertEquals(5, rows.getAdapter().getCount());
		// With no convertView, the row comes back collapsed.
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.GONE, first.findViewById(R.id.row_board_content).getVisibility());
		rows.performItemClick(first, 0, 0);
		// Passing the existing row as convertView shows whether the adapter keeps the expanded
		// state set by the click.
		first = rows.getAdapter().getView(0, first, rows);
		assertEquals("Connecting your pen|", texts(first.findViewById(R.id.row_board_title)));
		assertEquals(View.VISIBLE, first.findViewById(R.id.row_board_content).getVisibility());
		assertTrue(texts(first.findViewById(R.id.row_board_content)).startsWith("Turn the pen on"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void helpRowsFollowTheDeviceCountry() {
		MyBoxActivity library = startApp();
		shadowOf(library).clickMenuItem(R.id.menu_go_help);
		ListView rows = follow(BoardActivity.class).findViewById(R.id.lv_board);
		assertEquals(5, rows.getAdapter().getCount());
		assertTrue(texts(rows).startsWith("펜 연결하기|"));
	}

	@Test
	public void penIsRenamed() throws Exception {
		PenInfoActivity info = penInfo();
		assertTrue(texts(info.getWindow().getDecorView()).contains("Serial number|AAB-AAA-AAB-D7|Bluetooth address|00:11:22:33:44:55|"));
		((EditText) info.findViewById(R.id.view_pen_name)).setText("Red pen");
		info.findViewById(R.id.view_btn_chnage_pen_name).performClick();
		assertEquals("Pen name saved.", ok());
		// The new name is read back from the database, and the library must list it before the
		// info screen is finished.
		assertEquals("Red pen", new PenInfoDb(app).findPenBySerial64(SERIAL).name);
		ListView rows = follow(MyBoxActivity.class).findViewById(R.id.lv_my_box);
		waitFor("the new name listed", () -> texts(rows).contains("Red pen"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void emptyPenNameIsRefused() throws Exception {
		PenInfoActivity info = penInfo();
		((EditText) info.findViewById(R.id.view_pen_name)).setText("");
		info.findViewById(R.id.view_btn_chnage_pen_name).performClick();
		assertEquals("Enter a pen name.", ok());
		// The refused name leaves the stored name null, and the screen stays open.
		assertEquals(null, new PenInfoDb(app).findPenBySerial64(SERIAL).name);
		assertFalse(info.isFinishing());
	}

	@Test
	public void strokeColourIsKept() {
		DOTnotePreferenceActivity preferences = preferences(startApp());
		PenColorSettingActivity colours = open(preferences, "Change pen colours", PenColorSettingActivity.class);
		ListView types = colours.findViewById(R.id.LV_PEN_COLOR);
		assertEquals("Writing|Writing with audio|Annotation|", texts(types));
		// Row 1 is "Writing with audio", and swatch 1 is the colour the test expects saved for
		// StrokeType.AUDIO.
		types.getChildAt(1).findViewById(R.id.LL_PEN_COLOR_SETTING_ITEM).performClick();
		GridView swatches = colours.findViewById(R.id.GV_PEN_DEFAULT_COLOR);
		swatches.performItemClick(swatches.getChildAt(1), 1, 1);
		colours.findViewById(R.id.buttom_button_01).performClick();
		assertTrue(colours.isFinishing());
		assertEquals(0xffff0000, PreferenceStore.getInstance(app).getPenColor(StrokeType.AUDIO));
		types = open(preferences, "Change pen colours", PenColorSettingActivity.class).findViewById(R.id.LV_PEN_COLOR);
		// The reopened screen's colour view holds the saved value in its private color field,
		// which is read by reflection.
		assertEquals(0xffff0000, (int) ReflectionHelpers.getField(types.getChildAt(1).findViewById(R.id.IV_PEN_COLOR_SETTING_COLOR), "color"));
	}

	/** Screens rebuilt from their saved state, as when the system restores them, are set up as on a fresh start. */
	@Test
	public void screensRestoredFromASavedStateAreSetUp() throws Exception {
		DOTnotePreferenceActivity preferences = preferences(libraryWithPages(0x2002));
		// The pen info screen is rebuilt with the Intent it was started with, so its pen serial
		// survives the recreate.
		PenInfoActivity info = Robolectric.buildActivity(PenInfoActivity.class, open(preferences, "AAB-AAA-AAB-D7", PenInfoActivity.class).getIntent()).setup().recreate().get();
		waitFor("the pen's name shown", () -> texts(info.getWindow().getDecorView()).contains("Serial number|AAB-AAA-AAB-D7|"));
		PenColorSettingActivity colours = Robolectric.buildActivity(PenColorSettingActivity.class).setup().recreate().get();
		assertEquals("Writing|Writing with audio|Annotation|", texts(colours.findViewById(R.id.LV_PEN_COLOR)));
		assertFalse(colours.isFinishing());
		shadowOf(preferences).clickMenuItem(R.id.menu_go_help);
		// The help board opened from the preferences menu is rebuilt from its Intent the same way
		// and must keep its title and five rows.
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class, follow(BoardActivity.class).getIntent()).setup().recreate().get();
		assertEquals("Help|", texts(board.findViewById(R.id.tb_title)));
		assertEquals(5, ((ListView) board.findViewById(R.id.lv_board)).getAdapter().getCount());
		DOTnotePreferenceActivity restored = Robolectric.buildActivity(DOTnotePreferenceActivity.class).setup().recreate().get();
		assertEquals("Settings|", texts(restored.findViewById(R.id.tb_title)));
		click(restored.getWindow().getDecorView(), "Back");
		assertTrue(restored.isFinishing());
	}

	@Test
	public void aboutSendsTheLinkAndTheMail() {
		AboutActivity about = open(preferences(startApp()), "About DOTnote", AboutActivity.class);
		about.findViewById(R.id.VIEW_ABOUT_DOTNOTE_LINK).performClick();
		// Each click starts one activity, so the next started Intent belongs to that click.
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.dotnote.example/", link.getDataString());
		about.findViewById(R.id.view_btn_mail_to_dotnote).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@dotnote.example", mail.getDataString());
	}
}
