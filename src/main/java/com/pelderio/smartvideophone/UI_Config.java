/*
 * Edits the server addresses, ports and video settings kept through VideoParaStore. onCreate fills
 * each field with the stored value, or with a default from AppUtils or HK_PushMessageService when
 * none is stored. applyConfig parses all six ports before writing anything, so a bad port leaves
 * every stored setting as it was. The apply button gets both a click listener and a long-click
 * listener built with this activity.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.VideoParaStore;
import com.pelderio.smartvideophone.pushmsg.HK_PushMessageService;

/**
 * 参数设置界面：各服务器地址和端口、传输画面质量和分辨率，保存到 VideoPara
 */
public class UI_Config extends Activity {

	/**
	 * One field per stored key: address fields are saved as trimmed text and port fields as parsed
	 * ints.
	 */
	private EditText regIpEdit;
	private EditText regPortEdit;
	private EditText regLtIpEdit;
	private EditText regLtPortEdit;
	private EditText dxIpEdit;
	private EditText dxPortEdit;
	private EditText softIpEdit;
	private EditText softPortEdit;
	private EditText urlIpEdit;
	private EditText urlPortEdit;
	private EditText serviceIpEdit;
	private EditText servicePortEdit;

	private Spinner qualitySpinner;
	private Spinner pixelSpinner;
	private Button applyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_config);

		TextView textView = (TextView) findViewById(R.id.txt);
		textView.setText("参数设置");
		Button button = (Button) findViewById(R.id.leftBtn);
		// INVISIBLE keeps the button's space in the title layout while hiding it.
		button.setVisibility(View.INVISIBLE);

		regIpEdit = (EditText) findViewById(R.id.editText_regip);
		regPortEdit = (EditText) findViewById(R.id.editText_regport);
		regLtIpEdit = (EditText) findViewById(R.id.editText_reg_ltip);
		regLtPortEdit = (EditText) findViewById(R.id.editText_reg_ltport);
		dxIpEdit = (EditText) findViewById(R.id.editText_dxip);
		dxPortEdit = (EditText) findViewById(R.id.editText_dxport);
		softIpEdit = (EditText) findViewById(R.id.editText_softip);
		softPortEdit = (EditText) findViewById(R.id.editText_softport);
		urlIpEdit = (EditText) findViewById(R.id.editText_urlip);
		urlPortEdit = (EditText) findViewById(R.id.editText_urlport);
		serviceIpEdit = (EditText) findViewById(R.id.editText_serviceip);
		servicePortEdit = (EditText) findViewById(R.id.editText_serviceport);
		qualitySpinner = (Spinner) findViewById(R.id.spinner_quality);
		pixelSpinner = (Spinner) findViewById(R.id.spinner_pixel);
		applyButton = (Button) findViewById(R.id.button_apply);

		// 显示当前设置，未设置时显示各读取处的默认值
		VideoParaStore store = new VideoParaStore(getApplicationContext());
		regIpEdit.setText(store.getString("REGIP", AppUtils.getRegServerIp()));
		regPortEdit.setText(store.getInt("REGPORT", AppUtils.getRegServerPort()) + "");
		regLtIpEdit.setText(store.getString("REG_LTIP", AppUtils.getRegLtServerIp()));
		regLtPortEdit.setText(store.getInt("REG_LTPORT", AppUtils.getRegLtServerPort()) + "");
		dxIpEdit.setText(store.getString("DXIP", AppUtils.getDispatchServerIp()));
		// DXPORT is read and saved as a string, unlike the other ports, matching how
		// UI_Bill_Upload writes it with putString.
		dxPortEdit.setText(store.getString("DXPORT", AppUtils.getDispatchServerPort() + ""));
		softIpEdit.setText(store.getString("HK_SOFT_IP", AppUtils.publicIp));
		softPortEdit.setText(store.getInt("HK_SOFT_PORT", AppUtils.publicPort) + "");
		urlIpEdit.setText(store.getString("HK_URL_IP", AppUtils.urlIp));
		urlPortEdit.setText(store.getInt("HK_URL_PORT", AppUtils.urlPort) + "");
		serviceIpEdit.setText(store.getString("SERVICE_IP", HK_PushMessageService.serverIp));
		servicePortEdit.setText(store.getInt("SERVICE_PORT", HK_PushMessageService.serverPort) + "");

		// 选项顺序即保存的值：quality 0/1/2 对应 JPEG 质量 85/70/60，pixel 0/1/2 对应 640*480/320*240/176*144
		String[] qualityArray = new String[]{"高", "中", "低"};
		qualitySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_spinner_item, qualityArray));
		// With nothing saved, quality starts at index 2, 低.
		qualitySpinner.setSelection(store.getInt("quality", 2));
		qualitySpinner.setOnItemSelectedListener(new QualitySelectedListener(this));

		String[] pixelArray = new String[]{"640*480", "320*240", "176*144"};
		pixelSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_spinner_item, pixelArray));
		// With nothing saved, pixel starts at index 1, 320*240.
		pixelSpinner.setSelection(store.getInt("pixel", 1));
		pixelSpinner.setOnItemSelectedListener(new ResolutionSelectedListener(this));

		applyButton.setOnClickListener(new ConfigClickListener(this));
		applyButton.setOnLongClickListener(new ConfigLongClickListener(this));
	}

	/**
	 * 保存设置；端口不是数字时提示并不保存
	 */
	public final void applyConfig() {
		// Declared outside the try so they are definitely assigned only when all six parse.
		int regPort;
		int regLtPort;
		int dxPort;
		int softPort;
		int urlPort;
		int servicePort;
		try {
			// Example: " 8080 " parses to 8080 after trim; "" or "80a" throws, and the catch
			// returns before any value is written.
			regPort = Integer.parseInt(regPortEdit.getText().toString().trim());
			regLtPort = Integer.parseInt(regLtPortEdit.getText().toString().trim());
			dxPort = Integer.parseInt(dxPortEdit.getText().toString().trim());
			softPort = Integer.parseInt(softPortEdit.getText().toString().trim());
			urlPort = Integer.parseInt(urlPortEdit.getText().toString().trim());
			servicePort = Integer.parseInt(servicePortEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			showToast("端口格式错误");
			return;
		}

		// Writing starts only after every port has parsed, so a failed parse never leaves a
		// half-saved set of values.
		VideoParaStore store = new VideoParaStore(getApplicationContext());
		store.putString("REGIP", regIpEdit.getText().toString().trim());
		store.putInt("REGPORT", regPort);
		store.putString("REG_LTIP", regLtIpEdit.getText().toString().trim());
		store.putInt("REG_LTPORT", regLtPort);
		store.putString("DXIP", dxIpEdit.getText().toString().trim());
		store.putString("DXPORT", dxPort + "");
		store.putString("HK_SOFT_IP", softIpEdit.getText().toString().trim());
		store.putInt("HK_SOFT_PORT", softPort);
		store.putString("HK_URL_IP", urlIpEdit.getText().toString().trim());
		store.putInt("HK_URL_PORT", urlPort);
		store.putString("SERVICE_IP", serviceIpEdit.getText().toString().trim());
		store.putInt("SERVICE_PORT", servicePort);
		// Spinner positions are stored directly as the quality and pixel indexes.
		store.putInt("quality", qualitySpinner.getSelectedItemPosition());
		store.putInt("pixel", pixelSpinner.getSelectedItemPosition());

		showToast("设置已保存");
		// The screen closes only after a save; after a port error it stays open so the user can
		// correct the field.
		finish();
	}

	/**
	 * "Test" 打开摄像头测试界面
	 */
	public final void runCommand(String command) {
		// Null or any other command does nothing, because the constant is on the left of equals.
		if ("Test".equals(command)) {
			Intent intent = new Intent();
			intent.setClass(this, UI_VideoTest.class);
			startActivity(intent);
		}
	}

	private void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
