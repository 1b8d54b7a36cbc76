/*
 * Shows the .jpg files returned by AppUtils.listFilesWithExt("Pic", ".jpg") in a full-screen
 * gallery. The list can be narrowed to file names that start with the "ANJIAN" extra, and the
 * gallery opens on the first path containing the "JPG_path" extra. onCreate sizes the gallery to
 * the display, sets the adapter and wires the selection, previous, next and close listeners, each
 * given this activity; a text shows "position/total". onTouch implements a two-finger zoom: a
 * second finger down records the starting spacing, and later moves resize the selected item by the
 * change in spacing.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看界面
 */
public class UI_PhotoView extends Activity implements OnTouchListener {

    /**
     * Display size in pixels, set in onCreate; being public static, it holds whatever the most
     * recent instance stored.
     */
    public static int screenWidth;
    public static int screenHeight;
    mPhotoGallery gallery = null;
    /**
     * Every .jpg path from AppUtils. With no prefix, photoList becomes this same list object;
     * otherwise it is a filtered copy.
     */
    private List allPhotos = new ArrayList();
    TextView counterView;
    List photoList = new ArrayList();
    int position = 0;

    private ImageButton leftButton;
    private ImageButton rightButton;

    private String jpgPath = "";

    /**
     * Finger spacing at the last applied zoom step. Each step advances it to currentDistance, so
     * the next step scales by the increment only.
     */
    float lastDistance = 0;
    float currentDistance = 0;

    boolean isZooming = false;

    /**
     * Cumulative scale factor; onTouch only adds to it, so a new pinch continues from the size the
     * last one left.
     */
    float zoomScale = 1.0f;

    /**
     * Determine the space between the first two fingers
     */
    private static float spacing(MotionEvent event) {
        // Reads pointer indices 0 and 1, so it must only run while two pointers are down. Fingers
        // at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ui_photo_view);

        leftButton = (ImageButton) findViewById(R.id.imageButton_left);
        rightButton = (ImageButton) findViewById(R.id.imageButton_right);

        gallery = (mPhotoGallery) findViewById(R.id.gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);

        String casePrefix = getIntent().getStringExtra("ANJIAN");

        jpgPath = getIntent().getStringExtra("JPG_path");
        AppUtils.getInstance();
        allPhotos = AppUtils.listFilesWithExt("Pic", ".jpg");

        // Only the file name is tested against the prefix, not the directory, and the matching
        // paths keep their original order.
        if (casePrefix != null) {
            for (int i = 0; i < allPhotos.size(); i++) {
                File f = new File((String) allPhotos.get(i));
                if (f.getName().startsWith(casePrefix)) {
                    photoList.add((String) allPhotos.get(i));
                }
            }
        } else {
            photoList = allPhotos;
        }
        // Picks the first path that contains jpgPath anywhere in it; if none matches, the gallery
        // starts at index 0.
        int selectPos = 0;
        for (int i = 0; i < photoList.size(); i++) {
            if(((String) photoList.get(i)).contains(jpgPath)) {
                selectPos = i;
                break;
            }
        }
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        gallery.setViewSize(screenWidth, screenHeight);

        AppUtils.getInstance();
        AppUtils.logDebug("PhotoView", String.valueOf(screenWidth) + ":" + String.valueOf(screenHeight));
        gallery.setAdapter(new PhotoGalleryAdapter(this, photoList, screenWidth, screenHeight));

        gallery.setOnItemSelectedListener(new PhotoSelectionListener(this, (byte) 0));

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
        gallery.setAnimation(anim);

        gallery.setSelection(selectPos);
        leftButton.setOnClickListener(new PhotoPrevListener(this));
        rightButton.setOnClickListener(new PhotoNextListener(this));

        int photoListSizeNow = photoList.size();
        long positionNow = gallery.getSelectedItemId();
        counterView = (TextView) findViewById(R.id.txt); 
        // Adds 1 for a one-based display: a selected id of 0 with 12 photos shows "1/12".
        counterView.setText((positionNow + 1)+"/"+ photoListSizeNow);

        Button button = (Button) findViewById(R.id.leftBtn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new PhotoCloseListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isDoZoom = false;
        // Masking off the pointer-index bits lets second-finger down and up events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Determine the distance between the 2 fingers
                lastDistance = spacing(event);
                // If it is greater than 5, we consider is a zoom
                if (lastDistance > 5f) {
                    isZooming = true;
                }
                break;


            case MotionEvent.ACTION_POINTER_UP:
                // Determine if we are not zoom or the 2 fingers are too close
                isZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZooming) {
                    currentDistance = spacing(event);
                }
                else {
                    break;
                }
                // If there is not change in the distances between fingers
                // escape
                if (currentDistance < 5f || currentDistance - lastDistance == 0) {
                    break;
                }

                // If the distances plus is 5 pixels higher than before
                if (Math.abs(currentDistance - lastDistance) > 5f) {
                    // The scale change is the change in spacing divided by 854. Spreading the
                    // fingers by 85.4 pixels adds 0.1, so a zoomScale of 1.0 becomes 1.1 and the
                    // item is laid out at 528 x 939 (480 x 1.1 and 854 x 1.1, truncated). Pinching
                    // in gives a negative change and shrinks the item.
                    float valToScale = (currentDistance - lastDistance) / 854;

                    Animation anim = new ScaleAnimation(zoomScale, zoomScale + valToScale,
                            zoomScale, zoomScale + valToScale, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    anim.setDuration(100);

                    anim.setFillAfter(true);
                    anim.setFillEnabled(true);

                    // Image View that will be scalated
                    zoomScale = zoomScale + valToScale;
                    // Replacing the selected child's Gallery layout params is what changes its
                    // displayed size.
                    gallery.getSelectedView().setLayoutParams(
                            new Gallery.LayoutParams((int) (480 * zoomScale),
                                    (int) (854 * zoomScale)));
                    // Save the current distance for the next transformacton
                    lastDistance = currentDistance;
                }
                // Any zooming move that passes the checks above is consumed, even one too small to
                // rescale. Other events return false and reach the gallery's normal handling.
                isDoZoom = true;
        }

        return isDoZoom;
    }

}
