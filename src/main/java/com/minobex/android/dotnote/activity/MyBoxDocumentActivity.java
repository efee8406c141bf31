/*
 * Shows the pages of one document, or of one set of temp pages, in a grid. Tapping a page opens it
 * in the viewer, and in edit mode the user selects pages to share, delete, archive or annotate.
 * performTask, called from onResume, starts DocumentPagesLoadTask on a background thread. Handling
 * message 258 builds a new grid adapter over pages and then sends 256, which brings the selection
 * mode, title, edit button and button bar in line with the edit flag in storage. The adapter keeps
 * the selection, and the confirm helpers read its count to choose the wording before handing the
 * action to a runnable or, for delete, to message 33.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.ExportTask;
import com.minobex.android.dotnote.OutputType;
import com.minobex.android.dotnote.ViewMode;
import com.minobex.android.dotnote.adapter.DocumentGridAdapter;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.ui.CBtnBarControlView;
import com.minobex.android.dotnote.ui.PanelSide;
import com.minobex.android.dotnote.ui.ScreenMode;

import java.util.ArrayList;

public class MyBoxDocumentActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener {

	private CBtnBarControlView buttonBar;
	
	private GridView gridView = null;
	DocumentGridAdapter pageAdapter = null;
	NoteFile document = null;
	/**
	 * Holds PageData entries, as the cast in onItemClick expects; it is null after onPause.
	 */
	ArrayList pages = null;

	private IntentFilter intentFilter = new IntentFilter("com.minobex.android.dotnote.activity.PageViewerActivity");
	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver receiver = new ContentReceiver(this);

	// 선택된 페이지를 내보내 공유한다.
	final void share(OutputType type) {
		// The selected pages are copied first, then exported on ExportTask, and the outcome is
		// delivered to ShareResultListener.
		showProgress(getString(R.string.MSG_WAITING));
		syncWorker = new ExportTask(getApplicationContext(), getSelectedPages(), type);
		syncWorker.setCallback(new ShareResultListener(this));
		syncWorker.start();
	}

	static void confirmSharePages(MyBoxDocumentActivity activity) {
		int count = activity.pageAdapter.getSelectedCount();
		// For example, 2 selected pages fill 2 into the plural share format, while 0 or 1 uses the
		// singular text.
		String message = count > 1 ? String.format(activity.getString(R.string.MSG_FORMAT_SHARE_PAGES), Integer.valueOf(count))
				: activity.getString(R.string.MSG_FORMAT_SHARE_PAGE);
		activity.showOkCancelDialog(activity.getString(R.string.MSG_NOTICE), message, new ShareDialogRunnable(activity), null);
	}

	// 삭제 확인 (확인 시 메시지 33)
	static void confirmDeletePages(MyBoxDocumentActivity activity) {
		int count = activity.pageAdapter.getSelectedCount();
		String message = count > 1 ? String.format(activity.getString(R.string.MSG_FORMAT_DELETE_PAGES), Integer.valueOf(count))
				: activity.getString(R.string.MSG_FORMAT_DELETE_PAGE);
		// dispatchMessage answers code 33 by running DeleteDocumentTask.
		activity.showConfirm(activity.getString(R.string.MSG_NOTICE), message, 33, 0);
	}

	static void confirmArchivePages(MyBoxDocumentActivity activity) {
		int count = activity.pageAdapter.getSelectedCount();
		String message = count > 1 ? String.format(activity.getString(R.string.MSG_FORMAT_ARCHIVE_PAGES), Integer.valueOf(count))
				: activity.getString(R.string.MSG_FORMAT_ARCHIVE_PAGE);
		activity.showOkCancelDialog(activity.getString(R.string.MSG_NOTICE), message, new BackupStartRunnable(activity), null);
	}

	static void confirmAnnotatePages(MyBoxDocumentActivity activity) {
		int count = activity.pageAdapter.getSelectedCount();
		String message = count > 1 ? String.format(activity.getString(R.string.MSG_FORMAT_ANNOTATE_PAGES), Integer.valueOf(count))
				: activity.getString(R.string.MSG_FORMAT_ANNOTATE_PAGE);
		activity.showOkCancelDialog(activity.getString(R.string.MSG_NOTICE), message, new AnnotateStartRunnable(activity), null);
	}
	
	final void toggleEditMode() {
		// Unlike the library screen, this screen toggles without checking whether editing is
		// allowed.
		this.storage.setEditMode(!this.storage.isEditMode());
		this.sendEmptyMessage(256);
	}
	
	/**
	 * Returns a new list with one entry per selected page, taken from getItemAt for indexes 0 up
	 * to getSelectedCount() - 1; with 3 selected, it reads indexes 0, 1 and 2.
	 */
	final ArrayList getSelectedPages() {
		ArrayList selectedPages = new ArrayList<PageData>();
		for(int position = 0; position < this.pageAdapter.getSelectedCount(); position++) {
			selectedPages.add(this.pageAdapter.getItemAt(position));
		}
		return selectedPages;
	}

	
	@Override
	protected final void initViews() {

		super.initViews();
		
		this.buttonBar = (CBtnBarControlView)findViewById(R.id.VIEW_BUTTON_AREA);
		// The InDocumentList mode gives the bar the page-level actions that DocumentActionListener
		// receives.
		this.buttonBar.setMode(ScreenMode.InDocumentList);
		this.buttonBar.setShown(false);
		this.buttonBar.setListener(new DocumentActionListener(this));

		this.titleControlView.setButtonText(PanelSide.Left, R.string.MSG_BTN_PRE);
		this.titleControlView.setButtonListener(PanelSide.Left, new DocumentFinishClickListener(this));

		this.titleControlView.setButtonText(PanelSide.Right, R.string.MSG_BTN_EDIT);
		this.titleControlView.setButtonListener(PanelSide.Right, new DocumentEditClickListener(this));

		gridView = (GridView) findViewById(R.id.gv_my_box_view);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		return;
	}

	@Override
	protected final void dispatchMessage(Message message) {
		super.dispatchMessage(message);
		switch (message.what) {
		case 33:
			this.runWhileBusy(false, new DeleteDocumentTask(this));
			break;
		case 256:
			this.dismissConfirmDialog();
			// pageAdapter is dereferenced here, so 256 must follow 258, which creates the adapter
			// before sending it.
			this.pageAdapter.setSelectionMode(this.storage.isEditMode());
			this.titleControlView.setButtonText(PanelSide.Right, this.storage.isEditMode()?R.string.MSG_BTN_DONE:R.string.MSG_BTN_EDIT);
			// Outside edit mode the title returns to the label held in storage.
			this.setTitleText(this.storage.isEditMode()?this.getString(R.string.MSG_EDIT_PAGE):this.storage.getLabel());
			if (this.pageAdapter != null && this.storage.isEditMode()) {
				// Entering edit mode always starts with an empty selection.
				this.pageAdapter.clearSelection();
			}
			
			if (this.storage.isEditMode()) {
				this.buttonBar.setShownAnimated(true, true);
				
			} else {
				this.buttonBar.setShown(false);
			}

			this.endBusy();
			break;
		case 258:
			// Each 258 builds a new adapter over the current pages.
			this.pageAdapter = new DocumentGridAdapter(this.getApplicationContext(), this.pages, new DataChangeListener(this));
			this.gridView.setAdapter(this.pageAdapter);
			this.sendEmptyMessage(256);
			break;
		}
	}

	@Override
	protected final void performTask() {
		
		super.performTask();
		
		// The busy state begun here is ended when message 256 is handled.
		this.beginBusy(false);
		
		new Thread (new DocumentPagesLoadTask(this)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
		if (this.storage.isEditMode()) {
			this.toggleEditMode();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybox_view_document);
		this.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.default_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		if (this.gridView != null) {
			this.gridView.setAdapter(null);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long noteId) {
		// position indexes pages directly, so the adapter must show pages in the same order.
		PageData page = (PageData) this.pages.get(position);

		// 수정 가능한 모드일 경우 (변경 불가능한 것은 없겠지만)
		if (this.storage.isEditMode()) {

			// 멀티선택
			this.pageAdapter.toggleSelection(v, position);
			
			// The title shows the count while any page is selected and falls back to the edit-page
			// title when none is.
			int selectedPageCount = this.pageAdapter.getSelectedCount();
			
			int descId = R.string.MSG_EDIT_PAGE;
			if (selectedPageCount <= 0) {
			} else {
				String titleText = String.format(this.getString(R.string.MSG_FORMAT_SELECTED_PAGE), selectedPageCount);
				this.setTitleText(titleText);
				return;
			}
			this.setTitleRes(descId);
			
		} else {
			
			if (ViewMode.TempPages == this.storage.getViewMode()) {
				
			} else {
				this.storage.setDocumentDataIdx(this.storage.getDocumentDataIdx());
			}
			
			this.storage.setViewMode(this.storage.getViewMode());
			// The tapped page's id is stored for the viewer that the following message starts.
			this.storage.setPageDataIdx(page.id);
			this.sendEmptyMessage(MESSAGE_START_MY_BOX_VIEWER_ACTIVITY);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		// Every long press toggles edit mode, since this screen has no editable check.
		this.toggleEditMode();
		
		// 진동 울림
		UiHelper.vibrate(this);
		
		// Returns true, consuming the press, only when it turned edit mode off.
		return !this.storage.isEditMode();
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
		// Leaving the screen ends edit mode, releases the adapter and pages, and detaches the
		// grid; onResume loads them again.
		this.storage.setEditMode(false);
		
		if (this.pageAdapter != null) {
			this.pageAdapter.release();
		}
		this.pageAdapter = null;
		
		if (this.gridView != null) {
			this.gridView.setAdapter(null);
		}
		
		// 페이지 목록 몽땅 삭제
		if (this.pages != null) {
			this.pages.clear();
		}
		this.pages = null;
		
		// 브로드캐스트 해제
		this.unregisterSafely(this.receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If starting the load throws, the message is shown in a toast and the screen closes.
			this.performTask();
		} catch (Exception e) {
			e.printStackTrace();
			this.showLongToast(e.getMessage());
			this.finish();
		}
		this.registerReceiver(this.receiver, this.intentFilter);
	}

}
