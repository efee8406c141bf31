/*
 * Builds a settings screen in code: stored pens, Bluetooth setup entries, pen color, two checkbox
 * options, backup and restore, and about. Dialog and window changes go through messageHandler as
 * numbered messages, which handleMessage maps to actions. Codes 48 to 50 drive the confirm dialog
 * that steers restoreTask. Code 144 shows a message, 148 and 149 show and remove a progress
 * dialog, and 513 and 514 set and clear keep-screen-on. Dialog text travels in the message Bundle
 * and reaches onCreateDialog and onPrepareDialog through showDialog(id, Bundle).
 */
package com.minobex.android.dotnote.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.BackupTask;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.RestoreTask;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.android.dotnote.model.MessageType;
import com.minobex.android.dotnote.model.PenInfo;

import java.util.ArrayList;

public class DOTnotePreferenceActivity extends PreferenceActivity
{
	/**
	 * Every dialog and window-flag change is posted as a numbered message on this handler rather
	 * than done directly by the caller.
	 */
	Handler messageHandler = new PreferenceMessageHandler(this);

	public ConfirmCallback confirmCallback = new ConfirmRequestListener(this);

	// Confirm Dialog
	private Dialog confirmDialog;

	// Backup
	BackupTask backupTask;
	RestoreTask restoreTask;
	Runnable pendingAction;

	/**
	 * extras should hold KEY_REQUEST_CONFIRM_TITLE and KEY_REQUEST_CONFIRM_MESSAGE, which case 48
	 * reads to build the dialog.
	 */
	public final void showConfirmDialog(Bundle extras)
	{
		Message message = this.messageHandler.obtainMessage(48);
		message.setData(extras);
		this.messageHandler.sendMessage(message);
	}

	void showProgress(String text)
	{
		Message message = this.messageHandler.obtainMessage(148);
		Bundle data = message.getData();
		data.putString("KEY_MESSAGE", text);
		// "KEY_CANCEL_ABLE_FALSE" is not the exact "KEY_CANCEL_ABLE_TRUE" string onCreateDialog
		// looks for, so the progress dialog is made non-cancelable.
		data.putString("KEY_CANCEL_ABLE", "KEY_CANCEL_ABLE_FALSE");
		message.setData(data);
		this.messageHandler.sendMessage(message);
	}

	/**
	 * Code 149 removes dialog 148 instead of dismissing it. The next showProgress therefore builds
	 * a new dialog through onCreateDialog with the new text.
	 */
	void hideProgress()
	{
		Message message = this.messageHandler.obtainMessage(149);
		this.messageHandler.sendMessage(message);
	}

	void showMessage(String text)
	{
		Message message = this.messageHandler.obtainMessage(144);
		Bundle data = message.getData();
		// KEY_TITLE is stored even though it is null, so containsKey is true and the dialog title
		// is set to null, not left alone.
		data.putString("KEY_TITLE", null);
		data.putString("KEY_MESSAGE", text);
		message.setData(data);
		this.pendingAction = null;
		this.messageHandler.sendMessage(message);
	}

