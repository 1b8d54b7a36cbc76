/*
 * Closes the service centre screen by finishing its activity when the attached view is clicked.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class ServiceCenterCloseListener implements View.OnClickListener {

        final UI_service_center serviceCenter;

        ServiceCenterCloseListener(UI_service_center serviceCenter) {
            this.serviceCenter = serviceCenter;
        }

    public final void onClick(View v) {
        serviceCenter.finish();
    }
}
