/*
 * Pages through the photos held in PhotoData. onCreate copies PhotoData's bitmaps, paths and
 * loadedCount into this screen's own fields, wraps each bitmap in a black ImageView that fills its
 * parent, and hands those views to PhotoPagerAdapter. The first page shown comes from the "ID"
 * intent extra and defaults to 0. The exit, delete and enter buttons and page changes are handled
 * by listener classes that receive this activity.
 */
package com.pelderio.smartvideophone.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelderio.smartvideophone.R;

import java.util.ArrayList;
import java.util.List;

public class UI_Photo extends Activity
{
    public int               loadedCount;

    RelativeLayout           topLayout;

    ViewPager                viewPager;
    PhotoPagerAdapter        pagerAdapter;

    int position;

    /**
     * Created only when there is at least one bitmap. If PhotoData holds none, it stays null and
     * is passed to the adapter as null.
     */
    ArrayList                imageViews = null;
    /** Bitmap文件 */
    public List bitmaps = new ArrayList<Bitmap>();
    public List paths = new ArrayList<String>();
    public List              savedBitmaps = new ArrayList<Bitmap>();
    private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_photo);

        topLayout = (RelativeLayout)findViewById(R.id.photo_relativeLayout);
        // An alpha of 0x70 makes the top bar a translucent black.
        topLayout.setBackgroundColor(0x70000000);
        // The new lists hold the same entries as PhotoData's, so adding or removing entries here
        // leaves PhotoData's lists unchanged.
        for (int i = 0; i < PhotoData.bitmaps.size(); i++){
            bitmaps.add((Bitmap)PhotoData.bitmaps.get(i));
        }
        
        for(int i=0;i<PhotoData.paths.size();i++)
        {
            paths.add((String)PhotoData.paths.get(i));
        }
        loadedCount =PhotoData.loadedCount;
        Button exitBt = (Button)findViewById(R.id.photo_bt_exit);
        exitBt.setOnClickListener(new ExitClickListener(this));

        Button delBt = (Button)findViewById(R.id.photo_bt_del);
        delBt.setOnClickListener(new DeleteClickListener(this));

        Button enterBt = (Button)findViewById(R.id.photo_bt_enter);
        enterBt.setOnClickListener(new EnterClickListener(this));

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(pageListener);
        // 将Bitmap转换成ImageView
        for (int i = 0; i < bitmaps.size(); i++)
        {
            Bitmap bitmap = (Bitmap)bitmaps.get(i);
            if (imageViews == null)
            {
                imageViews = new ArrayList<ImageView>();
            }

            ImageView imageView = new ImageView(this);
            imageView.setBackgroundColor(0xff000000);
            imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            imageViews.add(imageView);
        }

        // 初始化Adapter
        pagerAdapter = new PhotoPagerAdapter(this, imageViews);
        viewPager.setAdapter(pagerAdapter);

        Intent intent=getIntent();
        // An out-of-range ID is left to ViewPager, which clamps setCurrentItem to the existing
        // pages.
        position =intent.getIntExtra("ID", 0);
        viewPager.setCurrentItem(position);
    }
    
}
