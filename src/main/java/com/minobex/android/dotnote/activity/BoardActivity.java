/*
 * Shows the board posts of one category, notice or help, chosen by an int code in the launching
 * intent. onCreate inflates the layout and wires the title bar and list in initViews. performTask
 * then reads the code, sets the title, queries posts for that category, the current country and
 * in-use status, and binds them to the list. Any other code, or any failure along the way, ends in
 * a short toast with the exception message and an empty list. The options menu jumps to
 * MyBoxActivity or the settings screen and finishes this activity.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.adapter.BoardListAdapter;
import com.minobex.android.dotnote.database.BoardDataDao;
import com.minobex.android.dotnote.model.MessageStatus;
import com.minobex.android.dotnote.model.MessageType;

import java.util.ArrayList;

public class BoardActivity extends BaseActivity
{
	/**
	 * Callers put a MessageType code under this key, e.g. the settings screen puts
	 * MessageType.Help.getCode().
	 */
	public static String boardCategoryExtra = "EXTRA_BOARD_CATEGORY";

	private TextView titleView = null;
	private Button leftButton = null;
	private ListView boardList = null;

	@SuppressWarnings("rawtypes")
	private ArrayList boards = null;

	@Override
	protected final void initViews()
	{
		this.titleView = (TextView) findViewById(R.id.tb_title);

		this.leftButton = (Button) findViewById(R.id.btn_title_left);
		this.leftButton.setText(R.string.MSG_BTN_PRE);
		this.leftButton.setVisibility(View.VISIBLE);
		this.leftButton.setOnClickListener(new BoardCloseListener(this));

		this.boardList = (ListView) findViewById(R.id.lv_board);
		this.boardList.setOnItemClickListener(new BoardItemClickListener(this));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void performTask()
	{
		try
		{
			Bundle extras = this.getIntent().getExtras();
			// If the intent carries no extras, extras is null and getInt throws, which lands in
			// the catch below.
			MessageType messageType = MessageType.fromCode(extras.getInt(BoardActivity.boardCategoryExtra));

			switch (messageType)
			{
				case Notice:
					titleView.setText(this.getString(R.string.BOARD_NOTICE));
					break;

				case Help:
					titleView.setText(this.getString(R.string.BOARD_HELP));
					break;

				default:
					// Throwing here skips the query, so an unsupported code only produces the
					// wrong-access toast.
					throw new Exception(this.getString(R.string.MSG_ERROR_WRONG_ACCESS));
			}

			BoardDataDao boardDao = new BoardDataDao(this);

			boards = boardDao.queryBoardData(messageType, this.getCountry(), MessageStatus.Use);

			BoardListAdapter adapter = new BoardListAdapter(this, boards);
			boardList.setAdapter(adapter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.showShortToast(e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dotnote_board);

		this.initViews();
		this.performTask();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.board_menu, menu);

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

			case R.id.menu_go_preference:
			{
				Intent intent = new Intent(this, DOTnotePreferenceActivity.class);
				this.startActivity(intent);
				this.finish();
				break;
			}
		}

		// super is called even after finish(), so the base class still sees the selected item.
		return super.onMenuItemSelected(featureId, item);
	}
}
