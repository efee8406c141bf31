/*
 * Lets the user type a Bluetooth device address, check it and start pairing with it. onCreate
 * builds the screen through initViews and then fetches the default adapter. With no adapter it
 * shows an alert and finishes. With Bluetooth off it asks the system to enable it under request
 * code 1. pairDevice reads addressInput and uses bluetoothAdapter, so it depends on both of those
 * steps having run. bondReceiver listens for bond, link and device-class broadcasts only between
 * onResume and onPause.
 */
package com.minobex.android.dotnote.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.ui.PanelSide;

import java.util.Iterator;
import java.util.Set;

public class BluetoothSettingActivity extends BaseActivity
{
	String formattedAddress;
	BluetoothAdapter bluetoothAdapter = null;
	Button okButton = null;
	EditText addressInput = null;

	private final BroadcastReceiver bondReceiver = new BondStateReceiver(this);

	/**
	 * okButton is disabled for the attempt and turned back on after each early exit: a bad
	 * address, an address that is already bonded, or an exception from the reflective calls.
	 */
	void pairDevice()
	{
		if (addressInput != null)
		{
			okButton.setEnabled(false);

			String address = addressInput.getText().toString();

			// checkBluetoothAddress accepts only uppercase hex pairs joined by colons, e.g.
			// "00:11:22:AA:BB:CC", which is 17 characters and so fits the LengthFilter set in
			// initViews.
			if (address != null && !address.equals("") && BluetoothAdapter.checkBluetoothAddress(address))
			{
				Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

				if (bondedDevices.size() > 0)
				{
					Iterator<BluetoothDevice> iterator = bondedDevices.iterator();

					while (iterator.hasNext())
					{
						// equals is case-sensitive, so the typed text must match the form
						// getAddress returns.
						if (iterator.next().getAddress().equals(address))
						{
							UiHelper.showAlertById(this, R.string.MSG_ERROR_BLUETOOTH_ALREADY_ADDED_PEN, null);
							okButton.setEnabled(true);
							return;
						}
					}
				}

				// getRemoteDevice gives a device object for any valid address, whether or not that
				// device is in range.
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

				try
				{
					// createBond and createRfcommSocket are hidden APIs, reached by reflection
					if (!(Boolean) device.getClass().getMethod("createBond").invoke(device))
					{
						// When createBond returns false, a socket on channel number 22 is opened
						// and closed at once.
						BluetoothSocket socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 22);
						socket.connect();
						socket.close();
					}
				}
				catch (Exception e)
				{
					// Any failure here, such as a missing method, an invoke error or a failed
					// connect, only re-enables the button and shows no message.
					okButton.setEnabled(true);
				}
			}
			else
			{
				UiHelper.showAlertById(this, R.string.MSG_ERROR_BLUETOOTH_ADDRESS_NOT_VALID, null);
				okButton.setEnabled(true);
			}
		}
	}

	/**
	 * Lets helper classes reach the base back-press behaviour, which they cannot call through
	 * super themselves.
	 */
	void superOnBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected final void initViews()
	{
		super.initViews();

		this.setTitleRes(R.string.PREFERENCE_CATEGORY_02_02);

		titleControlView.setButtonText(PanelSide.Left, R.string.MSG_BTN_PRE);
		titleControlView.setButtonListener(PanelSide.Left, new BluetoothSettingCloseListener(this));

		InputFilter filter = new MacAddressFilter(this);
		TextWatcher watcher = new MacAddressWatcher(this);

		addressInput = (EditText) findViewById(R.id.bdaddress);
		// 17 is six two-digit hex pairs plus five colons. The custom filter runs before the length
		// cap.
		addressInput.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(17) });
		addressInput.addTextChangedListener(watcher);
		addressInput.requestFocus();

		okButton = (Button) findViewById(R.id.button_pensetting_ok);
		okButton.setOnClickListener(new PairClickListener(this));

		View cancelButton = findViewById(R.id.button_pensetting_cancel);
		cancelButton.setOnClickListener(new ClearClickListener(this));

		// Showing the keyboard is scheduled rather than done at once, after the views and focus
		// are set up.
		this.scheduleTask(new ShowKeyboardTask(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Code 1 matches the enable request sent from onCreate. Any other request code is
			// ignored.
			case 1:
			{
				// The screen closes whether the user enables Bluetooth or refuses.
				if (RESULT_OK == resultCode)
				{
					finish();
				}
				else if (RESULT_CANCELED == resultCode)
				{
					finish();
				}
			}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.peninfo);

		initViews();

		// The adapter is read after initViews, so the views exist even on the no-adapter path that
		// finishes the activity.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		boolean bluetoothSupport = true;

		if (bluetoothAdapter == null)
		{
			bluetoothSupport = false;
		}
		else if (!bluetoothAdapter.isEnabled())
		{
			// Bluetooth mode On
			Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(turnOnIntent, 1);
		}

		// With no adapter, an alert is shown and the activity finishes right away.
		if (!bluetoothSupport)
		{
			String msg = "블루투스 어뎁터가 필요하다.";

			UiHelper.showAlert(this, msg);
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		try
		{
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered. Catching it lets onPause still reach super.
			unregisterReceiver(bondReceiver);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		bondFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		bondFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
		// Registered again on every resume, paired with the unregister in onPause.
		this.registerReceiver(bondReceiver, bondFilter);

		super.onResume();
	}
}
