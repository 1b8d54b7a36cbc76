/*
 * Opens the tapped case from the bill list: the row position indexes the list's bills to get a
 * case number, and the list's billType decides where the case number goes.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelderio.smartvideophone.b.CaseInfo;

public final class BillListItemClickListener implements AdapterView.OnItemClickListener {
    final UI_Bill_List billList;

    public BillListItemClickListener(UI_Bill_List billList) {
        this.billList = billList;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The cast requires every entry in bills to be a CaseInfo, and position must fall within
        // that list.
        String caseNum = ((CaseInfo) billList.bills.get(position)).getCaseNum();
        // Type "1" opens the bill inside the list screen. Any other type, including null, starts
        // UI_Bill_Upload and passes the case number under the extra key ANJIAN.
        if ("1".equals(billList.billType)) {
            billList.openBill(caseNum);
        } else {
            Intent intent = new Intent();
            intent.setClass(billList, UI_Bill_Upload.class);
            intent.putExtra("ANJIAN", caseNum);
            billList.startActivity(intent);
        }
    }
}
