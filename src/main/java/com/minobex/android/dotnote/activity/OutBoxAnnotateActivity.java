/*
 * Shows the pages of one outbox item in a grid with checkboxes so the user can pick pages to
 * annotate. Each resume calls performTask, which shows the busy state and runs
 * OutBoxAnnotateLoadTask on a new thread. Message 258 builds a PageGridAdapter over pages, shows
 * its checkboxes, attaches it and ends the busy state. Taps toggle selection and put the count in
 * the title; confirmAnnotate asks before OutBoxAnnotateStartTask runs, and collectSelectedPages
 * gathers the chosen pages. On pause the adapter and pages are released and the edit flag in
 * storage is set.
 */
package com.minobex.android.dotnote.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.minobex.android.R;
import com.minobex.android.dotnote.adapter.PageGridAdapter;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.android.dotnote.ui.CBtnBarControlView;
import com.minobex.android.dotnote.ui.PanelSide;
import com.minobex.android.dotnote.ui.ScreenMode;
import com.minobex.document.Dnt;

import java.util.ArrayList;

public class OutBoxAnnotateActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private CBtnBarControlView buttonBar;
    private GridView gridView = null;

    /**
     * These fields are package-private, so other classes in this package can reach them through
     * the activity reference; pages feeds the adapter built in message 258.
     */
    PageGridAdapter adapter = null;
    OutBoxThumbnail note = null;
    Notebook notebook = null;
    Dnt document = null;
    ArrayList pages = null;

    /**
     * Counts the adapter's selection: 2 pages gives the plural format filled with 2, while 1 or 0
     * gives the single-page text. OK runs OutBoxAnnotateStartTask and cancel does nothing.
     */
    static void confirmAnnotate(OutBoxAnnotateActivity activity) {
        int count = activity.adapter.getSelectedCount();
        String message = count > 1 ? String.format(activity.getString(R.string.MSG_FORMAT_ANNOTATE_PAGES), count)
                : activity.getString(R.string.MSG_FORMAT_ANNOTATE_PAGE);
        activity.showOkCancelDialog(activity.getString(R.string.MSG_NOTICE), message,
                new OutBoxAnnotateStartTask(activity), null);
    }

    /**
     * Returns the ink pages of the selected items in the adapter's selection order. The list is empty
     * when nothing is selected.
     */
    static ArrayList collectSelectedPages(OutBoxAnnotateActivity activity) {
        ArrayList list = new ArrayList<>();
        // i indexes the selection, not grid positions, and the selected count is read again on
        // each pass.
        for (int i = 0; i < activity.adapter.getSelectedCount(); i++) {
            list.add(activity.adapter.getPageAt(i).getPage());
        }
        return list;
    }

    @Override
    protected final void initViews() {
        super.initViews();

        setTitleRes(R.string.MSG_ANNOTATE_EDIT);
        buttonBar = (CBtnBarControlView) findViewById(R.id.VIEW_BUTTON_AREA);
        buttonBar.setMode(ScreenMode.OutDocumentAnnotate);
        // Unlike the list screen, this screen shows the bar from the start.
        buttonBar.setShown(true);
        buttonBar.setListener(new OutBoxAnnotateSelectionCallback(this));

        titleControlView.setButtonText(PanelSide.Left, R.string.MSG_BTN_PRE);
        titleControlView.setButtonListener(PanelSide.Left, new OutBoxAnnotateCloseListener(this));

        gridView = (GridView) findViewById(R.id.gv_my_box_view);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    @Override
    protected final void dispatchMessage(Message message) {
        super.dispatchMessage(message);

        switch (message.what) {
            case 258:
                adapter = new PageGridAdapter(this, pages, new OutBoxAnnotateDataChangeListener(this));
                // Checkboxes are switched on before the adapter is attached to the grid.
                adapter.showCheckboxes();
                gridView.setAdapter(adapter);

                endBusy();
                break;
        }
    }

    @Override
    protected final void performTask() {
        super.performTask();
        beginBusy(false);

        new Thread(new OutBoxAnnotateLoadTask(this)).start();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.mybox_view_document);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (gridView != null)
            gridView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Selection is toggled before counting, so the title includes this tap. A count of 0
        // restores the edit title, and 3 shows the selected-page format filled with 3.
        adapter.toggleSelection(view, position);
        int count = adapter.getSelectedCount();

        if (count <= 0)
            setTitleRes(R.string.MSG_ANNOTATE_EDIT);
        else
            setTitleText(String.format(getString(R.string.MSG_FORMAT_SELECTED_PAGE), count));
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // Long presses are left unconsumed.
        return false;
    }

    @Override
    protected void onPause() {
        // Sets the storage edit flag that OutBoxActivity's message 256 checks when it rebuilds its
        // list.
        storage.setEditMode( true);

        if (adapter != null)
            adapter.release();
        adapter = null;

        if (gridView != null)
            gridView.setAdapter(null);

        // Pages are cleared and dropped, so the load started on the next resume has to supply them
        // again before message 258.
        if (pages != null)
            pages.clear();
        pages = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Reloads on every resume because onPause released everything; a failure shows its
            // message as a toast and closes the screen.
            performTask();
        } catch (Exception e) {
            e.printStackTrace();
            showLongToast(e.getMessage());
            finish();
        }
    }
}
