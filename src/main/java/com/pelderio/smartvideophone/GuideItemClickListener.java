/*
 * Maps a tapped guide list item to an overlay image on the video screen, making the overlay
 * visible first and then choosing its drawable by position.
 */
package com.pelderio.smartvideophone;

import android.view.View;
import android.widget.AdapterView;

public final class GuideItemClickListener implements AdapterView.OnItemClickListener
{  
	public GuideItemClickListener(UI_Video ui)
    {
    	this.ui = ui;
    }

	public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // The overlay becomes visible even for a position above 10, which matches no case and
        // keeps whatever image was set before.
        ui.guideImage.setVisibility(View.VISIBLE);
        switch(position)
        {
        // Positions 0 to 3 share the same guide_kuang image, while 4 to 10 each pick their own
        // drawable.
        case 0: 
        	ui.guideImage.setImageResource(R.drawable.guide_kuang);
            break;

        case 1: 
        	ui.guideImage.setImageResource(R.drawable.guide_kuang);
            break;

        case 2: 
        	ui.guideImage.setImageResource(R.drawable.guide_kuang);
            break;

        case 3: 
        	ui.guideImage.setImageResource(R.drawable.guide_kuang);
            break;

        case 4: 
        	ui.guideImage.setImageResource(R.drawable.guide_chejia);
            break;

        case 5: 
        	ui.guideImage.setImageResource(R.drawable.guide_youqian);
            break;

        case 6: 
        	ui.guideImage.setImageResource(R.drawable.guide_youhou);
            break;

        case 7: 
        	ui.guideImage.setImageResource(R.drawable.guide_chewei);
            break;

        case 8: 
        	ui.guideImage.setImageResource(R.drawable.guide_zuohou);
            break;

        case 9: 
        	ui.guideImage.setImageResource(R.drawable.guide_zuoqian);
            break;

        case 10: 
        	ui.guideImage.setImageResource(R.drawable.guide_zhengqian);
            break;
        }
    }
	
	private UI_Video ui;
}
