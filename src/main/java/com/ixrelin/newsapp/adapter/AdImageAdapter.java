/*
 * Pager adapter for the ad carousel. Each page is a new ImageView that shows a placeholder, then
 * the ad image loaded asynchronously. Tapping it opens the news detail screen for that ad.
 */
package com.ixrelin.newsapp.adapter;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.entity.Adimg;
import com.ixrelin.newsapp.entity.News;
import com.ixrelin.newsapp.util.ImageLoader;

import java.util.List;

/**
 * 广告轮播图：两张以上时页数不限，第position页显示第position % size张
 */
public class AdImageAdapter extends PagerAdapter {
	private BaseActivity baseActivity;
	private List<Adimg> list;

	public AdImageAdapter(BaseActivity baseActivity, List<Adimg> list) {
		this.baseActivity = baseActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// With two or more ads the count is effectively unlimited, so the pager can keep
		// scrolling; with one or zero it is the real size. Example: with 3 ads, position 7 shows
		// ad 7 % 3 = 1.
		return list.size() > 1 ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Adimg adimg = list.get(position % list.size());
		ImageView imageView = new ImageView(baseActivity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.load);
		// The stored imgUrl is appended to a fixed prefix, so it must begin with its own path.
		ImageLoader.getInstance().displayImage("http://news.example" + adimg.getImgUrl(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only id and title are copied, so the detail screen gets no other News fields.
				News news = new News();
				news.setId(adimg.getId());
				news.setTitle(adimg.getTitle());
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", news);
				baseActivity.skipActivity(baseActivity, NewsInfoActivity.class, bundle);
			}
		});
		// Added here and removed in destroyItem; isViewFromObject relies on the view itself being
		// the page key.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