	/**
	 * Unknown codes fall through the switch and are ignored.
	 */
	protected final void handleMessage(Message message)
	{
		switch (message.what)
		{
		// Confirm Dialog
			case 48:
			{
				Bundle extras = message.getData();
				// The dialog answers with 49 for OK and 50 for cancel, and those codes resume or
				// stop restoreTask.
				confirmDialog = UiHelper.createDialog(this, null, extras.getString("KEY_REQUEST_CONFIRM_TITLE"), extras.getString("KEY_REQUEST_CONFIRM_MESSAGE"), messageHandler, 49, 50);

				confirmDialog.show();
			}
				break;
			case 49:
			{
				// A confirm answer that arrives while restoreTask is null is dropped.
				if (this.restoreTask != null)
				{
					this.restoreTask.keepGoing();
				}
			}
				break;

			case 50:
			{
				if (this.restoreTask != null)
				{
					this.restoreTask.requestStop();
				}
			}
				break;

			case 144:
			{
				// The first showDialog for an id builds the dialog in onCreateDialog. Later calls
				// reuse it and only run onPrepareDialog, which applies the new title and message.
				this.showDialog(144, message.getData());
			}
				break;

			case 148:
			{
				this.showDialog(148, message.getData());
			}
				break;

			case 149:
			{
				this.removeDialog(148);
			}
				break;

			// No method here posts 513 or 514. They toggle keep-screen-on for whoever sends them.
			case 513:
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				break;

			case 514:
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				break;
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PreferenceStore store = PreferenceStore.getInstance(this);
		PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);

		PenInfoDb penInfoDb = new PenInfoDb(this);
		ArrayList pens = penInfoDb.listPensSorted((String) null);

		// The pen category appears only when the query returns at least one pen. Each pen gets its
		// own click listener bound to that PenInfo.
		if (pens != null && pens.size() > 0)
		{
			PreferenceCategory penCategory = new PreferenceCategory(this);
			penCategory.setTitle(R.string.PREFERENCE_CATEGORY_01);
			penCategory.setLayoutResource(R.layout.dotnote_preference_header);
			root.addPreference(penCategory);

			for (int i = 0; i < pens.size(); i++)
			{
				PenInfo pen = (PenInfo) pens.get(i);
				Preference preference = new Preference(this);
				// Pens with no name are listed under their serial.
				preference.setTitle(TextUtils.isEmpty(pen.name) ? pen.serial : pen.name);
				preference.setLayoutResource(R.layout.dotnote_preference_item);
				preference.setOnPreferenceClickListener(new PenInfoClickListener(this, pen));

				penCategory.addPreference(preference);
			}
		}

		// Bluetooth Category
		PreferenceCategory bluetoothCategory = new PreferenceCategory(this);
		bluetoothCategory.setLayoutResource(R.layout.dotnote_preference_header);
		bluetoothCategory.setTitle(R.string.PREFERENCE_CATEGORY_02);
		root.addPreference(bluetoothCategory);

		Preference scanning = new Preference(this);
		scanning.setTitle(R.string.PREFERENCE_CATEGORY_02_01);
		scanning.setSummary(R.string.PREFERENCE_CATEGORY_02_01_S);
		scanning.setLayoutResource(R.layout.dotnote_preference_item);
		scanning.setOnPreferenceClickListener(new BluetoothSettingsClickListener(this));
		bluetoothCategory.addPreference(scanning);

		Preference mac = new Preference(this);
		mac.setTitle(R.string.PREFERENCE_CATEGORY_02_02);
		mac.setSummary(R.string.PREFERENCE_CATEGORY_02_02_S);
		mac.setLayoutResource(R.layout.dotnote_preference_item);
		mac.setOnPreferenceClickListener(new BluetoothActivityClickListener(this));
		bluetoothCategory.addPreference(mac);

		// This is a new local, separate from the penCategory inside the if block above. It holds
		// only the pen color entry.
		PreferenceCategory penCategory = new PreferenceCategory(this);
		penCategory.setLayoutResource(R.layout.dotnote_preference_header);
		penCategory.setTitle(R.string.PREFERENCE_CATEGORY_07);
		root.addPreference(penCategory);

		Preference colorChanger = new Preference(this);
		colorChanger.setTitle(R.string.PREFERENCE_CATEGORY_07_01);
		colorChanger.setLayoutResource(R.layout.dotnote_preference_item);
		colorChanger.setOnPreferenceClickListener(new PenColorClickListener(this));
		penCategory.addPreference(colorChanger);

		// Stored Data
		PreferenceCategory storedDataCategory = new PreferenceCategory(this);
		storedDataCategory.setLayoutResource(R.layout.dotnote_preference_header);
		storedDataCategory.setTitle(R.string.PREFERENCE_CATEGORY_03);
		root.addPreference(storedDataCategory);

		CheckBoxPreference receiveStored = new CheckBoxPreference(this);
		receiveStored.setTitle(R.string.PREFERENCE_CATEGORY_03_01);
		receiveStored.setSummary(R.string.PREFERENCE_CATEGORY_03_01_S);
		receiveStored.setKey("NOTIFY_RECEIVE_STORED_DATA");
		// The default applies only while no value is saved under this key, so it seeds the
		// checkbox from the store the first time.
		receiveStored.setDefaultValue(store.getNotifyReceiveStoredData());
		receiveStored.setOnPreferenceChangeListener(new PrefEnableListener(this, store));
		storedDataCategory.addPreference(receiveStored);

		PreferenceCategory autoStartCategory = new PreferenceCategory(this);
		autoStartCategory.setLayoutResource(R.layout.dotnote_preference_header);
		autoStartCategory.setTitle(R.string.PREFERENCE_CATEGORY_04);
		root.addPreference(autoStartCategory);

		CheckBoxPreference autoStart = new CheckBoxPreference(this);
		autoStart.setTitle(R.string.PREFERENCE_CATEGORY_04_01);
		autoStart.setSummary(R.string.PREFERENCE_CATEGORY_04_01_S);
		autoStart.setKey("AUTO_START_SERVICE");
		autoStart.setDefaultValue(store.isAutoStartService());
		autoStart.setOnPreferenceChangeListener(new PrefToggleListener(this, store));
		autoStartCategory.addPreference(autoStart);

		// Backup
		PreferenceCategory backupCategory = new PreferenceCategory(this);
		backupCategory.setLayoutResource(R.layout.dotnote_preference_header);
		backupCategory.setTitle(R.string.PREFERENCE_CATEGORY_08);
		root.addPreference(backupCategory);

		Preference backup = new Preference(this);
		backup.setTitle(R.string.PREFERENCE_CATEGORY_08_01);
		backup.setLayoutResource(R.layout.dotnote_preference_item);
		backup.setOnPreferenceClickListener(new BackupClickListener(this));
		backupCategory.addPreference(backup);

		Preference restore = new Preference(this);
		restore.setTitle(R.string.PREFERENCE_CATEGORY_08_02);
		restore.setLayoutResource(R.layout.dotnote_preference_item);
		restore.setOnPreferenceClickListener(new RestoreClickListener(this));
		backupCategory.addPreference(restore);

		PreferenceCategory aboutCategory = new PreferenceCategory(this);
		aboutCategory.setLayoutResource(R.layout.dotnote_preference_header);
		aboutCategory.setTitle(this.getString(R.string.PREFERENCE_CATEGORY_05));
		root.addPreference(aboutCategory);

		Preference about = new Preference(this);
		about.setTitle(R.string.PREFERENCE_CATEGORY_05_01);
		about.setLayoutResource(R.layout.dotnote_preference_item);
		about.setOnPreferenceClickListener(new AboutClickListener(this));
		aboutCategory.addPreference(about);

		// PreferenceActivity shows root in the ListView with id android.R.id.list, so the layout
		// set next must contain one.
		setPreferenceScreen(root);

		this.setContentView(R.layout.dotnote_preference);

		// The title bar views come from the layout set just above, so these lookups must follow
		// setContentView.
		TextView title = (TextView) this.findViewById(R.id.tb_title);
		title.setText(R.string.VIEW_TITLE_SETTING);

		Button leftButton = (Button) this.findViewById(R.id.btn_title_left);
		leftButton.setText(R.string.MSG_BTN_PRE);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new PreferenceCloseListener(this));
	}

	/**
	 * Runs once per id, or again after removeDialog. args is the Bundle passed to showDialog.
	 */
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 144:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// Missing keys leave the builder's title or message unset.
				if (args.containsKey("KEY_TITLE"))
				{
					builder.setTitle(args.getString("KEY_TITLE"));
				}

				if (args.containsKey("KEY_MESSAGE"))
				{
					builder.setMessage(args.getString("KEY_MESSAGE"));
				}

				builder.setPositiveButton(R.string.MSG_CONFIRM_OK, new DialogOkListener(this));

				dialog = builder.create();
			}
				break;

			case 148:
			{
				ProgressDialog progress = new ProgressDialog(this);

				if (args.containsKey("KEY_MESSAGE"))
				{
					progress.setMessage(args.getString("KEY_MESSAGE"));
				}

				if (args.containsKey("KEY_CANCEL_ABLE"))
				{
					// Only the exact value KEY_CANCEL_ABLE_TRUE makes the dialog cancelable. Any
					// other value, null included, gives false.
					progress.setCancelable("KEY_CANCEL_ABLE_TRUE".equals(args.getString("KEY_CANCEL_ABLE")));
				}

				progress.setIndeterminate(true);
				dialog = progress;
			}
				break;

			default:
			{
				// Ids other than 144 and 148 go to the base class.
				dialog = super.onCreateDialog(id, args);
			}
				break;
		}

		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.preference_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_go_mybox:
			{
				Intent intent = new Intent(this, MyBoxActivity.class);
				this.startActivity(intent);
				this.finish();
				break;
			}

			case R.id.menu_go_help:
			{
				Intent intent = new Intent(this, BoardActivity.class);
				// Opens the board screen in help mode by passing the Help code under the board's
				// extra key.
				intent.putExtra(BoardActivity.boardCategoryExtra, MessageType.Help.getCode());
				this.startActivity(intent);
				this.finish();
				break;
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Runs before every display of a managed dialog, so a reused alert shows the latest Bundle
	 * text.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		switch (id)
		{
			case 144:
			{
				AlertDialog alertDialog = (AlertDialog) dialog;

				// Not Cancelable
				alertDialog.setCancelable(false);

				if (args.containsKey("KEY_TITLE"))
				{
					alertDialog.setTitle(args.getString("KEY_TITLE"));
				}

				if (args.containsKey("KEY_MESSAGE"))
				{
					alertDialog.setMessage(args.getString("KEY_MESSAGE"));
				}
			}
				break;

			// Id 145 gets its title and message refreshed in the same way, but its cancelability
			// is not changed.
			case 145:
			{
				AlertDialog alertDialog = (AlertDialog) dialog;

				if (args.containsKey("KEY_TITLE"))
				{
					alertDialog.setTitle(args.getString("KEY_TITLE"));
				}

				if (args.containsKey("KEY_MESSAGE"))
				{
					alertDialog.setMessage(args.getString("KEY_MESSAGE"));
				}
			}
				break;

			default:
			{
				super.onPrepareDialog(id, dialog, args);
			}
				break;
		}
	}
}
