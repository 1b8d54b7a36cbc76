/*
 * Shows the image list passed in the "imagelist" extra as a grid, with a back button on the left
 * and a confirm button on the right. Button clicks, item clicks and adapter events go to separate
 * listener classes that receive this activity.
 */
package com.pelderio.smartvideophone.photo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.pelderio.smartvideophone.R;

import java.util.List;

public class UI_ImageGrid extends Activity{
	
	private GridView gridView;
	ImageGridAdapter adapter;
	private List images;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_image_grid);
		
		// 获取传过来的list数据
		images = (List) getIntent().getSerializableExtra("imagelist");

		// 顶部
		Button backBtn = (Button) findViewById(R.id.leftBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new LeftBtnListener(this));
		
		Button confirmBtn = (Button) findViewById(R.id.rightBtn);
		confirmBtn.setText(" 确认 ");
		confirmBtn.setVisibility(View.VISIBLE);
		confirmBtn.setOnClickListener(new RightBtnListener(this));

		gridView = (GridView) findViewById(R.id.gridview);
		//初始化背景色
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this,
				images);
		gridView.setAdapter(adapter);
		// The callback is attached after setAdapter. The adapter was built from the intent list,
		// which is null when the extra is absent.
		adapter.setCallback(new AdapterCallback(this));
		gridView.setOnItemClickListener(new ItemClickListener(this));

	}

}
