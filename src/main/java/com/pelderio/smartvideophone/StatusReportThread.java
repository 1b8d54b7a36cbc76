package com.pelderio.smartvideophone;

/**
 * Background loop that sends the GPS text once, then reports signal strength about every 24 s
 * while running.
 */
final class StatusReportThread extends Thread
{
    /**
     * sent starts false, so every new thread sends the GPS text once.
     */
    StatusReportThread(UI_Video ui)
    {
    	this.ui = ui;
    	sent = false;
    }
    
    public final void run()
    {
        int waiting = 0;
        // gpsState is the only stop condition. Clearing it ends the loop within about one 800 ms
        // sleep.
        while(ui.gpsState) 
        {
            // `sent` keeps the GPS command from repeating after one successful send.
            if(ui.gpsCoords != null&&!sent)
                if(ui.sendCommand(false, (byte)5, ui.gpsCoords, ""))
                    sent = true;

            AppUtils util = AppUtils.getInstance();
        	// The device id is read again on each pass, so a registration made while the thread
        	// runs is reported on the next pass.
        	ui.deviceCode = util.getPrefString(ui.getApplicationContext(), "str_shebei","");
            util.logDebug("shebei",(new StringBuilder()).append(ui.deviceCode).append("#signal#").append(ui.signalStrength).toString());
            
            // An empty device id means the device is not registered yet, so no report is sent.
            if(!ui.deviceCode.equals(""))
            {
            	util.logDebug("shebei", (new StringBuilder()).append("senddata:").append(ui.deviceCode).append("#signal#").append(ui.signalStrength).toString());
                // Sends whatever signalStrength the signal listener stored last, even if it has
                // not changed.
                ui.sendCommand(false, (byte)26, (new StringBuilder()).append(ui.deviceCode).append("#signal#").append(ui.signalStrength).toString(), "");
            }
            waiting = 0;
            do
            {
                // The wait is up to 30 sleeps of 800 ms (about 24 s). It ends early when gpsState
                // turns false.
                if(!ui.gpsState||++waiting>30)
                    break;
                try
                {
                    Thread.sleep(800L);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            } while(true);
        }
    }
    
    private UI_Video ui;
    private boolean sent;
}
