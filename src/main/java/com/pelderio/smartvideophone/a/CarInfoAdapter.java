/*
 * Shows a list of CarInfo records as item_car_info rows. getView reuses a recycled row when one is
 * given, looks up its text views and fills them from the record, turning the status and
 * customer-type codes into Chinese labels. The list given to the constructor is kept by reference,
 * so the caller's later changes to it show once the list widget is told its data changed.
 */
package com.pelderio.smartvideophone.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.b.CarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定车辆Adapter
 * 
 * 
 */
public final class CarInfoAdapter extends BaseAdapter
{
	/** 数据 */
	private List items = new ArrayList();
	
	/** Context */
	private Context context = null;
	
	
	/**
	 * 车辆信息Adapter
	 * 
	 * @param context   上下文对象
	 * @param items     数据
	 */
	public CarInfoAdapter(Context context, List items)
	{
		this.context = context;
		this.items = items;
		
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
		// The row position doubles as the id, so an id follows the position rather than the record
		// when the list is reordered.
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
		CarInfo carInfo = (CarInfo) items.get(position);
		
		// 条目视图
		if (convertView == null)
		{
			// Inflated only when no recycled row is passed in; attachToRoot is false because the
			// list widget adds the returned view to parent itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_info, parent, false);
		}
		
		TextView textViewCarNum = (TextView) convertView.findViewById(R.id.textView_carnum);
		TextView textViewFrameNum = (TextView) convertView.findViewById(R.id.textView_framenum);
		TextView textViewPhoneNum = (TextView) convertView.findViewById(R.id.textView_phonenum);
		TextView textViewStatus = (TextView) convertView.findViewById(R.id.textView_status_title);
		TextView textViewType = (TextView) convertView.findViewById(R.id.textView_type);
		TextView textViewOther = (TextView) convertView.findViewById(R.id.textView_other);
		
		// 设置
		textViewCarNum.setText("车牌号：" + carInfo.getCarNum());
		textViewFrameNum.setText("车架号：" + carInfo.getFrameNum());
		textViewPhoneNum.setText("推荐人手机号：" + carInfo.getPhoneNum());
		
		// getStatus() must not be null here; a code other than "0", "1" or "2" leaves the status
		// text as the row already had it.
		if(carInfo.getStatus().equals("0"))
			textViewStatus.setText("验证情况：" + "待验证");
		else if(carInfo.getStatus().equals("1"))
			textViewStatus.setText("验证情况：" + "验证通过");
		else if(carInfo.getStatus().equals("2"))
			textViewStatus.setText("验证情况：" + "验证失败");
		
		// Hidden on every bind so a recycled row that showed the extra text for a car owner does
		// not keep it for a different record.
		textViewOther.setVisibility(View.GONE);
		
		if("1".equals(carInfo.getType()))
		{
			textViewType.setText("客户类型：" + "车主");
			// getOther() must not be null for type "1"; an empty string keeps the view hidden.
			if(!carInfo.getOther().isEmpty())
			{
				textViewOther.setVisibility(View.VISIBLE);
				textViewOther.setText(carInfo.getOther());
			}
		}
		else if("2".equals(carInfo.getType()))
		{
			textViewType.setText("客户类型：" + "家属");
		}
		else if("3".equals(carInfo.getType()))
		{
			textViewType.setText("客户类型：" + "其他");
		}
		
		return convertView;
	}
}
