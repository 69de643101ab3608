/*
 * Feeds a news list to a ListView with two row layouts, chosen by each News item's type. Type 0
 * shows one image with title, date and click count, and type 1 shows title, date, click count and
 * three images. getItemViewType and getViewTypeCount tell the ListView which layout a position
 * needs, so getView gets back recycled rows of the matching kind. Images load through the shared
 * ImageLoader from the server host plus the item's relative path.
 */
package com.ixrelin.newsapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.entity.News;
import com.ixrelin.newsapp.util.ImageLoader;

import java.util.List;

public class NewsIndexAdapter extends BaseAdapter
{
	private BaseActivity baseActivity;
	/**
	 * Held by reference, not copied, so changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<News> list;
	private LayoutInflater inflater;
	private final static int TYPE_COMMON = 0;
	private final static int TYPE_SPECIAL = 1;
	public NewsIndexAdapter(BaseActivity baseActivity, List<News> list)
	{
		super();
		this.baseActivity = baseActivity;
		this.list = list;
		inflater = baseActivity.getLayoutInflater();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	/**
	 * Maps the item's type to a layout kind. For example, an item of type 1 gives TYPE_SPECIAL, so
	 * it is only handed a recycled fragment_news_item2 row.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType() == 0?
				TYPE_COMMON: (list.get(position).getType() == 1?
						TYPE_SPECIAL:100);
		
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The branch here must match getItemViewType, because the recycled view's tag is cast to
		// the holder class of that layout.
		if(list.get(position).getType() == 0)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fragment_news_item, null);
				viewHolder.newsImg = (ImageView) convertView
						.findViewById(R.id.news_img);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				viewHolder.tvDate = (TextView) convertView
						.findViewById(R.id.news_data);
				viewHolder.tvClickNum = (TextView) convertView
						.findViewById(R.id.news_clickNum);
				convertView.setTag(viewHolder);
			}
			else
			{
				// The cast holds because the ListView passes back only rows of the same view type.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String title = list.get(position).getTitle();
			int clickNum = list.get(position).getClickNum();
			// The stored image path is relative and is joined to the server host.
			String imgUrl = "http://news-server.example"
					+ list.get(position).getImgUrl();
			String date = list.get(position).getAdate();

			viewHolder.tvTitle.setText(title);
			viewHolder.tvDate.setText(date);
			// Counts above 1000 are capped. For example, 1000 shows "1000" and 1001 shows "1000+".
			if(clickNum > 1000)
			{
				viewHolder.tvClickNum.setText("1000+");
			}
			else
			{
				viewHolder.tvClickNum.setText(clickNum + "");
			}
			// Runs on every bind, so a recycled ImageView is given this row's image, not the one
			// from its last row.
			ImageLoader.getInstance().displayImage(imgUrl, viewHolder.newsImg);
		}
		else if(list.get(position).getType() == 1)
		{
			SpecialViewHolder viewHolder = null;
			if (convertView == null)
			{
				viewHolder = new SpecialViewHolder();
				convertView = inflater.inflate(R.layout.fragment_news_item2, null);
				viewHolder.tvTitleSp = (TextView) convertView
						.findViewById(R.id.news_title2);
				viewHolder.tvDateSp = (TextView) convertView
						.findViewById(R.id.news_data2);
				viewHolder.tvClickNumSp = (TextView) convertView
						.findViewById(R.id.news_clickNum2);
				viewHolder.imgSp01 = (ImageView) convertView.findViewById(R.id.news_img_01);
				viewHolder.imgSp02 = (ImageView) convertView.findViewById(R.id.news_img_02);
				viewHolder.imgSp03 = (ImageView) convertView.findViewById(R.id.news_img_03);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (SpecialViewHolder) convertView.getTag();
			}
			String title = list.get(position).getTitle();
			int clickNum = list.get(position).getClickNum();
			String date = list.get(position).getAdate();
			viewHolder.tvTitleSp.setText(title);
			viewHolder.tvDateSp.setText(date);
			if(clickNum > 1000)
			{
				viewHolder.tvClickNumSp.setText("1000+");
			}
			else
			{
				viewHolder.tvClickNumSp.setText(clickNum + "");
			}
			// The three images come from getImgUrl3, getImgUrl4 and getImgUrl5, each with the same
			// host prefix.
			String url1 = "http://news-server.example"
					+ list.get(position).getImgUrl3();
			String url2 = "http://news-server.example"
					+ list.get(position).getImgUrl4();
			String url3 = "http://news-server.example"
					+ list.get(position).getImgUrl5();
			ImageLoader.getInstance().displayImage(url1, viewHolder.imgSp01);
			ImageLoader.getInstance().displayImage(url2, viewHolder.imgSp02);
			ImageLoader.getInstance().displayImage(url3, viewHolder.imgSp03);
		} 
		return convertView;
	}
	/**
	 * Holds the views of the three-image layout, fragment_news_item2.
	 */
	class SpecialViewHolder
	{
		TextView tvTitleSp;
		TextView tvDateSp;
		TextView tvClickNumSp;
		ImageView imgSp01;
		ImageView imgSp02;
		ImageView imgSp03;
	}
	
	/**
	 * Holds the views of the single-image layout, fragment_news_item.
	 */
	class ViewHolder
	{
		ImageView newsImg;
		TextView tvTitle;
		TextView tvDate;
		TextView tvClickNum;
	}
}
