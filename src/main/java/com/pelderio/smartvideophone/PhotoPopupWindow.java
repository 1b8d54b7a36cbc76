/*
 * Full-screen popup for the upload screen with take-photo, pick-photo and cancel buttons. The
 * constructor does all the setup. It inflates item_photo_windows, fades in the whole view and
 * slides in the ll_popup panel, then shows itself at the bottom of the given anchor view. Last, it
 * wires each button to a listener that receives this popup, so creating the object is enough to
 * display a working popup.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.view.Gravity;
import android.view.ViewGroup;

public final class PhotoPopupWindow extends PopupWindow
{

    public PhotoPopupWindow(UI_Bill_Upload activity, Context context, View view)
    {
        super(context);
        uploadActivity = activity;
        View popupView = View.inflate(context, R.layout.item_photo_windows, null);
        popupView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        ((LinearLayout)popupView.findViewById(R.id.ll_popup)).startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background together with outside-touchable lets a touch outside the content
        // dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(popupView);
        // The popup is shown before the buttons get their listeners, but both happen inside the
        // constructor, so the popup is never visible to a caller without listeners.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        update();
        
        Button cameraButton = (Button)popupView.findViewById(R.id.item_popupwindows_camera);
        Button cancelButton = (Button)popupView.findViewById(R.id.item_popupwindows_cancel);
        cameraButton.setOnClickListener(new TakePhotoClickListener(this));
        cancelButton.setOnClickListener(new DismissClickListener(this));
        ((Button)popupView.findViewById(R.id.item_popupwindows_Photo)).setOnClickListener(new PickClickListener(this));
    }

    /**
     * Upload activity that the button listeners can reach through this popup.
     */
    final UI_Bill_Upload uploadActivity;
}
