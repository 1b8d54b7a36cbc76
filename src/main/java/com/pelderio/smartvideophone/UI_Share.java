/*
 * Shows a titled screen with a close button and a share button; each button's listener receives
 * this activity. share() initialises the share library and fills an OnekeyShare with the same
 * fixed link as title link, text, url, comment and site url. When copyShareIcon succeeds, it also
 * attaches a local copy of the bundled share_icon.png asset. Leaving with Back clears
 * AppUtils.m_TestFlag.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 分享我们界面
 */
public class UI_Share extends Activity {

    private Button shareButton;

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Back clears the shared AppUtils flag after the default handling has started finishing
        // this activity.
        AppUtils.m_TestFlag = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_share);

        TextView textView = (TextView) findViewById(R.id.txt);
        textView.setText("分享我们");

        Button button = (Button) findViewById(R.id.leftBtn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new ShareCloseListener(this));

        shareButton = (Button) findViewById(R.id.button_share);
        shareButton.setOnClickListener(new ShareActionListener(this));
    }

    /**
     * 将分享图标从 assets 复制到本地文件
     */
    private String copyShareIcon() {
        AppUtils.getInstance();
        String shareIconPath = AppUtils.getRootFilePath("share_icon.png");
        if (shareIconPath == null) {
            return null;
        }
        try {
            InputStream assetFile = this.getResources().getAssets().open("share_icon.png");
            OutputStream myOutput = null;
            try {
                byte[] buf = new byte[assetFile.available()];
                assetFile.read(buf);
                myOutput = new FileOutputStream(shareIconPath);
                myOutput.write(buf);
                myOutput.flush();
            } finally {
                if (myOutput != null) {
                    myOutput.close();
                }
                assetFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return shareIconPath;
    }

    public final void share() {
        // The library is initialised on every call, before the share panel is configured.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle("分享");
        // 标题链接
        oks.setTitleUrl("http://download.vendor.example/appchannel/download.html");
        // 分享文本
        oks.setText("http://download.vendor.example/appchannel/download.html");

        // copyShareIcon returns null without external storage or when the copy fails; the share then goes without an image.
        String imageUrl = copyShareIcon();
        // 图片的本地路径
        if (imageUrl != null) {
            oks.setImagePath(imageUrl); 
        }

        // 链接
        oks.setUrl("http://download.vendor.example/appchannel/download.html");
        // 评论
        oks.setComment("http://download.vendor.example/appchannel/download.html");
        // 站点链接
        oks.setSiteUrl("http://download.vendor.example/appchannel/download.html");
        // 启动分享GUI
        oks.show(this);
    }

}
