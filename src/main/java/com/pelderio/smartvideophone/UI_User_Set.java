/*
 * Runs the "my settings" screen: onCreate inflates the layout, binds three buttons, three toggle
 * images and the header back button, and gives each a listener object that holds this activity.
 * The toggle images take their starting on or off icon from stored boolean preferences. Listeners
 * reach back through the public methods: openPushMessage opens the push-message screen, and
 * confirmServiceCall checks for a SIM and then shows a yes/no dialog. callServiceNumber places the
 * hotline call.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.pushmsg.HK_PushMessageComUI;
import com.pelderio.smartvideophone.views.AlertDialogBuilder;

public class UI_User_Set extends Activity {

	ImageView imageVideo;
	ImageView imagePhoto;
	ImageView imageGps;
	private Button pushMessageButton;
	private Button shareButton;
	private Button serviceCallButton;
	
    public UI_User_Set() {

    }

    public final void openPushMessage() {
        Intent intent = new Intent();
        intent.setClass(UI_User_Set.this, HK_PushMessageComUI.class);
        startActivity(intent);
    }

    public final void confirmServiceCall() {
        // A null subscriber ID is taken to mean no SIM card. The method stops after a short toast,
        // so no dialog is shown.
        if (DeviceUtils.getInstance().getSubscriberId(getApplicationContext()) == null) { // 未插入sim卡
        	Toast.makeText(getApplicationContext(), "未插入SIM卡", Toast.LENGTH_SHORT).show();
            return;
        }
        
        AlertDialogBuilder builder = new AlertDialogBuilder(UI_User_Set.this);
        builder.setMessage("您将要拨打99999客服热线");
        builder.setTitle("提示");
        // Both dialog listeners get this activity. What happens on confirm or cancel is decided
        // inside those listener classes.
        builder.setPositiveButton("确定", new SettingsConfirmDialogListener(this));
        builder.setNegativeButton("取消", new SettingsDismissDialogListener(this));
        builder.create().show();
    }

    protected final void callServiceNumber() {
        // ACTION_CALL dials at once with no dialer screen in between. Android only allows this
        // with the CALL_PHONE permission and otherwise throws a SecurityException from
        // startActivity.
        startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:99999")));  
    }
    
	/**
	 * 重寫back键处理
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, because Android throws once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ui_user_set);
		
		pushMessageButton = (Button) findViewById(R.id.button_01);
		shareButton = (Button) findViewById(R.id.button_02);
		serviceCallButton = (Button) findViewById(R.id.button_03);
		imageVideo = (ImageView) findViewById(R.id.imageView_video);
        imagePhoto = (ImageView) findViewById(R.id.imageView_photo);
        imageGps = (ImageView) findViewById(R.id.imageView_gps);
        
        pushMessageButton.setOnClickListener(new SettingsPushMessageListener(this));
        shareButton.setOnClickListener(new ShareOpenListener(this));
        serviceCallButton.setOnClickListener(new SettingsServiceCallListener(this));
        imageVideo.setOnClickListener(new VideoStoreToggleListener(this));
        imagePhoto.setOnClickListener(new PhotoStoreToggleListener(this));
        imageGps.setOnClickListener(new GpsStateToggleListener(this));

        // The defaults differ when nothing is stored yet: GPS and video start off, but photo
        // storage starts on.
        if (AppUtils.getInstance().getPrefBoolean(this, "GPS_STATE", false) == true) {
            imageGps.setImageResource(R.drawable.icon_gps_on);
        } else {
        	imageGps.setImageResource(R.drawable.icon_gps_off);
        }
        
        // 照片存储设置
        if (AppUtils.getInstance().getPrefBoolean(this, "PHOTO_STORE", true) == true) {
        	// Photo and video storage reuse the GPS on/off drawables as their on/off icons.
        	imagePhoto.setImageResource(R.drawable.icon_gps_on);        	
        } else {
        	imagePhoto.setImageResource(R.drawable.icon_gps_off);
        }
        
        // 视频存储设置
        if (AppUtils.getInstance().getPrefBoolean(this, "Video_STORE", false) == true) {
        	// Preference keys are case-sensitive, so any code that writes this setting must use
        	// the exact spelling "Video_STORE".
        	imageVideo.setImageResource(R.drawable.icon_gps_on);
        } else {
        	imageVideo.setImageResource(R.drawable.icon_gps_off);
        }
        
		((TextView)this.findViewById(R.id.txt)).setText("我的设置");
		Button btn = (Button) this.findViewById(R.id.leftBtn);
		btn.setVisibility(View.VISIBLE);
		// The header's left button is hidden by default in the layout. It is made visible here and
		// acts as this screen's close control.
		btn.setOnClickListener(new SettingsCloseListener(this));

	}

	protected void onDestroy() {

		super.onDestroy();
	}
}
