/*
 * Launch screen: turns streaming off, then on a fresh start either asks about sending crash
 * reports or starts the service. Starting the service also asks to enable Bluetooth when needed
 * and then proceeds. The two confirm answers come back in dispatchMessage as codes 114 and 115.
 * Code 115 clears the stored traces and falls through to the same start path as 97. Both results
 * of the enable request continue to proceedAfterSetup, which runs MainExitTask through
 * runWhileBusy.
 */
package com.minobex.android.dotnote.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.minobex.android.DOTnoteService;
import com.minobex.android.R;
import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dotnote.CrashReporter;

public class MainActivity extends BaseActivity
{
	/**
	 * Returns true only when an adapter exists, Bluetooth is off and the enable request was
	 * launched. With no adapter or Bluetooth already on it returns false, and the caller proceeds
	 * at once.
	 */
	private boolean requestBluetoothEnable()
	{
		boolean bluetoothActivityRequested = true;

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
		{
			Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(turnOnIntent, 1);
		}
		else
		{
			bluetoothActivityRequested = false;
		}

		return bluetoothActivityRequested;
	}

	private void proceedAfterSetup()
	{
		this.runWhileBusy(false, new MainExitTask(this));
	}

	@Override
	protected final void dispatchMessage(Message message)
	{
		switch (message.what)
		{
			// No break here, so clearing the traces flows straight into the service start of case
			// 97.
			case 115:
				CrashReporter.clearStackTraces();
			case 97:
			{
				DOTnoteService.start(this);

				if (!requestBluetoothEnable())
				{
					proceedAfterSetup();
				}
			}
				break;

			case 114:
			{
				// Code 114 runs MainStartTask and skips the service start and Bluetooth request
				// done by 97 and 115.
				this.runWhileBusy(false, new MainStartTask(this));
			}
				break;

			default:
			{
				super.dispatchMessage(message);
			}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Code 1 comes from requestBluetoothEnable. Result codes other than OK and canceled do
			// nothing.
			case 1:
			{
				// 블루투스 턴온
				if (RESULT_OK == resultCode)
				{
					proceedAfterSetup();
				}
				else if (RESULT_CANCELED == resultCode)
				{
					// 취소시 무시하고 진행

					proceedAfterSetup();
				}
			}
				break;
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		this.setContentView(R.layout.dotnote_main);

		StreamManager.setStreaming("DOTnoteStreamingAll", false, false);

		// bundle is null only on first creation, so a recreated activity skips the report prompt
		// and service start.
		if (null == bundle)
		{
			if (CrashReporter.hasStackTraces())
			{
				this.showConfirm(this.getString(R.string.MSG_CONFIRM_ERROR_REPORT_TITTLE), this.getString(R.string.MSG_CONFIRM_ERROR_REPORT_CONTENT), 114, 115);
			}
			else
			{
				DOTnoteService.start(this);

				if (!requestBluetoothEnable())
				{
					proceedAfterSetup();
				}
			}
		}
	}
}
