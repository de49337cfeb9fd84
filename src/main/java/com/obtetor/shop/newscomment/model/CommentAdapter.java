/*
 * Binds CommentModel rows to list items, filling in the name, the message, a time label and an
 * avatar that loads asynchronously. getView reuses recycled rows through a ViewHolder stored as
 * the view's tag. The time label is worked out from the stored comment time against the current
 * clock each time a row is drawn.
 */
package com.obtetor.shop.newscomment.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.shop.app_32.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 评论适配器
 * 
 */
public class CommentAdapter extends BaseAdapter {
	public Context mContext;
	public ArrayList<CommentModel> mList;
	public LayoutInflater mLayoutInflater;
	/**
	 * Keeps the caller's list by reference; getCount and getView read it directly.
	 */
	CommentAdapter(Context context, ArrayList<CommentModel> list) {
		this.mContext = context;
		this.mList = list;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated and its four views are looked up once; recycled rows get the same
		// holder back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.comment_activity_list_item,null);
			holder = new ViewHolder();
			holder.tv_comment_telephone = (TextView) convertView.findViewById(R.id.tv_comment_telephone);
			holder.tv_comment_text = (TextView) convertView.findViewById(R.id.tv_comment_text);
			holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.iv_user_head = (ImageView)convertView.findViewById(R.id.iv_user_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_comment_telephone.setText(mList.get(position).member_name);
		holder.tv_comment_text.setText(mList.get(position).comment_message);
		// comment_time holds epoch seconds as a string; age is in seconds.
		commentTime = Long.valueOf(mList.get(position).comment_time.toString());
		now = System.currentTimeMillis()/1000;
		age = now-commentTime;
		// Thresholds in seconds choose the label: an age of 400 fails the 60 and 300 checks and
		// falls under 600, so the third label is used.
		if(age < 60){
			holder.tv_comment_time.setText("刚刚");
		}else if(age < 60*5){
			holder.tv_comment_time.setText("一分钟前");
		}else if(age < 60*10){
			holder.tv_comment_time.setText("五分钟前");
		}else if(age < 60*30){
			holder.tv_comment_time.setText("十分钟前");
		}else if(age < 60*60){
			holder.tv_comment_time.setText("三十分钟前");
		}else if(age < 60*60*24){
			holder.tv_comment_time.setText("一小时前");
		}else{
			// Ages of a day or more show month and day instead; seconds are multiplied by 1000
			// because Date expects milliseconds, and the zone is fixed at GMT+08:00 whatever the
			// device setting.
			date = new Date(commentTime*1000);
			sd = new SimpleDateFormat("MM月dd日");
			sd.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			holder.tv_comment_time.setText(sd.format(date));
		}
		
		// The member_avatar URL is handed to the shared loader, which fills the image view
		// asynchronously.
		MAsyncImageLoaderUtil.getInstance().loadImageAsync(mList.get(position).member_avatar,holder.iv_user_head);
		return convertView;
	}
	
	/**
	 * Working fields that getView overwrites for each row rather than keeping per item.
	 */
	SimpleDateFormat sd;
	public Long commentTime,now,age;
	public Date date;
	public ViewHolder holder;
	/**
	 * Caches a row's views so recycled rows skip repeated findViewById lookups.
	 */
	public class ViewHolder {
		private TextView tv_comment_telephone, tv_comment_text, tv_comment_time;
		private ImageView iv_user_head;
	}
}
