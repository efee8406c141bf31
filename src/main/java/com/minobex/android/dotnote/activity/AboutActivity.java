/*
 * Shows the about screen: onCreate sets the dotnote_about layout and then runs initViews, which
 * titles the screen, turns the left title button into a back button and attaches listener objects
 * to the link view and the mail button. The options menu from preference_menu opens either MyBox
 * or the Help category of the board, and this activity finishes in both cases.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.MessageType;

public class AboutActivity extends BaseActivity
{

	@Override
	protected final void initViews()
	{
		super.initViews();
		((TextView) findViewById(R.id.tb_title)).setText(R.string.PREFERENCE_CATEGORY_05);

		final Button btnBack = (Button) findViewById(R.id.btn_title_left);
		btnBack.setText(R.string.MSG_BTN_PRE);
		// Made visible because this screen uses the left title button for going back.
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new AboutCloseListener(this));

		findViewById(R.id.VIEW_ABOUT_DOTNOTE_LINK).setOnClickListener(new AboutDotnoteLinkListener(this));
		((Button) findViewById(R.id.view_btn_mail_to_dotnote)).setOnClickListener(new MailToDotnoteListener(this));
	}

	@Override
	protected final void performTask()
	{
		super.performTask();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dotnote_about);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.preference_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Both handled items start the next screen before finishing this one, and every item,
		// handled or not, still reaches the superclass call below.
		switch (item.getItemId())
		{
		case R.id.menu_go_mybox:
			startActivity(new Intent(this, MyBoxActivity.class));
			finish();
			break;
		case R.id.menu_go_help:
			Intent intent = new Intent(this, BoardActivity.class);
			intent.putExtra(BoardActivity.boardCategoryExtra, MessageType.Help.getCode());
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
