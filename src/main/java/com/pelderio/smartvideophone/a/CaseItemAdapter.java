package com.pelderio.smartvideophone.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.b.CaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 案件Adapter
 * 
 * 
 */
public final class CaseItemAdapter extends BaseAdapter
{
	/** 数据 */
	private List items = new ArrayList();
	
	/** Context */
	private Context context = null;
	
	/** 显示图标ID */
	private int iconResId = 0;
	
	/**
	 * 案件Adapter
	 * 
	 * @param context   上下文对象
	 * @param items     数据
	 * 
	 * @param icon      图标ID
	 */
	public CaseItemAdapter(Context context, List items,int icon)
	{
		this.context = context;
		// The list is kept by reference. Callers must call notifyDataSetChanged() after changing
		// it.
		this.items = items;
		// Every row shows this same drawable. With 0 no background is set.
		this.iconResId = icon;
	}
	
	/**
	 * 总数获取方法
	 * 
	 * @return  总数
	 */
	public int getCount()
	{
		return items.size();
	}
	
	/**
	 * 条目对象获取方法
	 * 
	 * @param position  位置
	 * 
	 * @return  条目对象
	 */
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	/**
	 * 条目ID获取方法
	 * 
	 * @param position  位置
	 * 
	 * @return  条目ID
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * 视图获取方法
	 * 
	 * @param position     位置
	 * @param convertView  被转换的View
	 * @param parent       父控件
	 * 
	 * @return  条目View
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 获取绑定项目
		CaseInfo caseInfo = (CaseInfo) items.get(position);
		
		// 条目视图
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_case_item, parent, false);
		}
		
		ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageView_icon);
		TextView textViewcaseNum = (TextView) convertView.findViewById(R.id.textView_casenum);
		TextView textViewcaseTime = (TextView) convertView.findViewById(R.id.textView_casetime);
		TextView textViewcasePos = (TextView) convertView.findViewById(R.id.TextView_casepos);
		
		// 设置
		textViewcaseNum.setText(""+caseInfo.getCaseNum());
		textViewcaseTime.setText(""+caseInfo.getCaseTime());
		textViewcasePos.setText(""+caseInfo.getCasePos());
		
		// 显示图标
		imageViewIcon.setBackgroundResource(iconResId);
		
		return convertView;
	}
}
