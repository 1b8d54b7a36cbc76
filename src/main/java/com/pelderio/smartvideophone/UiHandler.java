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
        ui.handleVideoCommand(value);
        break;

    case 2: 
        ui.handlePhotoCommand(value);
        break;

    case 3: 
        ui.handleVoiceCommand(value);
        break;

    case 4: 
        ui.handleBillCommand(value);
        break;

    case 5: 
        // The text has to be stored before handleInfoCommand, which receives only the int value.
        ui.infoString = (String)msg.obj;
        ui.handleInfoCommand(value);
        break;

    case 6: 
        ui.handleVideoPhotoButton(value);
        break;

    case 7: 
    	ui.startCamera();
        break;

    case 8: 
        ui.handleUiMessage(value, msg.obj);
        break;
    // Case 9 falls through to case 10, so both share the connection-failure path.
    case 9:
    	
    case 10: 
        // The alert is shown only while the video screen is active.
        if(!ui.active)
            break;
        ui.showDialog("提示", "系统连接失败，我司理赔人员将马上与您取得联系，请稍后…");
        break;

    case 11: 
        ui.setIconStep(value);
        break;

    case 12: 
        if(value == 1)
        {
        	AppUtils util = AppUtils.getInstance();
        	ui.deviceCode = util.getPrefString(ui.getApplicationContext(), "str_shebei","");
        	String phoneNumber = util.getPrefString(ui.getApplicationContext(), "PHONE_NUM", "");
            // The phone-online command goes out at most once, and ready is set only if
            // the send succeeds.
            if(!ui.ready&&ui.sendCommand(false, (byte)26, ui.deviceCode + "#phoneonline#" + phoneNumber, ""))
                ui.ready = true;
        }
        break;

    case 700: 
        ui.handleTransferMessage(value, (String)msg.obj);
        break;
    }
}
private UI_Video ui;
}
