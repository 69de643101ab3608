/*
 * Binds each Comment in the given list to a row inflated from news_comment_item, showing its
 * author, time and content. A ViewHolder kept as the row's tag holds the three TextViews, so a
 * recycled row skips the lookups.
 */
package com.ixrelin.newsapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.entity.Comment;

import java.util.List;

public class CommentAdatper extends BaseAdapter
{
	private BaseActivity baseActivity;
	/**
	 * Held by reference, not copied: the caller adds to or clears this list, then calls
	 * notifyDataSetChanged to redraw.
	 */
	private List<Comment> list;
	private LayoutInflater inflater;

	public CommentAdatper(BaseActivity baseActivity,List<Comment> list)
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
		// The position is the id, so an id names a place in the list, not a particular comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// With no parent given, layout attributes on the item's root element are not applied.
			convertView = inflater.inflate(R.layout.news_comment_item, null,
					false);
			viewHolder.tvAuthor = (TextView) convertView
					.findViewById(R.id.cmt_item_author);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.cmt_item_content);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.cmt_item_time);
			convertView.setTag(viewHolder);
		}
		else
		{
			// A recycled row always carries the holder set when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String author = list.get(position).getAuthor();
		String content = list.get(position).getContent();
		String time = list.get(position).getAddTime();

		viewHolder.tvAuthor.setText(author);
		viewHolder.tvTime.setText(time);
		viewHolder.tvContent.setText(content);
		return convertView;
	}
	
	class ViewHolder
	{
		TextView tvAuthor;
		TextView tvTime;
		TextView tvContent;
	}
}
