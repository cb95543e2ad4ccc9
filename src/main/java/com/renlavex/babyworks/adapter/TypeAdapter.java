package com.renlavex.babyworks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.imgloading.ImageLoader;

import java.util.List;

/**
 * 版块（作品分类）列表：每行显示版块图标和名称。
 */
public class TypeAdapter extends BaseAdapter {

	private List<Forum> mForums;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public TypeAdapter(Context context, List<Forum> forums) {
		mForums = forums;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return mForums != null ? mForums.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mForums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.type_item, null);
			holder = new ViewHolder();
			holder.ivTypePic = (ImageView) convertView.findViewById(R.id.iv_type_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Forum forum = mForums.get(position);
		holder.tvName.setText(forum.getName());
		mImageLoader.displayImage(forum.getLogo(), holder.ivTypePic);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivTypePic;
		TextView tvName;
	}
}
