/*
 * Background task that downloads text from the info screen's billInfoUrl as UTF-8 and logs both
 * the URL and the reply. On the main thread it parses the reply into a list and uses that list to
 * fill the screen's billListView. doInBackground runs off the main thread, and onPostExecute gets
 * its return value back on the main thread, where touching views is allowed.
 */
package com.pelderio.smartvideophone;

import android.os.AsyncTask;

import com.pelderio.smartvideophone.a.CarInfoAdapter;
import com.pelderio.smartvideophone.network.HttpUtils;
import com.pelderio.smartvideophone.xml.CarListParser;

import java.util.List;

final class UserInfoQueryTask extends AsyncTask {
    final UI_User_Info activity;

    UserInfoQueryTask(UI_User_Info activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        HttpUtils.getInstance();
        String response = HttpUtils.fetchTextWithCharset(this.activity.billInfoUrl, "UTF-8");
        AppUtils.getInstance();
        AppUtils.logDebug("WebRegDataTask", "URL:" + this.activity.billInfoUrl);
        AppUtils.getInstance();
        AppUtils.logDebug("WebRegDataTask", "RESULT:" + response);
        return response;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String response = (String) result;
        // An empty reply counts as a failed query. A retry-later toast is shown and the list is
        // left as it was.
        if ("".equals(response)) {
            this.activity.showToast("查询失败，请稍后再试");
            return;
        }
        List mList = CarListParser.parse(response);
        // If parsing yields no items, no toast is shown and the adapter already on the list stays
        // in place.
        if (mList.size() != 0) {
            this.activity.billListView.setAdapter(new CarInfoAdapter(this.activity, mList));
            super.onPostExecute(response);
        }
    }
}
