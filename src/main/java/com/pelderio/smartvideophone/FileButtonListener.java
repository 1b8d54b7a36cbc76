package com.pelderio.smartvideophone;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Toggles the thumbnail gallery of photos whose names start with picPrefix.
 */
final class FileButtonListener implements View.OnClickListener
{

	FileButtonListener(UI_Video ui)
    {
    	this.ui = ui;
    }
	
	public final void onClick(View view)
    {
        // 0 is View.VISIBLE, so a second click hides the gallery.
        if(ui.galleryView.getVisibility()==0)
            ui.galleryView.setVisibility(View.INVISIBLE);
        else
        {
            AppUtils util = AppUtils.getInstance();
            List<String> photoList = util.listFilesWithExt("Pic", ".jpg");
            List<String> thumbList = new ArrayList<String>();
            for(int j = 0; j < photoList.size(); j++)
            {
                File f = new File(photoList.get(j));
                String fileName = f.getName();
                util.logDebug("name", fileName);
                try
                {
                    // A null picPrefix throws here. It is caught, so no photos are added.
                    if(fileName.startsWith(ui.picPrefix))
                        thumbList.add((String)photoList.get(j));
                }
                catch(NullPointerException npe)
                {  }
            }

            // With no matching photos the gallery stays hidden.
            if(thumbList.size() > 0)
            {
                // Falls back to the first photo when selectedPath is not in the list.
                int selectedIdx = 0;
                for(int i = 0; i < thumbList.size(); i++)
                    if(((String)thumbList.get(i)).equals(ui.selectedPath))
                    {
                        selectedIdx = i;
                        break;
                    }

                int location[] = new int[2];
                ui.galleryView.setVisibility(View.VISIBLE);
                // The gallery must be visible before its location and size are read.
                ui.galleryView.getLocationInWindow(location);
                ui.galleryView.setLeftPosition(location[0]);
                ui.galleryView.setDisplaySize(ui.galleryView.getWidth(), ui.galleryView.getHeight());
                ui.galleryView.setAdapter(new PhotoGalleryAdapter(ui, thumbList, ui.galleryView.getWidth(), ui.galleryView.getHeight()));
                Animation enterAnimation = AnimationUtils.loadAnimation(ui, R.anim.zoom_enter);
                ui.galleryView.setAnimation(enterAnimation);
                ui.galleryView.setSelection(selectedIdx);
            }
        }
    }
	
	private UI_Video ui;
}
