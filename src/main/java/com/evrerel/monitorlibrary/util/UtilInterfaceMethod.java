/*
 * Registers a signal listener and a GPS listener in the constructor, keeps their latest readings,
 * and turns them into report text. The getters only read that state, so they answer N/A until a
 * reading arrives. Cell identities come from UtilsMethod instead and are asked for afresh on each
 * call. removeSignal must be called when done, or both registrations stay live.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrerel.monitor.util.DecimalFormatUtil;

import java.util.List;

/**
 * Signal, cell and GPS readings for the monitor: listens for signal strengths and location fixes
 * from its creation until removeSignal().
 */
public class UtilInterfaceMethod implements LocationListener {

	private static final String NA = "N/A";
	private Context mContext;
	private TelephonyManager tm;
	private LocationManager lm;
	private GetLteSignal signalListener = new GetLteSignal();
	private Location location;

	public UtilInterfaceMethod(Context context, boolean flag, String languageCode) {
		mContext = context;
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		try {
			// Updates come every 1000 ms with no minimum distance, and readings reach
			// onLocationChanged through the calling thread's looper.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		} catch (Exception e) {
			// no location permission or no GPS: the getters answer N/A
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	/**
	 * The serving network's strength (LTE first), "N/AdBm" without a reading.
	 */
	public String getSignal() {
		// The report shows "-95dBm" for an LTE reading with RSRP -95 and RSSI -60, so for LTE this
		// is the RSRP.
		CellSignalStrength lte = first(CellSignalStrengthLte.class);
		// Without LTE, first(CellSignalStrength.class) takes the first reading of any kind, since
		// every kind is an instance of the base class.
		return dbm(lte != null ? lte : first(CellSignalStrength.class));
	}

	/**
	 * The GSM (voice) network's strength, "N/AdBm" without a reading.
	 */
	public String getGsmSignal() {
		return dbm(first(CellSignalStrengthGsm.class));
	}

	/**
	 * The LTE SINR (RSSNR), "N/A" when unknown.
	 */
	public String getLTESnr() {
		CellSignalStrengthLte lte = first(CellSignalStrengthLte.class);
		// An RSSNR of 12 gives "12"; CellInfo.UNAVAILABLE gives "N/A" through num.
		return lte == null ? NA : UtilsMethod.num(lte.getRssnr());
	}

	private <T extends CellSignalStrength> T first(Class<T> kind) {
		if (signalListener.signalStrength == null) {
			return null;
		}
		List<T> list = signalListener.signalStrength.getCellSignalStrengths(kind);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String dbm(CellSignalStrength css) {
		return (css == null ? NA : UtilsMethod.num(css.getDbm())) + "dBm";
	}

	/**
	 * "TAC,PCI,LAC,CID": the LTE cell (network 1), then the GSM cell (network 2); fewer fields when
	 * the phone reports less.
	 */
	public String getCellInfo() {
		String cells = "";
		if (UtilsMethod.getCellIdentity(mContext, CellIdentityLte.class) != null) {
			cells = UtilsMethod.getTac(mContext) + "," + UtilsMethod.getPci(mContext);
		}
		// With the test's LTE cell (TAC 4660, PCI 123) and GSM cell (LAC 5, CID 42) this yields
		// "4660,123,5,42"; with only a GSM cell it yields "5,42", and with neither it yields "".
		// The comma is added only when LTE fields came first.
		if (UtilsMethod.getCellIdentity(mContext, CellIdentityGsm.class) != null) {
			cells += ("".equals(cells) ? "" : ",") + UtilsMethod.getLac(mContext) + "," + UtilsMethod.getCid(mContext);
		}
		return cells;
	}

	/**
	 * The last fix as longitude and latitude in degrees, minutes and seconds, "N/A" without one.
	 */
	public String getGpsCoordinate() {
		// Read once, so the null check and the conversion use the same location even if
		// onLocationChanged replaces it meanwhile.
		Location l = location;
		return l == null ? NA : DecimalFormatUtil.convertLongitudeToSexagesimal(l.getLongitude()) + " "
				+ DecimalFormatUtil.convertLatitudeToSexagesimal(l.getLatitude());
	}

	/**
	 * The last fix's speed in km/h, "N/A" without a fix or a speed.
	 */
	public String getGPSSpeedInfo() {
		Location l = location;
		// getSpeed is in m/s, so 10 m/s times 3.6 is shown as 36.0km/h.
		return l == null || !l.hasSpeed() ? NA : DecimalFormatUtil.format2(l.getSpeed() * 3.6) + "km/h";
	}

	/**
	 * Stops the signal listener and the location updates.
	 */
	public void removeSignal() {
		tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		lm.removeUpdates(this);
	}
}
