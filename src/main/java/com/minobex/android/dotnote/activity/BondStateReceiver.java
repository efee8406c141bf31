/*
 * Receives Bluetooth bond-state broadcasts for the setting screen. When a device becomes bonded
 * and reports a name, it shows a success alert whose task goes back to the previous screen, and
 * re-enables the OK button. When bonding ends with no bond, it only re-enables the button.
 */
package com.minobex.android.dotnote.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;

final class BondStateReceiver extends BroadcastReceiver {
	final BluetoothSettingActivity activity;
	
	BondStateReceiver(BluetoothSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (null == intent)
			return;
		
		String action = intent.getAction();

		if (null == action)
			return;
		
		// 본딩 상태 변경 메시지 받음
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (null != device && BluetoothDevice.BOND_BONDED == device.getBondState()) {

				// A bonded device whose name is still null gets no alert and leaves the OK button
				// as it is.
				if (null != device.getName()) {
					// 페어링 성공 알림 후 이전 화면으로 이동
					UiHelper.showAlertById(activity, R.string.MSG_BLUETOOTH_PAIRING_SUCCESS,
							new BackAfterPairingTask(this));

					activity.okButton.setEnabled(true);
				}
				
			} else if (null != device && BluetoothDevice.BOND_NONE == device.getBondState()) {
				activity.okButton.setEnabled(true);
			}
		}
	}
}
