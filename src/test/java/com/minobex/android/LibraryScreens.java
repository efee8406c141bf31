package com.minobex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxDocumentActivity;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.stubs.StandInApiServer;
import com.minobex.stubs.StandInPen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Helpers for the library screens' tests: a note made through the viewer's download, dialogs answered. */
@Config(shadows = LibraryScreens.ManagedDialogs.class)
public abstract class LibraryScreens extends AppTestCase {
	protected StandInApiServer server;

	/**
	 * Activity.showDialog(id, args) and removeDialog(id) as the framework runs them: Robolectric's
	 * own build the dialog with onCreateDialog(id), skipping onCreateDialog(id, args) where the app
	 * builds its confirmations, and remove a dialog without dismissing it.
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog", ClassParameter.from(int.class, id),
						ClassParameter.from(Bundle.class, args));
				if (dialog == null)
					return false;
				dialogs.put(id, dialog);
			}
			ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
			dialog.show();
			return true;
		}

		@Implementation
		@Override
		protected void removeDialog(int id) {
			Dialog dialog = ReflectionHelpers.<Map<Integer, Dialog>>getField(this, "dialogForId").remove(id);
			if (dialog != null)
				dialog.dismiss();
		}
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** The position of the first row of the list that shows the text. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Waits for a showing dialog with the text, and presses its button. */
	static void answer(String text, int button) {
		AlertDialog[] found = new AlertDialog[1];
		waitFor("a dialog with " + text, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		found[0].getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the app to start an activity of the given class and starts it as the system would:
	 * the screen it leaves is paused first, and a stroke surface is given its size.
	 */
	<T extends Activity> T follow(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor("an Intent for " + type.getSimpleName(), () -> {
			Intent next;
			while (started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
					started[0] = next;
			return started[0] != null;
		});
		ReflectionHelpers.<Instrumentation>getField(from, "mInstrumentation").callActivityOnPause(from);
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).create();
		SurfaceView surface = controller.get().findViewById(R.id.PEN_STROKE_SURFACE_VIEW);
		if (surface != null)
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(surface.getHolder());
				callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 480, 640);
			}
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Finds the shown view with this text under root and clicks it. */
	static void click(View root, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("nothing shows " + text + " in " + texts(root));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits for a showing list dialog offering the item, and picks it. */
	static void choose(String item) {
		ListView[] found = new ListView[1];
		waitFor("a list offering " + item, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null
						&& texts(((AlertDialog) d).getListView()).contains(item))
					found[0] = ((AlertDialog) d).getListView();
			return found[0] != null;
		});
		shadowOf(found[0]).performItemClick(row(found[0], item));
	}

	/** Waits for the name prompt, enters the name and confirms it, or cancels it for a null name. */
	static void enterName(String name) {
		AlertDialog[] found = new AlertDialog[1];
		waitFor("the name prompt", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && d.findViewById(android.R.id.custom) != null
						&& texts(d.getWindow().getDecorView()).contains("Enter a note name"))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		if (name == null) {
			found[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		editText(found[0].getWindow().getDecorView()).setText(name);
		found[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText editText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Starts the app with pages the pen pushed, one of them in the stand-in server's notebook, and
	 * downloads that notebook in the viewer: the library then lists a note of two pages, one
	 * temporary page and the OutBox group.
	 */
	MyBoxActivity libraryWithNote() throws Exception {
		server = new StandInApiServer(0);
		MyBoxActivity library = startApp();
		PreferenceStore.getInstance(app).setApiServerUrl(server.url());
		ListView list = library.findViewById(R.id.lv_my_box);
		pushFromPen("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x1001, StandInApiServer.BOOK, StandInApiServer.BOOK + 1 }, STROKES));
		waitFor("the temporary pages", () -> texts(list).contains("Unsaved pages (3)"));
		shadowOf(list).performItemClick(row(list, "Unsaved pages"));
		MyBoxDocumentActivity grid = follow(library, MyBoxDocumentActivity.class);
		GridView pages = grid.findViewById(R.id.gv_my_box_view);
		waitFor("the page grid", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
		int inBook = 0;
		while (ReflectionHelpers.<Long>getField(pages.getAdapter().getItem(inBook), "sortKey") != StandInApiServer.BOOK)
			inBook++;
		shadowOf(pages).performItemClick(inBook);
		MyBoxViewerActivity viewer = follow(grid, MyBoxViewerActivity.class);
		waitFor("the page", () -> ReflectionHelpers.getField(viewer, "currentPage2") != null);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_download);
		answer("mobile network", DialogInterface.BUTTON_POSITIVE);
		return follow(viewer, MyBoxActivity.class);
	}

	/** The paths of the files under dir, from the app's folder down. */
	static List<String> files(File dir) {
		List<String> found = new ArrayList<>();
		File[] children = dir.listFiles();
		for (File child : children == null ? new File[0] : children)
			if (child.isDirectory())
				found.addAll(files(child));
			else
				found.add(child.getPath().substring(AppPaths.appDir.length()));
		return found;
	}
}
