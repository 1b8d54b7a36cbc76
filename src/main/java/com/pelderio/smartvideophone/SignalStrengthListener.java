/*
 * Listens for phone state changes but acts only on signal strength. It stores a signal value on
 * the video screen: the GSM or CDMA reading in dBm, or the Wi-Fi RSSI when Wi-Fi is enabled. When
 * a device code is saved in preferences, it sends that value as command 26 with the text
 * deviceCode#signal#value. The other overrides only pass their events to the base class.
 */
package com.pelderio.smartvideophone;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener
{
    SignalStrengthListener(UI_Video ui)
    {
        this.ui = ui;
    }

    public final void onCallForwardingIndicatorChanged(boolean flag)
    {
        super.onCallForwardingIndicatorChanged(flag);
    }

    public final void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
    }

    public final void onCellLocationChanged(CellLocation cellLocation)
    {
        super.onCellLocationChanged(cellLocation);
    }

    public final void onDataActivity(int direction)
    {
        super.onDataActivity(direction);
    }

    public final void onDataConnectionStateChanged(int state)
    {
        super.onDataConnectionStateChanged(state);
    }

    public final void onDataConnectionStateChanged(int state, int networkType)
    {
        super.onDataConnectionStateChanged(state, networkType);
    }

    public final void onMessageWaitingIndicatorChanged(boolean mwi)
    {
        super.onMessageWaitingIndicatorChanged(mwi);
    }

    public final void onServiceStateChanged(ServiceState serviceState)
    {
        super.onServiceStateChanged(serviceState);
    }

    public final void onSignalStrengthChanged(int asu)
    {
        super.onSignalStrengthChanged(asu);
    }

    public final void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);
        int signal = signalStrength.getGsmSignalStrength();
        // GSM strength arrives in ASU and dBm = 2 * ASU - 113, so an ASU of 15 gives -83 dBm.
        ui.signalStrength = signal * 2 - 113;
        if(signalStrength.isGsm())
        {
            // An ASU of 99 means the GSM strength is unknown. The Wi-Fi RSSI is then used when
            // Wi-Fi is enabled; otherwise the raw 99 is stored, not a dBm value.
            if(signalStrength.getGsmSignalStrength() != 99)
            {
            	ui.signalStrength = signalStrength.getGsmSignalStrength() * 2 - 113;
                AppUtils.getInstance().logDebug("Info", (new StringBuilder()).append("GSM :").append(ui.signalStrength).toString());
            } else
            {
                WifiManager wifiManager = (WifiManager)ui.getSystemService("wifi");
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                	ui.signalStrength = wifiInfo.getRssi();
                else
                	ui.signalStrength = signalStrength.getGsmSignalStrength();
                AppUtils.getInstance().logDebug("Info", (new StringBuilder()).append("GSM1 :").append(ui.signalStrength).toString());
            }
        } else
        {
            // On a non-GSM network the Wi-Fi RSSI is again used when Wi-Fi is enabled; otherwise
            // the CDMA dBm reading is used.
            WifiManager wifiManager = (WifiManager)ui.getSystemService("wifi");
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
            	ui.signalStrength = wifiInfo.getRssi();
            else
            	ui.signalStrength = signalStrength.getCdmaDbm();
            AppUtils.getInstance().logDebug("Info", (new StringBuilder()).append("Cdma :").append(ui.signalStrength).toString());
        }
        AppUtils util = AppUtils.getInstance();
        // The device code is read again from the "str_shebei" preference on each update, so a code
        // saved later is picked up without restarting the listener. An empty code means no report
        // is sent.
        ui.deviceCode = util.getPrefString(ui.getApplicationContext(), "str_shebei","");
        util.logDebug("shebei",(new StringBuilder()).append(ui.deviceCode).append("#signal#").append(ui.signalStrength).toString());
        if(!ui.deviceCode.equals(""))
        {
        	util.logDebug("shebei",(new StringBuilder()).append("senddata:").append(ui.deviceCode).append("#signal#").append(ui.signalStrength).toString());
            // Each signal change sends this report at once, apart from the periodic report that
            // StatusReportThread sends in the same format.
            ui.sendCommand(false, (byte)26, (new StringBuilder()).append(ui.deviceCode).append("#signal#").append(ui.signalStrength).toString(), "");
        }
    }

    final UI_Video ui;
}
