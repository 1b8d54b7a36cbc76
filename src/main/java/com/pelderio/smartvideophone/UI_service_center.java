/*
 * Service-center screen: a grid of buttons, each handled by one switch in onClick. Most buttons
 * read the registered phone number, build a page URL from the stored web host and port, add the
 * number, and open the page in UI_WebInfo with a title. Feedback opens UI_Evaluation instead and
 * skips the registration check. Messages opens HK_PushMessageComUI, promotion only shows a "coming
 * soon" toast, and buy opens a fixed URL. Each time the screen resumes, it counts unread push
 * messages and shows or hides a badge.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.VideoParaStore;
import com.pelderio.smartvideophone.pushmsg.HK_PushMessageComUI;
import com.pelderio.smartvideophone.pushmsg.PushMessageDao;

public class UI_service_center extends Activity implements View.OnClickListener {
	private Button btnSign;
	private Button btnPoints;
	private Button btnFreeService;
	private Button btnPromotion;
	private Button btnFeedback;
	private Button btnProblem;
	private Button btnMessage;
	private Button btnBuy;
	private TextView numberText;
	private ImageView backgroundImage;
		
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// go to the check-in page
		case R.id.imageButton_sign:
		{
			// Read the phone num
			AppUtils.getInstance();
			// An empty result means no number has been registered. The page is not opened, and a
			// "please register first" toast is shown.
			String phoneNum = AppUtils.getPrefString(getApplicationContext(),"PHONE_NUM", "");
			if(phoneNum.equals("")) {
				showToast("请先注册");
				break;
			}
			
			VideoParaStore mVPS = new VideoParaStore(getApplicationContext());
			// Host and port come from VideoParaStore, with AppUtils.urlIp and urlPort as the
			// fallback when nothing has been stored.
			String ipStr = mVPS.getString("HK_URL_IP",AppUtils.urlIp);
			int port = mVPS.getInt("HK_URL_PORT",AppUtils.urlPort);
			// Replacement order matters: "ip" is swapped before "port", and each replace changes
			// every match, so no other part of the template may contain either word.
			String url = String.format("http://ip:port/TBserver/try.jsp?mobile=");
			url = url.replace("ip",ipStr);
			url = url.replace("port",String.valueOf(port));
			// With phone number 123, the URL ends in try.jsp?mobile=123.
			url += phoneNum;
			
			intent = new Intent();
			intent.setClass(UI_service_center.this, UI_WebInfo.class);
			intent.putExtra("WEB_URL", url);
			intent.putExtra("WEB_TITLE", "手机签到");
			startActivity(intent);
			break;		
		}
		// go to the points page
		case R.id.imageButton_points:
		{
			// Read the phone num
			AppUtils.getInstance();
			String phoneNum = AppUtils.getPrefString(getApplicationContext(),"PHONE_NUM", "");
			if(phoneNum.equals("")) {
				showToast("请先注册");
				break;
			}
			
			VideoParaStore mVPS = new VideoParaStore(getApplicationContext());
			String ipStr = mVPS.getString("HK_URL_IP",AppUtils.urlIp);
			int port = mVPS.getInt("HK_URL_PORT",AppUtils.urlPort);
			String url = String.format("http://ip:port/TBserver/point.jsp?mobile=");
			url = url.replace("ip",ipStr);
			url = url.replace("port",String.valueOf(port));
			url += phoneNum;
			
			intent = new Intent();
			intent.setClass(UI_service_center.this, UI_WebInfo.class);
			intent.putExtra("WEB_URL", url);
			intent.putExtra("WEB_TITLE", "手机积分");
			startActivity(intent);
			break;		
		}
		
		// go to the free service page
		case R.id.imageButton_free_service:
		{
			// Read the phone num
			AppUtils.getInstance();
			String phoneNum = AppUtils.getPrefString(getApplicationContext(),"PHONE_NUM", "");
			if(phoneNum.equals("")) {
				showToast("请先注册");
				break;
			}
			
			VideoParaStore mVPS = new VideoParaStore(getApplicationContext());
			String ipStr = mVPS.getString("HK_URL_IP",AppUtils.urlIp);
			int port = mVPS.getInt("HK_URL_PORT",AppUtils.urlPort);
			// Uppercase placeholders are used here, matching the replace calls below.
			String url = String.format("http://IP:PORT/TBserver/freeServiceServlet?mobile=");
			url = url.replace("IP",ipStr);
			url = url.replace("PORT",String.valueOf(port));
			url += phoneNum;
			
			intent = new Intent();
			intent.setClass(UI_service_center.this, UI_WebInfo.class);
			intent.putExtra("WEB_URL", url);
			intent.putExtra("WEB_TITLE", "车主免费服务");
			startActivity(intent);
			break;		
		}
		
		// go to the promotion page
		case R.id.imageButton_promotion:
		{
			showToast("开发中敬请期待！");
			break;		
		}

		case R.id.imageButton_buy:
		{
			intent = new Intent();
			intent.setClass(UI_service_center.this, UI_WebInfo.class);
			intent.putExtra("WEB_URL", "https://insurance-portal.example/public/renew/plateNoInfo.html");
			intent.putExtra("WEB_TITLE", "车险投保");
			startActivity(intent);
			break;		
		}

		// go to the feedback page
		case R.id.imageButton_feedback:
		{
			// Read the phone num
			AppUtils.getInstance();
			// No registration check: an empty number still opens the page, with "mobile=" left
			// empty.
			String phoneNum = AppUtils.getPrefString(getApplicationContext(),"PHONE_NUM", "");
			
			VideoParaStore mVPS = new VideoParaStore(getApplicationContext());
			String ipStr = mVPS.getString("HK_URL_IP",AppUtils.urlIp);
			int port = mVPS.getInt("HK_URL_PORT",AppUtils.urlPort);
			String url = String.format("http://ip:port/TBserver/userComment.jsp?caseNumber=&mobile=*");
			url = url.replace("ip",ipStr);
			url = url.replace("port",String.valueOf(port));
			// Replaces the literal "mobile=*" marker, leaving caseNumber empty.
			url = url.replace("mobile=*","mobile="+phoneNum);
			
			intent = new Intent();
			intent.setClass(UI_service_center.this, UI_Evaluation.class);
			intent.putExtra("EVA_URL", url);
			startActivity(intent);
			break;		
		}
	
		// go to the problem page
		case R.id.imageButton_problem:
		{
			// Read the phone num
			AppUtils.getInstance();
			String phoneNum = AppUtils.getPrefString(getApplicationContext(),"PHONE_NUM", "");
			if(phoneNum.equals("")) {
				showToast("请先注册");
				break;
			}
			
			VideoParaStore mVPS = new VideoParaStore(getApplicationContext());
			String ipStr = mVPS.getString("HK_URL_IP",AppUtils.urlIp);
			int port = mVPS.getInt("HK_URL_PORT",AppUtils.urlPort);
			// Uppercase placeholders are needed here because a lowercase "port" would also match
			// inside "reportShowUI".
			String url = String.format("http://IP:PORT/TBserver/reportShowUI.jsp?mobile=");
			url = url.replace("IP",ipStr);
			url = url.replace("PORT",String.valueOf(port));
			url += phoneNum;
			
			intent = new Intent();
			intent.setClass(UI_service_center.this, UI_WebInfo.class);
			intent.putExtra("WEB_URL", url);
			intent.putExtra("WEB_TITLE", "问题留言");
			startActivity(intent);
			break;		
		}
		
		// go to the messages page
		case R.id.imageButton_message:
		{
			intent = new Intent();
			intent.setClass(UI_service_center.this, HK_PushMessageComUI.class);
			startActivity(intent);
			break;	
		}
		
		default:
			break;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_service_center);
		
		btnBuy = (Button) this.findViewById(R.id.imageButton_buy);
		btnSign = (Button) this.findViewById(R.id.imageButton_sign);
		btnPoints = (Button) this.findViewById(R.id.imageButton_points);
		btnFreeService = (Button) this.findViewById(R.id.imageButton_free_service);
		btnPromotion = (Button) this.findViewById(R.id.imageButton_promotion);
		btnFeedback = (Button) this.findViewById(R.id.imageButton_feedback);
		btnProblem = (Button) this.findViewById(R.id.imageButton_problem);
		btnMessage = (Button) this.findViewById(R.id.imageButton_message);

		btnSign.setOnClickListener(this);
		btnPoints.setOnClickListener(this);
		btnFreeService.setOnClickListener(this);
		btnPromotion.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnProblem.setOnClickListener(this);
		btnMessage.setOnClickListener(this);
		btnBuy.setOnClickListener(this);

		// set the top bar
		TextView titleText = (TextView)this.findViewById(R.id.txt);
		Button btnLeft = (Button) this.findViewById(R.id.leftBtn);
		btnLeft.setVisibility(View.VISIBLE);
		// The title text is hidden and only the back button is shown.
		titleText.setVisibility(View.INVISIBLE);
		btnLeft.setOnClickListener(new ServiceCenterCloseListener(UI_service_center.this));
	}
	
	@Override
	protected void onResume() {
		// The views are looked up and the count re-read on every resume, so the badge reflects
		// messages read on other screens.
		numberText = (TextView) this.findViewById(R.id.textView_num); 
		backgroundImage = (ImageView) this.findViewById(R.id.imageView_bg);
		PushMessageDao pushMessageDao = new PushMessageDao(getApplicationContext());
		int num = pushMessageDao.countUnread();
		// Closes the DAO as soon as the count is read.
		pushMessageDao.close();
		// Any nonzero count shows both the number and its background image, and zero hides both.
		if(num!=0){
			numberText.setVisibility(View.VISIBLE);
			backgroundImage.setVisibility(View.VISIBLE);
			numberText.setText(num+"");
		}else{
			numberText.setVisibility(View.INVISIBLE);
			backgroundImage.setVisibility(View.INVISIBLE);
		}
		
		super.onResume();
	}

}
