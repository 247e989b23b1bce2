/*
 * The field is written on the listener's callback thread and read by UtilInterfaceMethod; it holds
 * whatever the phone last reported, for every network kind.
 */
package com.evrerel.monitorlibrary.util;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Listens for the phone's signal strengths and keeps the last one; null until the phone reports.
 */
public class GetLteSignal extends PhoneStateListener {

	public SignalStrength signalStrength;

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		this.signalStrength = signalStrength;
	}
}
