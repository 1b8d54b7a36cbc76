/*
 * Background task that fetches registerUrl as UTF-8 text. On the main thread it maps the reply
 * code to a toast and decides whether to save the binding. Codes 11, 12, 13 and 15 save the car
 * number and idCard through saveWebUser and close the screen. An empty reply, 10 and 14 only show
 * a toast and leave the screen open.
 */
package com.pelderio.smartvideophone;

import android.os.AsyncTask;

import com.pelderio.smartvideophone.network.HttpUtils;

final class UserRegBindTask extends AsyncTask {
    final UI_User_Reg activity;

    UserRegBindTask(UI_User_Reg activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        HttpUtils.getInstance();
        return HttpUtils.fetchTextWithCharset(this.activity.registerUrl, "UTF-8");
    }

    @Override
    protected final void onPostExecute(Object result) {
        String response = (String) result;
        // The car number is read when the reply arrives, so any edit made while the request was
        // running is what gets saved.
        String carNumStr = this.activity.carNumEdit.getText().toString();
        if ("".equals(response)) {
            this.activity.showToast("绑定信息失败");
        } else if (response.equals("10")) {
            this.activity.showToast("绑定信息失败");
        } else if (response.equals("11")) {
            this.activity.saveWebUser(carNumStr, this.activity.idCard);
            this.activity.showToast("绑定信息成功验证通过");
            this.activity.finish();
        } else if (response.equals("12")) {
            // For example, a reply of "12" saves the binding, shows the pending-verification toast
            // and finishes the screen.
            this.activity.saveWebUser(carNumStr, this.activity.idCard);
            this.activity.showToast("绑定信息成功待验证");
            this.activity.finish();
        } else if (response.equals("13")) {
            this.activity.saveWebUser(carNumStr, this.activity.idCard);
            this.activity.showToast("绑定信息成功验证失败");
            this.activity.finish();
        } else if (response.equals("14")) {
            this.activity.showToast("其他异常");
        } else if (response.equals("15")) {
            this.activity.saveWebUser(carNumStr, this.activity.idCard);
            this.activity.showToast("该信息已经绑定过");
            this.activity.finish();
        } else {
            // Any other reply, such as "16", shows no toast and leaves the screen open.
            super.onPostExecute(response);
        }
    }
}
