/*
 * Toggles a photo gallery on the video screen. One click gathers the ".jpg" paths that AppUtils
 * lists for "Pic" whose file names start with the screen's caseNumber, then shows them with the
 * saved photo selected. The next click hides the gallery. The listener keeps no state beyond its
 * screen reference, and it reads caseNumber, savedName and gallery from that screen on every
 * click.
 */
package com.pelderio.smartvideophone;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Toggles the thumbnail gallery of photos whose names start with caseNumber.
 */
final class FileButtonListener implements View.OnClickListener
{

	FileButtonListener(UI_Video ui)
    {
    	this.ui = ui;
    }
	
	public final void onClick(View view)
    {
        // A second click hides the gallery.
        if(ui.gallery.getVisibility()==View.VISIBLE)
            ui.gallery.setVisibility(View.INVISIBLE);
        else
        {
            AppUtils util = AppUtils.getInstance();
            // Full paths are kept for the adapter, but only the bare file name is matched. With
            // caseNumber "A12", a path ending in A12_1.jpg is kept and one ending in B3.jpg is
            // not.
            List<String> photoList = util.listFilesWithExt("Pic", ".jpg");
            List<String> thumbList = new ArrayList<String>();
            for(int j = 0; j < photoList.size(); j++)
            {
                File f = new File(photoList.get(j));
                String fileName = f.getName();
                util.logDebug("name", fileName);
                try
                {
                    // A null caseNumber throws here. It is caught, so no photos are added.
                    if(fileName.startsWith(ui.caseNumber))
                        thumbList.add(photoList.get(j));
                }
                catch(NullPointerException npe)
                {  }
            }

            // With no matching photos the gallery is left hidden and the click has no visible
            // effect.
            if(thumbList.size() > 0)
            {
                // Falls back to the first photo when savedName is not in the list.
                int selectedIdx = 0;
                for(int i = 0; i < thumbList.size(); i++)
                    if(thumbList.get(i).equals(ui.savedName))
                    {
                        selectedIdx = i;
                        break;
                    }

                int location[] = new int[2];
                // The gallery is made visible before its window position and size are read, since
                // those values feed the left bound, the view size and the adapter.
                ui.gallery.setVisibility(View.VISIBLE);
                ui.gallery.getLocationInWindow(location);
                ui.gallery.setLeftBound(location[0]);
                ui.gallery.setViewSize(ui.gallery.getWidth(), ui.gallery.getHeight());
                ui.gallery.setAdapter(new PhotoGalleryAdapter(ui, thumbList, ui.gallery.getWidth(), ui.gallery.getHeight()));
                Animation enterAnimation = AnimationUtils.loadAnimation(ui, R.anim.zoom_enter);
                ui.gallery.setAnimation(enterAnimation);
                ui.gallery.setSelection(selectedIdx);
            }
        }
    }
	
	private UI_Video ui;
}
