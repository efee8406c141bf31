/*
 * Pairs a pen by typing its Bluetooth address on the pen setting screen, reached from the
 * preferences or built directly. Each test prepares the adapter's shadow device or bonded set
 * first, types the address, and presses OK. Where a bond is made, the test sends the bond-state
 * broadcast itself, as the system would, and then expects the success dialog. The invalid-address
 * test traces the address field's formatting and its refusal of short or already-paired addresses.
 */
package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.minobex.android.dotnote.activity.BluetoothSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Pairing a pen by its MAC address from the preference screen. */
public class PairingTest extends AppTestCase {
	@Test
	public void aPenIsPairedByItsAddress() {
		clickPreference(preferences(startApp()), R.string.PREFERENCE_CATEGORY_02_02);
		BluetoothSettingActivity setting = follow(BluetoothSettingActivity.class);
		// The shadow device is given a name and told its createBond call succeeds, so pressing OK
		// can reach the bonded state.
		BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(pen).setName("Pen 1");
		shadowOf(pen).setCreatedBond(true);
		EditText address = setting.findViewById(R.id.bdaddress);
		// Twelve hex digits typed one by one come out grouped in pairs with colons.
		type(address, "00112233AABB");
		assertEquals("00:11:22:33:AA:BB", address.getText().toString());
		setting.findViewById(R.id.button_pensetting_ok).performClick();
		assertEquals(BluetoothDevice.BOND_BONDED, pen.getBondState());
		// The broadcast stands in for the system's bond-state notice. The screen reports success
		// only after receiving it.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pen)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		assertEquals(setting.getString(R.string.MSG_BLUETOOTH_PAIRING_SUCCESS), ok());
		waitFor("the screen to close", setting::isFinishing);
	}

	@Test
	public void aScreenRestoredFromASavedStatePairs() {
		// recreate() destroys the screen and rebuilds it from its saved state. The pairing below
		// must still work afterwards, including the receiver for the bond broadcast.
		BluetoothSettingActivity setting = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().recreate().get();
		BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(pen).setName("Pen 1");
		shadowOf(pen).setCreatedBond(true);
		type(setting.findViewById(R.id.bdaddress), "00112233AABB");
		setting.findViewById(R.id.button_pensetting_ok).performClick();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pen)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		assertEquals(setting.getString(R.string.MSG_BLUETOOTH_PAIRING_SUCCESS), ok());
	}

	@Test
	public void invalidOrKnownAddressesAreRefused() {
		BluetoothSettingActivity setting = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
		EditText address = setting.findViewById(R.id.bdaddress);
		View confirm = setting.findViewById(R.id.button_pensetting_ok);
		// Only digits and upper-case A–F are kept, so "0a-1G2" keeps 0, 1 and 2 and shows "01:2".
		type(address, "0a-1G2");
		assertEquals("01:2", address.getText().toString());
		// Adding "3456" gives seven digits ("01:23:45:6"), which the OK press refuses as not
		// valid. The button stays enabled for a retry.
		type(address, "3456");
		confirm.performClick();
		assertEquals(setting.getString(R.string.MSG_ERROR_BLUETOOTH_ADDRESS_NOT_VALID), ok());
		assertTrue(confirm.isEnabled());
		BluetoothDevice known = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("01:23:45:67:89:AB");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(known));
		// "789ABC" completes the twelve digits; the C is dropped, which shows input stops at
		// twelve.
		type(address, "789ABC");
		assertEquals("01:23:45:67:89:AB", address.getText().toString());
		confirm.performClick();
		assertEquals(setting.getString(R.string.MSG_ERROR_BLUETOOTH_ALREADY_ADDED_PEN), ok());
		// An address already among the bonded devices is refused before any bond is attempted, so
		// its state stays BOND_NONE.
		assertEquals(BluetoothDevice.BOND_NONE, known.getBondState());
	}

	/** Types each character at the cursor, as the keyboard does. */
	static void type(EditText field, String text) {
		// Each character replaces the current selection, so the field's filters and watchers run
		// once per keystroke, as they would while typing.
		for (char c : text.toCharArray())
			field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), String.valueOf(c));
	}
}
