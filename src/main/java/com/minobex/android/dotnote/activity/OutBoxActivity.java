/*
 * Lists outbox items in a multiple-choice list and switches it between browsing and an edit mode
 * kept in storage. Each resume calls performTask, which shows the busy state and runs
 * OutBoxLoadTask on a new thread. Message 256 rebuilds the adapter from items, matches the title,
 * right button and button bar to the edit flag, and ends the busy state. In browse mode a tap
 * stores the item's id and asks for the viewer; in edit mode it only updates the selected-count
 * title, and confirmDelete asks before OutBoxDeleteTask runs. The adapter is released on pause and
 * on destroy.
 */
package com.minobex.android.dotnote.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.adapter.OutboxAdapter;
import com.minobex.android.dotnote.database.DateRange;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.android.dotnote.ui.CBtnBarControlView;
import com.minobex.android.dotnote.ui.PanelSide;
import com.minobex.android.dotnote.ui.ScreenMode;

import java.util.ArrayList;

public class OutBoxActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Hidden at start; message 256 slides it in while edit mode is on and hides it otherwise.
     */
    private CBtnBarControlView buttonBar;
    DateRange dateRange;
    ListView listView = null;
    /**
     * Row data for the adapter built in message 256; onItemClick indexes it by list position, so
     * it has to match what the adapter shows.
     */
    ArrayList items = null;
    /**
     * Replaced on each message 256, and released and set to null in onPause, so it is null while
     * the screen is paused.
     */
    OutboxAdapter adapter = null;

    /**
     * Counts the checked rows to choose the text: 3 checked gives the plural format filled with 3,
     * while 1 (or 0) gives the single-note text. OK runs OutBoxDeleteTask and cancel has no
     * action.
     */
    static void confirmDelete(OutBoxActivity activity) {
        int count = activity.listView.getCheckItemIds().length;
        String message = count > 1
                ? String.format(activity.getString(R.string.MSG_FORMAT_DELETE_NOTES), count)
                : activity.getString(R.string.MSG_FORMAT_DELETE_NOTE);
        activity.showOkCancelDialog(activity.getString(R.string.MSG_NOTICE), message,
                new OutBoxDeleteTask(activity), null);
    }

    /**
     * The flag is flipped before the message is queued, so the 256 handler reads the new mode when
     * it rebuilds the list and the title.
     */
    final void toggleEditMode() {
        storage.setEditMode(!storage.isEditMode());

        sendEmptyMessage(256);
    }

    private void clearCheckedItems() {
        if (listView != null) {
            // Each checked id is cast to int and used as the row position to uncheck.
            for (long id : listView.getCheckItemIds()) {
                listView.setItemChecked((int) id, false);
            }
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();

        buttonBar = (CBtnBarControlView) findViewById(R.id.VIEW_BUTTON_AREA);
        buttonBar.setMode(ScreenMode.OutDocumentList);
        // Stays hidden until message 256 finds edit mode on.
        buttonBar.setShown(false);
        buttonBar.setListener(new OutBoxSelectionCallback(this));

        titleControlView.setButtonText(PanelSide.Left, R.string.MSG_BTN_PRE);
        titleControlView.setButtonListener(PanelSide.Left, new OutBoxCloseClickListener(this));
        titleControlView.setButtonText(PanelSide.Right, R.string.MSG_BTN_EDIT);
        titleControlView.setButtonListener(PanelSide.Right, new OutBoxEditClickListener(this));

        listView = (ListView) findViewById(R.id.lv_out_box);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setItemsCanFocus(false);
        // Multiple choice lets the list hold several checked rows, which getCheckItemIds counts
        // for the title and for the delete prompt.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected final void dispatchMessage(Message message) {
        super.dispatchMessage(message);

        switch (message.what) {
            case 256:
                // Any open confirm dialog is closed and the old checks are cleared before the new
                // adapter goes in, so a mode switch starts with nothing selected.
                dismissConfirmDialog();
                clearCheckedItems();
                adapter = new OutboxAdapter(this, items, new OutBoxDataChangeListener(this));
                listView.setAdapter(adapter);
                // Checkboxes show only in edit mode, where the title reads the edit text and the
                // right button reads Done; in browse mode they go back to the stored label and
                // Edit.
                adapter.setCheckVisible(storage.isEditMode());
                titleControlView.setButtonText(PanelSide.Right, storage.isEditMode() ? R.string.MSG_BTN_DONE : R.string.MSG_BTN_EDIT);
                setTitleText(storage.isEditMode() ? getString(R.string.MSG_EDIT_NOTE) : storage.getLabel());
                if (storage.isEditMode())
                    buttonBar.setShownAnimated(true, true);
                else
                    buttonBar.setShown(false);

                // Ends the busy state begun in performTask.
                endBusy();
                break;
        }
    }

    @Override
    protected final void performTask() {
        super.performTask();
        beginBusy(false);

        // Loading runs off the UI thread, and the beginBusy above stays in effect until message
        // 256 calls endBusy.
        new Thread(new OutBoxLoadTask(this)).start();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only in browse mode does it close the screen.
        if (storage.isEditMode())
            toggleEditMode();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.outbox_list);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.default_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (listView != null)
            listView.setAdapter(null);

        if (adapter != null)
            adapter.release();

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // ListView updates the row's checked state before this callback, so in edit mode the count
        // already includes this tap. A count of 0 restores the edit title, and 2 gives the
        // selected-note format filled with 2.
        OutBoxThumbnail note = (OutBoxThumbnail) items.get(position);
        if (storage.isEditMode()) {
            int count = listView.getCheckItemIds().length;
            if (count <= 0)
                setTitleRes(R.string.MSG_EDIT_NOTE);
            else
                setTitleText(String.format(getString(R.string.MSG_FORMAT_SELECTED_NOTE), count));
        } else {
            // Checks are cleared and the note id is stored in storage before the message that
            // starts the viewer is sent.
            clearCheckedItems();
            storage.setOutBoxDataIdx(note.id);
            sendEmptyMessage(MESSAGE_START_OUT_BOX_VIEWER_ACTIVITY);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // Returns false after entering edit mode and true after leaving it, which tells the list
        // whether the long press was consumed.
        toggleEditMode();
        UiHelper.vibrate(this);
        return !storage.isEditMode();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Each item is forwarded as a base-class message, and super runs for every item.
            case R.id.menu_go_preference:
                sendEmptyMessage(MESSAGE_START_PREFERENCE_ACTIVITY);
                break;
            case R.id.menu_do_file_open:
                sendEmptyMessage(MESSAGE_SHOW_FILE_OPEN_DIALOG);
                break;
            case R.id.menu_go_help:
                sendEmptyMessage(MESSAGE_START_HELP_ACTIVITY);
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onPause() {
        // Detaches and releases the adapter and drops the reference; onResume reloads, and message
        // 256 builds a fresh adapter.
        if (listView != null)
            listView.setAdapter(null);

        if (adapter != null)
            adapter.release();
        adapter = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The list reloads on every resume; if starting the load throws, its message is shown as a
        // toast and the screen closes.
        try {
            performTask();
        } catch (Exception e) {
            e.printStackTrace();
            showLongToast(e.getMessage());
            finish();
        }

        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Adapter selection is turned on while the list moves; at rest it is turned off and
            // the rows are redrawn through notifyDataSetChanged.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setSelectionEnabled(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapter.setSelectionEnabled(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                adapter.setSelectionEnabled(false);
                adapter.notifyDataSetChanged();
                break;
        }
    }

}
