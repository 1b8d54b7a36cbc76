package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

/**
 * Routes worker-thread messages to the video screen. arg1 selects the action and arg2 carries its
 * value.
 */
final class UiHandler extends Handler
{

	UiHandler(UI_Video ui)
    {
		super();
    	this.ui = ui;
    }
	
@Override
public final void handleMessage(Message msg)
{
    super.handleMessage(msg);
    int sub = msg.arg1;
    int value = msg.arg2;
    switch(sub)
    {
    case 1: 
        ui.setSignalLevel(value);
        break;

    case 2: 
        ui.setStatus(value);
        break;

    case 3: 
        ui.setProgress(value);
        break;

    case 4: 
        ui.setNetworkState(value);
        break;

    case 5: 
        // The text has to be stored before setPhotoName, which receives only the int value.
        ui.messageText = (String)msg.obj;
        ui.setPhotoName(value);
        break;

    case 6: 
        ui.setFlag(value);
        break;

    case 7: 
    	ui.resetCamera();
        break;

    case 8: 
        ui.handleResult(value, msg.obj);
        break;
    // Case 9 falls through to case 10, so both share the connection-failure path.
    case 9:
    	
    case 10: 
        // The alert and failure handling run only when connectFailShown is already true.
        if(!ui.connectFailShown)
            break;
        ui.showAlert("提示", "系统连接失败，我司理赔人员将马上与您取得联系，请稍后…");
        ui.handleConnectFailure();
        break;

    case 11: 
        ui.setCallState(value);
        break;

    case 12: 
        if(value == 1)
        {
        	AppUtils util = AppUtils.getInstance();
        	ui.deviceId = util.getPrefString(ui.getApplicationContext(), "str_shebei","");
        	AppUtils util1 = AppUtils.getInstance();
        	String sPhoneNumber = util1.getPrefString(ui.getApplicationContext(), "PHONE_NUM", "");
            // The phone-online command goes out at most once, and onPhoneOnlineSent runs only if
            // the send succeeds.
            if(!ui.phoneOnlineSent&&ui.sendCommand(Boolean.valueOf(false), (byte)26, ui.deviceId + "#phoneonline#" + sPhoneNumber, ""))
                ui.onPhoneOnlineSent();
        }
        break;

    case 700: 
        int iType = value;
        String szMessage = (String)msg.obj;
        ui.showMessage(iType, szMessage);
        break;
    }
}
private UI_Video ui;
}
