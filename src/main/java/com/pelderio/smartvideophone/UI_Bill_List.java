/*
 * Lists the cases that have a saved .txt bill file and opens one on demand. loadBills builds one
 * CaseInfo per file from the file's name and a time#position preference value. It shows them with
 * an icon chosen by the BILL_TYPE intent extra. openBill opens UI_Bill_Sub at once when the cached
 * file holds all three HK_BODY sections. Otherwise it starts a BillFetchThread on a new thread,
 * using the server address from preferences and this activity's BillListHandler. handleStatus maps
 * status codes to showing or hiding a progress dialog, error toasts, or opening UI_Bill_Sub.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.content.DialogInterface;
import android.view.View;

import com.pelderio.smartvideophone.b.CaseInfo;
import com.pelderio.smartvideophone.a.CaseItemAdapter;
import com.pelderio.smartvideophone.stream.BillFetchThread;
import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UI_Bill_List extends Activity {
    /**
     * Built in the constructor with this activity and handed to every BillFetchThread that
     * openBill starts.
     */
    private BillListHandler callback;
    ProgressDialog progressDialog;
    private String currentBillPath;
    /**
     * CaseInfo entries shown in the list, one per existing .txt file, in the order
     * listFilesWithExt returns the files.
     */
    List bills = new ArrayList();
    private ListView listView;
    private List billFiles;
    /**
     * Defaults to "1", but onCreate overwrites it with the BILL_TYPE extra. Any value other than
     * "1" selects the photo icon and the upload title.
     */
    String billType = "1";

    public UI_Bill_List() {
        callback = new BillListHandler(this);
        progressDialog = null;
    }

    private void loadBills() {
        // Sets the layout, so onCreate must call this before looking up the title and the close
        // button.
        setContentView(R.layout.ui_bill_list);
        listView = (ListView)findViewById(R.id.listView_infos);
        AppUtils.getInstance();
        billFiles = AppUtils.listFilesWithExt("Bill", ".txt");

        if (billFiles.size() > 0) {
            for (int i = 0; i < billFiles.size(); i++) {
                File billFile = new File((String)billFiles.get(i));

                if (billFile.exists()) {
                    // Drops the four-character .txt extension to get the case id.
                    String billName = billFile.getName().substring(0, billFile.getName().length() - 4);
                    AppUtils.getInstance();
                    // The preference keyed by the case id holds time#position#...; "无" is the
                    // default when nothing is stored.
                    String timePart = AppUtils.getPrefString(this, billName, "无");
                    AppUtils.getInstance();
                    AppUtils.logDebug("billdetail", billName + ":" + timePart);
                    String position = "无";
                    int firstDelimiter = timePart.indexOf("#");
                    int secondDelimiter = timePart.indexOf("#", firstDelimiter + 1);

                    // For "t#p#x" the delimiters sit at 1 and 3, giving time "t" and position "p".
                    // With a single '#', secondDelimiter is -1; with a leading '#', firstDelimiter
                    // is 0. In both cases the whole value stays as the time and the position stays
                    // "无".
                    if (secondDelimiter > firstDelimiter && firstDelimiter > 0) {
                        position = timePart.substring(firstDelimiter + 1, secondDelimiter);
                        timePart = timePart.substring(0, firstDelimiter);
                    }

                    CaseInfo caseInfo = new CaseInfo();
                    caseInfo.setCaseNum(billName);
                    caseInfo.setCasePos(position);
                    caseInfo.setCaseTime(timePart);
                    bills.add(caseInfo);
                }
            }

            if ("1".equals(billType)) {
                AppUtils.getInstance();
                AppUtils.logDebug("UI_Bill_List", "1--" + billType);
                CaseItemAdapter caseItemAdapter = new CaseItemAdapter(this, bills, R.drawable.case_dial_icon);
                listView.setAdapter(caseItemAdapter);
            } else {
                AppUtils.getInstance();
                AppUtils.logDebug("UI_Bill_List", "2--" + billType);
                CaseItemAdapter caseItemAdapter = new CaseItemAdapter(this, bills, R.drawable.case_photo_icon);
                listView.setAdapter(caseItemAdapter);
            }

            listView.setOnItemClickListener(new BillListItemClickListener(this));
        } else {
            // With no files, the list gets no adapter and no click listener.
            showToast("无案件信息");
        }
    }

    /**
     * May be called when no dialog is showing; the reference is cleared either way.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private static String readFileText(String path) {
        String text = "";

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            FileInputStream inputStream = new FileInputStream(path);
            byte[] buffer = new byte[1024];

            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            text = new String(outputStream.toByteArray(), 0, outputStream.size(), "UTF-8");
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("GetUrlData", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("GetUrlData", e.toString());
        }

        return text;
    }

    /**
     * Returns the text between <HK_BODY1> and </HK_BODY1>, or an empty string when substring
     * throws because the closing tag is missing or misplaced; null stays null. extractBody2 and
     * extractBody3 do the same for their own tags.
     */
    private static String extractBody1(String content) {
        String result = "";
        if (content != null) {
            int start = content.indexOf("<HK_BODY1>");
            int end = content.indexOf("</HK_BODY1>");

            try {
                result = content.substring(start + "<HK_BODY1>".length(), end);
            } catch (IndexOutOfBoundsException e) {
            }
            content = result;
        }
        return content;
    }

    private static String extractBody2(String content) {
        String result = "";
        if (content != null) {
            int start = content.indexOf("<HK_BODY2>");
            int end = content.indexOf("</HK_BODY2>");

            try {
                result = content.substring(start + "<HK_BODY2>".length(), end);
            } catch (IndexOutOfBoundsException e) {
            }
            content = result;
        }
        return content;
    }

    private static String extractBody3(String content) {
        String result = "";
        if (content != null) {
            int start = content.indexOf("<HK_BODY3>");
            int end = content.indexOf("</HK_BODY3>");

            try {
                result = content.substring(start + "<HK_BODY3>".length(), end);
            } catch (IndexOutOfBoundsException e) {
            }
            content = result;
        }
        return content;
    }

    /**
     * Status codes: 1 replaces any dialog with a progress dialog, 2 dismisses it, 3 reports a
     * storage failure, 4 and 5 report that no loss estimate is available yet, and 8 opens
     * UI_Bill_Sub for caseId. Other codes do nothing.
     */
    public final void handleStatus(int status, String caseId) {
        switch (status) {
            case 1:
                dismissProgress();
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("获取中， 请稍后……");
                // Back-press cannot dismiss the dialog, so the user leaves it through its cancel
                // button.
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new BillListDialogListener(this));
                progressDialog.show();
                break;
            case 2:
                dismissProgress();
                break;
            case 3:
                showToast("文件存储失败");
                break;
            case 4:
                showToast("暂未获取到估损单信息，请稍后再试");
                break;
            case 5:
                showToast("暂未获取到估损单信息，请稍后再试");
                break;
            case 8:
                Intent intent = new Intent();
                intent.setClass(this, UI_Bill_Sub.class);
                intent.putExtra("ANJIAN", caseId);
                startActivity(intent);
        }
    }

    public final void openBill(String caseId) {
        AppUtils.getInstance();
        String storagePath = AppUtils.getStorageSubDir("Bill");
        currentBillPath = storagePath + caseId + ".txt";
        AppUtils.getInstance();
        AppUtils.logDebug("UI", currentBillPath);
        String fileContent = readFileText(currentBillPath);
        AppUtils.getInstance();
        AppUtils.logDebug("UI", fileContent);

        // A cached file counts as complete only when all three sections are non-empty. A missing
        // or unreadable file reads as "" and fails this test.
        if (!extractBody1(fileContent).equals("") && !extractBody2(fileContent).equals("") && !extractBody3(fileContent).equals("")) {
            Intent intent = new Intent();
            intent.setClass(this, UI_Bill_Sub.class);
            intent.putExtra("ANJIAN", caseId);
            startActivity(intent);
        } else if (!BillFetchThread.running) {
            DeviceUtils.getInstance();
            String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
            AppUtils.getInstance();
            String phoneNumber = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");
            AppUtils.getInstance();
            String regId = AppUtils.getPrefString(getApplicationContext(), "REG_NUM", "");

            // Without a stored registration number and phone number, no request is sent and
            // nothing is shown.
            if (!regId.trim().equals("") && !phoneNumber.trim().equals("")) {
                SharedPreferences prefs = getSharedPreferences("VideoPara", MODE_PRIVATE);

                AppUtils.getInstance();
                String defaultIp = AppUtils.getDispatchServerIp();
                // The server address comes from the VideoPara preferences, falling back to the
                // dispatch server defaults, and is kept in the static AppUtils fields.
                AppUtils.localServerIp = prefs.getString("DXIP", defaultIp);
                AppUtils.getInstance();
                AppUtils.logDebug("DXIP", AppUtils.localServerIp);
                AppUtils.getInstance();
                String defaultPort = String.valueOf(AppUtils.getDispatchServerPort());
                AppUtils.localServerPort = Integer.valueOf(prefs.getString("DXPORT", defaultPort));
                AppUtils.getInstance();
                AppUtils.logDebug("DXPORT", AppUtils.localServerPort + "");
                BillFetchThread.running = true;
                // Four fields, each closed by '#': device d, phone p, registration r and case c
                // give "d#p#r#c#".
                String payload = deviceId + "#" + phoneNumber + "#" + regId + "#" + caseId + "#";
                BillFetchThread billFetchThread = new BillFetchThread(AppUtils.localServerIp, AppUtils.localServerPort, payload, caseId, callback);
                new Thread(billFetchThread).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when BILL_TYPE is missing; the "1".equals checks treat null
        // as not "1".
        billType = getIntent().getStringExtra("BILL_TYPE");
        AppUtils.getInstance();
        AppUtils.logDebug("UI_Bill_List", billType + "");
        // Window features must be requested before loadBills sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadBills();
        TextView titleText = (TextView)findViewById(R.id.txt);

        if ("1".equals(billType)) {
            titleText.setText("理赔进度查询");
        } else {
            titleText.setText("影像资料上传");
        }

        Button closeButton = (Button)findViewById(R.id.leftBtn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new BillListCloseListener(this));
    }
}
