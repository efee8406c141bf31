/*
 * Shows one stored pen's name, serial and device address, and lets the user rename it. performTask
 * reads the pen index from the launching intent, fetches the record from PenInfoDb and sends
 * message 3. dispatchMessage then fills the widgets from the pen field. initViews schedules a
 * PenInfoLoadRunnable through runInBackground, and onCreate schedules another through
 * runWhileBusy. The options menu can leave for the box screen or the help board, and both choices
 * finish this activity.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.android.dotnote.model.MessageType;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.ui.PanelSide;

public class PenInfoActivity extends BaseActivity 
{
    /**
     * Intent extra key for the int index of the pen to show. It is read with Bundle.getInt, which
     * returns 0 when the key is absent.
     */
    public static String penIndexExtra = "EXTRA_PEN_INFO_IDX";
	EditText nameEdit = null;
	private TextView serialView = null;
	private TextView addressView = null;
	
	/**
	 * Both fields are set by performTask; pen is then read by case 3 of dispatchMessage.
	 */
	PenInfoDb penRepository = null;
	PenInfo pen = null;
	
	@Override
	protected final void initViews() {
		super.initViews();
		
		setTitleRes(R.string.PREFERENCE_CATEGORY_01);
		titleControlView.setButtonText(PanelSide.Left,R.string.MSG_BTN_PRE);
		titleControlView.setButtonListener(PanelSide.Left, new PenInfoCloseListener(this));
		
		nameEdit = (EditText)findViewById(R.id.view_pen_name);
		nameEdit.setSelected(true);
		serialView = (TextView)findViewById(R.id.view_pen_serail);
		addressView = (TextView)findViewById(R.id.view_pen_device_address);
		
		// Taps on the save button are handled by PenInfoSaveListener.
		Button saveBut = (Button)findViewById(R.id.view_btn_chnage_pen_name);
		saveBut.setOnClickListener(new PenInfoSaveListener(this));
		
		runInBackground(new PenInfoLoadRunnable(this));
	}

	@Override
	protected final void dispatchMessage(Message msg) 
	{
		switch(msg.what)
		{
            // Sent by performTask once the pen is loaded. The name falls back to serial when no
            // name is set.
            case 3: // show the loaded pen info
			{
				String name =  TextUtils.isEmpty(pen.name)? pen.serial : pen.name;
				nameEdit.setText(name);
				// Focus goes to the editable name, which is the only field on this screen the user
				// can change.
				nameEdit.requestFocus();
				
				// On this screen serial is shown as the serial and deviceAddress as the device
				// address.
				serialView.setText(pen.serial);
				addressView.setText(pen.deviceAddress);
				
				break;
			}
			// Every other message code is left to the base activity.
			default:
            {
				super.dispatchMessage(msg);
				break;
            }
		}
	}
	
	@Override
	protected final void performTask() 
	{
		super.performTask();
		
		Bundle bundle = getIntent().getExtras();
		int idx = bundle.getInt(penIndexExtra);
		penRepository = new PenInfoDb(this);
		// performTask only fetches the record. The views are filled later, when message 3 is
		// handled in dispatchMessage.
		pen = penRepository.findPenByIdx(idx);
		sendEmptyMessage(3);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pen_info_view);
		initViews();
		// The false argument is passed on to runWhileBusy together with a second load runnable.
		runWhileBusy(false, new PenInfoLoadRunnable(this));
	}
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.preference_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		switch(item.getItemId())
		{
			
        	// Opens the box screen and closes this one.
        	case R.id.menu_go_mybox:
        		Intent mainIntent = new Intent(this, MyBoxActivity.class);
        	    startActivity(mainIntent);
        	    finish();
	        break;
       
	        case R.id.menu_go_help:
	        {
	        	Intent intent = new Intent(this, BoardActivity.class);
	        	// Opens the board in the help category by passing MessageType.Help's code as the
	        	// extra.
	        	intent.putExtra(BoardActivity.boardCategoryExtra, MessageType.Help.getCode());
	         	startActivity(intent);			
	         	this.finish();
	        	break;
	        }        	
        	default:
        		break;
		}

		// Both handled items still go on to the base handling after finish has been called.
		return super.onMenuItemSelected(featureId, item);
	}
    
}
