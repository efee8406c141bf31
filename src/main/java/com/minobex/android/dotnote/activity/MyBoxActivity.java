/*
 * Shows the library list and lets the user tap a row to open it, or enter an edit mode to select
 * rows and then delete or archive them. performTask, called from onResume, marks the screen busy
 * and starts LoadDataTask on a background thread. Screen updates go through dispatchMessage.
 * Message 256 rebuilds the adapter, title, edit button and button bar from items and from the edit
 * flags held in storage. Edit state lives in storage, while the per-kind selection counts live in
 * fields of this activity. onPause turns edit mode off, drops the list and adapter, and
 * unregisters the reload receiver that onResume registers.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.ViewMode;
import com.minobex.android.dotnote.adapter.NoteListAdapter;
import com.minobex.android.dotnote.model.LibraryRow;
import com.minobex.android.dotnote.ui.CBtnBarControlView;
import com.minobex.android.dotnote.ui.PanelSide;
import com.minobex.android.dotnote.ui.ScreenMode;

import java.util.ArrayList;

public class MyBoxActivity extends BaseActivity implements OnItemClickListener,
		OnItemLongClickListener {

	private CBtnBarControlView buttonBar;
	
	/**
	 * Holds LibraryRow entries, which the casts in dispatchMessage and onItemClick rely on; it is
	 * null after onPause until it is filled again.
	 */
	ArrayList items;
	ListView listView = null;
	NoteListAdapter adapter = null;
	/**
	 * Counts checked rows of each kind, moved by +1 or -1 in onItemClick and read by
	 * confirmArchiveNotes; toggleEditMode zeroes them when edit mode ends.
	 */
	int tempSelectionCount = 0;
	int outBoxSelectionCount = 0;
	int documentSelectionCount = 0;
	/**
	 * Total checked rows as reported by the list view; it picks the singular or plural wording and
	 * gates archiving.
	 */
	int selectedCount = 0;

	/**
	 * The receiver is registered in onResume and unregistered in onPause.
	 */
	IntentFilter intentFilter = new IntentFilter("com.minobex.android.dotnote.activity.MyBoxActivity");
	BroadcastReceiver receiver = new MyBoxReloadReceiver(this);

	// 선택된 노트 삭제 확인 (확인 시 메시지 33)
	static void confirmDeleteNotes(MyBoxActivity activity) {
		// For example, 3 selected rows fill 3 into the plural format, while 0 or 1 falls back to
		// the singular message.
		String message = activity.selectedCount > 1
				? String.format(activity.getString(R.string.MSG_FORMAT_DELETE_NOTES), Integer.valueOf(activity.selectedCount))
				: activity.getString(R.string.MSG_FORMAT_DELETE_NOTE);
		// dispatchMessage answers code 33 by running DeleteTask, so nothing is deleted unless the
		// user confirms.
		activity.showConfirm(activity.getString(R.string.MSG_NOTICE), message, 33, 0);
	}

	// 보관할 수 없는 선택이면 오류를 알리고, 아니면 보관 확인
	static void confirmArchiveNotes(MyBoxActivity activity) {
		String errorMessage;
		// Archiving needs exactly one selected row that is not a backup document, outbox or temp
		// row. With 0 selected, the first difference is 0-0, which gives ERROR_02. With one
		// TempPages row checked, 1-0 passes twice and then 1-1 gives ERROR_04. One plain Document
		// row passes every check because no counter tracks that kind.
		if (activity.selectedCount > 1) {
			errorMessage = activity.getString(R.string.MSG_BACKUP_ERROR_04);
		} else if (activity.selectedCount - activity.documentSelectionCount == 0) {
			errorMessage = activity.getString(R.string.MSG_BACKUP_ERROR_02);
		} else if (activity.selectedCount - activity.outBoxSelectionCount == 0) {
			errorMessage = activity.getString(R.string.MSG_BACKUP_ERROR_04);
		} else if (activity.selectedCount - activity.tempSelectionCount == 0) {
			errorMessage = activity.getString(R.string.MSG_BACKUP_ERROR_04);
		} else {
			errorMessage = null;
		}
		// A null errorMessage counts as empty, so the archive confirmation is shown.
		if (!TextUtils.isEmpty(errorMessage)) {
			activity.showAlert(errorMessage);
		} else {
			String message = activity.getString(R.string.MSG_FORMAT_ARCHIVE_PAGE);
			// BackupStartTask is handed over as the OK action; no action is passed for cancel.
			activity.showOkCancelDialog(activity.getString(R.string.MSG_NOTICE), message, new BackupStartTask(activity), null);
		}
	}

	final void toggleEditMode() {
		// Storage only becomes editable when message 256 finds at least one row of an editable
		// kind.
		if (!storage.isEditAble()) {
			return;
		}
		
		storage.setEditMode(!storage.isEditMode());
		// Leaving edit mode zeroes every counter so that the next session starts with no
		// selection.
		if (!storage.isEditMode()) {
			tempSelectionCount = 0;
			outBoxSelectionCount = 0;
			documentSelectionCount = 0;
			selectedCount = 0;
		}

		// Message 256 redraws the list, title and button bar for the new mode.
		this.sendEmptyMessage(256);
	}
	
	private void clearCheckedItems() {
		if (this.listView != null) {
			// Each checked item id is used as a list position to uncheck.
			for(long checkedId : this.listView.getCheckItemIds()) {
				this.listView.setItemChecked((int)checkedId, false);
			}
		}
	}


	@Override
	protected final void initViews() {

		super.initViews();
		
		this.buttonBar = (CBtnBarControlView)findViewById(R.id.VIEW_BUTTON_AREA);
		this.buttonBar.setMode(ScreenMode.Main);
		// The button bar stays hidden until message 256 runs in edit mode.
		this.buttonBar.setShown(false);
		this.buttonBar.setListener(new MyBoxActionListener(this));
		
		this.setTitleRes(R.string.VIEW_TITLE_LIBRARY);

		// 우측 오른쪽 버튼은 수정
		this.titleControlView.setButtonText(PanelSide.Right, R.string.MSG_BTN_EDIT);
		this.titleControlView.setButtonListener(PanelSide.Right, new MyBoxEditClickListener(this));

		listView = (ListView) findViewById(R.id.lv_my_box);
		this.listView.setOnItemClickListener(this);
		// Keeps row children from taking focus, so taps reach onItemClick.
		this.listView.setItemsCanFocus(false);
		// Multiple choice makes the list view track checked rows, and onItemClick reads that state
		// to count selections.
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.listView.setOnItemLongClickListener(this);
		return;
	}

	@Override
	protected final void dispatchMessage(Message message) {
		super.dispatchMessage(message);
		switch (message.what) {
		// Code 33 arrives only when the delete confirmation sent by confirmDeleteNotes is
		// accepted.
		case 33:
			this.runWhileBusy(false, new DeleteTask(this));
			break;
		case 256:

			// 혹시 확인다이얼로그가 떠 있으면 닫는다.
			this.dismissConfirmDialog();

			// 열성적으로 기존의 선택을 다 해제하기
			this.clearCheckedItems();

			// items can still be null before loading finishes; the button bar below is updated
			// either way.
			if (this.items != null) {

				// Any single row of these kinds marks storage editable; this loop only sets the
				// mark and never clears it.
				for(LibraryRow item : (ArrayList<LibraryRow>)this.items) {
					ViewMode viewmode = item.itemType;
					
					switch (viewmode) {
					case Document:
					case DocumentBackup:
					case DocumentAnnotate:
					case TempPages:
					case OutBoxToday:
					case OutBoxRecent7:
					case OutBoxRecent30:
					case OutBoxOld:
						storage.markEditable();
						break;
					default:
						break;
					}
				}

				// A fresh adapter replaces the old one on every 256, which together with
				// clearCheckedItems starts the list with nothing checked.
				this.adapter = new NoteListAdapter(this, this.items);
				this.listView.setAdapter(this.adapter);

				// 기본 설정에 따라 다른 버튼 액션
				int titleRes = R.string.VIEW_TITLE_LIBRARY;
				// A list with no editable row hides the edit button and keeps the plain library
				// title.
				if (!storage.isEditAble()) {
					this.titleControlView.setButtonVisibility(PanelSide.Right, View.INVISIBLE);
					
				} else {
					this.adapter.setSelectionMode(storage.isEditMode());
					this.titleControlView.setButtonText(PanelSide.Right, storage.isEditMode() ? R.string.MSG_BTN_DONE: R.string.MSG_BTN_EDIT);
					this.titleControlView.setButtonVisibility(PanelSide.Right, View.VISIBLE);
					titleRes = storage.isEditMode()?R.string.MSG_EDIT_NOTE:R.string.VIEW_TITLE_LIBRARY;
				}
				
				this.setTitleRes(titleRes);
				
			}

			if (storage.isEditMode()) {
				this.outBoxSelectionCount = 0;
				this.buttonBar.setShownAnimated(true, true);
				
			} else {
				this.buttonBar.setShown(false);
			}
			
			// Ends the busy state that performTask began.
			this.endBusy();
			break;
		}
	}

	@Override
	protected final void performTask() {
		super.performTask();
		// The screen is marked busy before the loader thread starts; handling message 256 ends it.
		this.beginBusy(false);
		new Thread (new LoadDataTask(this)).start();
	}

	@Override
	public void onBackPressed() {
		// In edit mode, Back only leaves edit mode instead of closing the screen.
		if (storage.isEditMode()) {
			this.toggleEditMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybox);
		this.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.default_menu, menu);
		return super.onCreateOptionsMenu(menu);
	};
	

	@Override
	protected void onDestroy() {
		if (this.listView != null) {
			this.listView.setAdapter(null);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// position indexes items directly, so items must match the rows the adapter shows.
		LibraryRow item = (LibraryRow) this.items.get(position);
		
		// 비활성화 대상 클릭이면
		if (!item.selected) {
			this.listView.setItemChecked(position, false);
			return;
		}

		// 선택/해제는 체크 상태에 따라 증감
		if (this.storage.isEditMode()) {

			// The list view has already flipped the check by now, so a newly checked row adds 1
			// and an unchecked row subtracts 1; checking a TempPages row raises tempSelectionCount
			// from 0 to 1.
			boolean checked = this.listView.getCheckedItemPositions().get(position);
			int delta = 1;
			if (!checked) {
				delta = -1;
			}

			// Document and DocumentAnnotate rows change only selectedCount, not a per-kind
			// counter.
			switch (item.itemType) {
				case DocumentBackup:
				case DocumentAnnotateBackup:
					this.documentSelectionCount += delta;
					break;
				case TempPages:
					this.tempSelectionCount += delta;
					break;
				case OutBoxToday:
				case OutBoxRecent30:
				case OutBoxRecent7:
				case OutBoxOld:
					this.outBoxSelectionCount += delta;
					break;
			}
			
			this.selectedCount = this.listView.getCheckItemIds().length;
			if (this.selectedCount <= 0) {
				this.setTitleRes(R.string.MSG_EDIT_NOTE);
			} else {
				this.setTitleText(String.format(this.getString(R.string.MSG_FORMAT_SELECTED_NOTE), this.selectedCount));
			}
			
		} else {
			
			// 뷰어로 들어갈 경우 일단 선택 상황은 초기화한다.
			this.clearCheckedItems();
			// Storage is reset before it is given the view mode and index that the next screen
			// reads.
			this.storage.reset();
			
			storage.setViewMode(ViewMode.fromCode(item.itemType.toCode()));
			switch(this.storage.getViewMode()) {
			case TempPages:
				// For temp pages item.value is stored as the pen info index, while document rows
				// store it as the document data index.
				this.storage.setPenInfoIdx(item.value);
				this.sendEmptyMessage(MESSAGE_START_MY_BOX_DOCUMENT_ACTIVITY);
				break;
			case OutBoxToday:
			case OutBoxRecent7:
			case OutBoxRecent30:
			case OutBoxOld:
				this.sendEmptyMessage(MESSAGE_START_OUT_BOX_ACTIVITY);
				break;
			case Document:
			case DocumentAnnotate:
			case DocumentBackup:
			case DocumentAnnotateBackup:
				this.storage.setDocumentDataIdx(item.value);
				this.sendEmptyMessage(MESSAGE_START_MY_BOX_DOCUMENT_ACTIVITY);
				break;
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// A long press does nothing unless the list holds an editable row.
		if (this.storage.isEditAble()) {
			this.toggleEditMode();
			
			// 진동 울림
			UiHelper.vibrate(this);
			
			// Returns true, consuming the press, only when the press turned edit mode off.
			return !this.storage.isEditMode();
		}
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_go_preference:
			this.sendEmptyMessage(MESSAGE_START_PREFERENCE_ACTIVITY);
			break;
		case R.id.menu_do_file_open:
			this.sendEmptyMessage(MESSAGE_SHOW_FILE_OPEN_DIALOG);
			break;
		case R.id.menu_go_help:
			this.sendEmptyMessage(MESSAGE_START_HELP_ACTIVITY);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		// Leaving the screen always ends edit mode and drops the data; onResume reloads everything
		// through performTask.
		this.storage.setEditMode(false);
		if (this.items != null) {
			this.items.clear();
		}
		this.items = null;
		if (adapter != null) {
			adapter.clear();
		}
		adapter = null;
		this.unregisterSafely(this.receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// First, so that the loading thread finds the screen-on state set.
		super.onResume();
		try {
			// If starting the load throws, the message is shown in a toast and the screen closes.
			this.performTask();
		} catch (Exception e) {
			e.printStackTrace();
			this.showLongToast(e.getMessage());
			this.finish();
		}
		// The reload receiver is registered even when the load fails to start.
		this.registerReceiver(this.receiver, this.intentFilter);
	}


}
