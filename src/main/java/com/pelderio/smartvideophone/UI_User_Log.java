/*
 * Runs a quick-login screen where the user enters a phone number, asks for an SMS code, then logs
 * in with it. onCreate binds the views and hands each button to a listener that receives this
 * activity. The public methods take numeric result codes and update the UI. handleSmsResponse code
 * 10 stores the request time under smsTimeKey and starts a TimeThread countdown that reports
 * through handler. handleLoginResponse code 10 parses a server list into AppUtils' static address
 * fields and the "VideoPara" preferences, then starts UserLogConnectThread.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.TimeThread;

public class UI_User_Log extends Activity{
	
	/**
	 * Read by showResult case 5 and by the connect payload in handleLoginResponse, so they must be
	 * filled before those codes arrive or null is saved and sent.
	 */
	String phoneNum;
	String regNum;
	/**
	 * The same handler is given to every TimeThread started here and receives sendHandlerMessage's
	 * messages.
	 */
	UserLogHandler handler = new UserLogHandler(UI_User_Log.this);
	
	//已经发送过验证码了
	public boolean sending = false;
	/**
	 * Holds the epoch millis of the last successful code request; 0 means no countdown to resume.
	 */
	public final String smsTimeKey = "SMS_NUM_TIME";	

    EditText phoneNumEdit;	
    EditText regNumEdit;
    private TextView attachView;
    
    private Button getNumButton;
    private Button okButton;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.ui_user_log);       
        TextView txt = (TextView)findViewById(R.id.txt);
        txt.setText("快捷登录");
        
        Button left = (Button)findViewById(R.id.leftBtn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new UserLogCloseListener(UI_User_Log.this));
        
		phoneNumEdit = (EditText)findViewById(R.id.editText_phonenum);
		regNumEdit = (EditText)findViewById(R.id.editText_regnum);
		attachView = (TextView)findViewById(R.id.textView_attach);
		
		getNumButton = (Button)findViewById(R.id.imageButton_getnum);
		okButton = (Button)findViewById(R.id.imageButton_ok);
		getNumButton.setOnClickListener(new UserLogSubmitListener(UI_User_Log.this));
		okButton.setOnClickListener(new UserLogLoginListener(UI_User_Log.this));
		attachView.setOnClickListener(new UserLogRegisterListener(UI_User_Log.this));
		
		// Called on every creation so a recreated screen picks up a countdown still stored under
		// smsTimeKey.
		resumeCountdown();
    }
    
    @Override
    protected void onDestroy() {
    	
        TimeThread.stopTimer();
    	
    	super.onDestroy();
    }
    
    private void resumeCountdown() {

        long mills = AppUtils.getInstance().getPrefLong(this.getApplicationContext(), smsTimeKey, 0L);
    	// The running flag keeps a second countdown thread from starting while one is active.
    	if(mills != 0 && !TimeThread.running) {
    		new Thread(new TimeThread(mills, handler)).start();
    	}    	
    }
    
	// 解析服务器列表，保存第一个地址和端口
	private static boolean parseServerAddress(String serverList) {
		
        // Anything shorter than five characters is rejected, because three header characters are
        // skipped below and an entry needs at least a bracket pair.
        if (serverList == null || serverList.length() < 5) {
            
            return false;
        }

		// Drops a fixed three-character prefix before scanning for entries.
		String remaining = serverList.substring(3, serverList.length());
		
        int cStart;
        int cEnd;
        int pStart;
        int pEnd;
        int iStart;
        int iEnd;

		String tempCModel;
		String tempIModel;
		String tempPModel;
		
		int portNum;
		
        int comNum = 0;
        
        boolean found = false;
        
        // Each pass consumes one entry of the form [C][I]<P>. If no "[...]" pair is left in the
        // remainder, the loop ends.
        while (remaining.length() > 0) {
            
        	cStart = remaining.indexOf("[");
        	cEnd = remaining.indexOf("]", cStart);
            
            if (cStart != -1 && cEnd > cStart) {
            	                
                tempCModel = remaining.substring(cStart + 1, cEnd);
                
            	AppUtils.getInstance().logDebug("UserListThread", "C:"+tempCModel);
                
                iStart = remaining.indexOf("[", cEnd);
                iEnd = remaining.indexOf("]", iStart);
                
                if (iStart != -1 && iEnd > iStart) {
                    
                    comNum = comNum+1;
                    
                	AppUtils.getInstance().logDebug("Info", "comNum : " + comNum);
                    
                    tempIModel = remaining.substring(iStart + 1, iEnd);
                    
                	AppUtils.getInstance().logDebug("UserListThread", "I:"+tempIModel);
                    
                    pStart = remaining.indexOf("<");
                    pEnd = remaining.indexOf(">");
                    
                    if (pStart != -1 && pEnd > pStart) {

                        tempPModel = remaining.substring(pStart + 1, pEnd);
                        
                    	AppUtils.getInstance().logDebug("UserListThread", "P:"+tempPModel);
                        
                        portNum = 0;
                        
                        try {
                        	
                        	// A non-numeric port is left as 0, not rejected.
                        	portNum = Integer.valueOf(tempPModel);
                        	
                        } catch (NumberFormatException e) {

                        }
    					
                        // Only the first complete entry sets AppUtils' static fields. Those fields
                        // stay changed even if a later malformed entry makes the method return
                        // false.
                        if (!found) {
                        	
                        	AppUtils.localServerIp = tempIModel;
                        	AppUtils.localServerPort = portNum;
                        	
                            found = true;
                        }
                    }
                    else {

                    	AppUtils.getInstance().logDebug("Info", "return false " + " inside");
                        
                        return false;
                    }
                    
                	AppUtils.getInstance().logDebug("Info", "cNum : "+comNum);
                }
                else {
                    
                	AppUtils.getInstance().logDebug("Info", "return false " + " outside");
                	
                    return false;
                }
                
                // iEnd is a found index, so this always holds. The remainder therefore shrinks on
                // each pass and the loop ends.
                if ((iEnd + 1) <= remaining.length()) {
                    
                    remaining = remaining.substring(iEnd + 1, remaining.length());
                }
            } else {
                // No bracket pair remains. For "abc[x]", the remainder "[x]" has no second pair,
                // so the method returns false. A remainder with no '[' at all returns true without
                // storing anything.
                break;
            }
        }
        
    	AppUtils.getInstance().logDebug("Info", "return true");
        
        return true;
    }
    
    protected final String getPrefString(String key, String def) {
        
        // Same "VideoPara" file that handleLoginResponse writes DXIP and DXPORT to.
        SharedPreferences p = this.getSharedPreferences("VideoPara", MODE_PRIVATE);
        
        return p.getString(key, def);
    }
    
    protected final int getPrefInt(String key, int def) {
        
        SharedPreferences p = this.getSharedPreferences("VideoPara", MODE_PRIVATE);
        
        return p.getInt(key, def);
    }
    
    protected final void savePref(String key, String val) {
        
        SharedPreferences p = this.getSharedPreferences("VideoPara", MODE_PRIVATE);
        
        p.edit().putString(key, val).commit();
    }
   
    /**
     * Code 1 disables the button, and code 2 also labels it with the seconds left (object 45 shows
     * "45S"). Code 3 restores the enabled default. Other codes are ignored. The catches cover
     * calls made before onCreate bound getNumButton.
     */
    public final void updateGetCodeButton(int what, Object object) {
    	
    	switch (what) {
			case 1:
				try {
					getNumButton.setEnabled(false);
					getNumButton.setClickable(false);			
					getNumButton.setBackgroundResource(R.drawable.user_log_button_pressed);					
				} catch (NullPointerException e) {

				}								
				break;
			case 2:	
				try {
	    			getNumButton.setEnabled(false);
					getNumButton.setClickable(false); 			
					getNumButton.setBackgroundResource(R.drawable.user_log_button_pressed);
					
					String text = object + "S";
					getNumButton.setText(text);					
				} catch (NullPointerException e) {

				}
				break;
			case 3: 
				try {
					getNumButton.setText("获取验证码");				
					getNumButton.setClickable(true);	
					getNumButton.setEnabled(true);				
					getNumButton.setBackgroundResource(R.drawable.ibtn_user_login);					
				} catch (NullPointerException e) {

				}				
				break;
		}
	}
   
	/**
	 * Case 5 is the only success path that persists anything. It stores the phone and code, clears
	 * IDE_NUM and IDE_TIME, and closes the screen.
	 */
	public final void showResult(int what) {

		switch (what) {
		  case 1:
			  showToast("获取验证码失败，请检查网络是否正常");
			  break;
		  case 2:
			  showToast("验证失败，请检查网络是否正常");
			  break;
		  case 3:
			  showToast("验证码获取成功，请查收验证码短信");
			  break;
		  case 4:
			  showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
			  break;
		  case 5:
			  showToast("登录成功");
			  
			  String phoneNum = this.phoneNum;
			  String regNum = this.regNum;
			  
			  AppUtils.getInstance().logDebug("UserReg", phoneNum + ":" + regNum + ":" + "" + ":0");
			  
			  AppUtils.getInstance().setPrefString(getApplicationContext(), "PHONE_NUM", phoneNum);
			  
			  AppUtils.getInstance().setPrefString(getApplicationContext(), "REG_NUM", regNum);
			  
			  AppUtils.getInstance().setPrefString(getApplicationContext(), "IDE_NUM", "");
			  
			  AppUtils.getInstance().setPrefLong(getApplicationContext(), "IDE_TIME", 0L);
			  
			  finish();
			  
			  break;
		  case 6:
			  showToast("验证失败，请检查手机号和验证码是否正确");
			  break;
		}
	}

    /**
     * Codes 1 and unlisted values do nothing. Code 10 builds the next request.
     */
    public final void handleLoginResponse(int what, String response) {
    	
    	switch (what) {
    	  case 1:   

    		    break;
    		    
		      case 2:
		    	  showToast("验证失败，请检查网络是否正常");
				  break;
				  
		      case 3:
		    	  showToast("验证失败，请检查网络是否正常");			  
				  break;
				  
		      case 10:					  
				  // If parsing fails, the connect thread below still starts with whatever address
				  // AppUtils already holds.
				  if (parseServerAddress(response)) {		    		
	    			SharedPreferences p = getSharedPreferences("VideoPara", MODE_PRIVATE);
	    			
	    			p.edit().putString("DXIP", AppUtils.localServerIp).commit();
	    			// Each key is committed separately, so a failure between the two can leave
	    			// DXIP updated without DXPORT.
	    			p.edit().putString("DXPORT", String.valueOf(AppUtils.localServerPort)).commit();   										  
					AppUtils.getInstance().logDebug("HomeUI", AppUtils.localServerIp+"-"+AppUtils.localServerPort);
				}
				
	    		String deviceId = DeviceUtils.getInstance().getDeviceId(getApplicationContext());			  
	    		
	    		// The payload joins device id, phone and code, each followed by '#', for example
	    		// "dev#138...#1234#".
	    		new Thread(new UserLogConnectThread(this, 
	    				AppUtils.localServerIp, 
	    				AppUtils.localServerPort, 
	    		    deviceId+"#"+phoneNum+"#"+regNum+"#")).start();
				  
		          break;
		          
		      case 11:
		    	  showToast("验证失败，请检查手机号和验证码是否正确");
		    	  break;
		      case 12:
		    	  showToast("验证失败，请检查手机号和验证码是否正确");
		    	  break;  
		      case 14:
		    	  showToast("验证失败，请检查手机号和验证码是否正确");
		    	  
		    	  break;	  
		}
	}
	

    /**
     * Code 4 clears the sending flag. Code 10 locks the button and starts the countdown from the
     * current time.
     */
    public final void handleSmsResponse(int what) {

		switch (what) {
		  case 1:
			  break;
		  case 2:
			  showToast("获取验证码失败，请检查网络是否正常");
			  break;
		  case 3:
			  showToast("获取验证码失败，请检查网络是否正常");
			  break;
		  case 4:
			  sending = false;
			  break;
		  case 10: 					  
			  getNumButton.setEnabled(false);
			  getNumButton.setClickable(false);			
			  getNumButton.setBackgroundResource(R.drawable.user_log_button_pressed);
			  showToast("验证码获取成功，请查收验证码短信");
			  long mills = System.currentTimeMillis();
			  // The time is saved before resumeCountdown reads it back. That ordering is what lets
			  // the countdown start now and also resume after recreation.
			  AppUtils.getInstance().setPrefLong(getApplicationContext(), smsTimeKey, mills);
			  resumeCountdown();
			  break;
		  case 11:
			  showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
			  break;
		  case 12:
			  showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");			  
			  break;
		  case 14:
			  showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");			  
			  break;
		  case 17:
			  showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");			  
			  break;
		  case 18:
			  showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
			  break;				  

		}		
	}
    
    public final void showToast(String msg) {
    	
    	// Uses the application context, so the login toast still appears after showResult calls
    	// finish().
    	Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    	
    } 
	
	public final void sendHandlerMessage(int what) {
		// arg1 is fixed at 20 and arg2 carries the caller's code. The code is delivered through
		// handler rather than handled directly.
		Message msg = new Message();
		msg.arg1 = 20;
		msg.arg2 = what;	
		handler.sendMessage(msg);
	}
    
	public final void openConfig() {
			
		// An explicit intent targeting UI_Config in this package.
		Intent intent = new Intent();
		
		intent.setClass(this, UI_Config.class);
		
		startActivity(intent);
	}

}
