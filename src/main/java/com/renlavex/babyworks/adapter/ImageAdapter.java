/*
 * Backs a list of forums in which each row shows a forum's name, count and logo, with the logo
 * loaded through the shared ImageLoader. Tapping the logo opens MyFavoriteActivity for that forum,
 * passing the uid given to the constructor. The adapter keeps the caller's list itself rather than
 * a copy.
 */
package com.renlavex.babyworks.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.imgloading.ImageLoader;
import com.renlavex.babyworks.ui.infocenter.MyFavoriteActivity;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Row source that getCount, getItem and getView index directly, so it must be non-null.
	 */
	private List<Forum> mForum;
	Context mContext;
	private ImageLoader mImageLoader;
	private String mUid;

	public ImageAdapter(Context context, List<Forum> forum, String uid) {
		mForum = forum;
		mContext = context;
		mUid = uid;
		mImageLoader = ImageLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return mForum.size();
	}

	@Override
	public Object getItem(int position) {
		return mForum.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so id 0 is whichever forum sits first at the time.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View contentView = null;
		TextView typeTextView = null;

		// A recycled row already holds the inflated layout, so only a new row is inflated; both
		// branches then look up the child views by id on every bind.
		if (convertView == null) {
			LayoutInflater layoutinflater = (LayoutInflater) mContext
					.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			contentView = layoutinflater.inflate(R.layout.item_pic_stream, null);
			typeTextView = (TextView) contentView
					.findViewById(R.id.textView_gv_type);
		} else {
			contentView = convertView;
			typeTextView = (TextView) contentView
					.findViewById(R.id.textView_gv_type);
		}
		
		TextView numberTextView = (TextView) contentView
				.findViewById(R.id.textView_gv_number);
		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.imageView_gv_image);

		final String type = mForum.get(position).getName();
		String num = mForum.get(position).getCount();
		String url = mForum.get(position).getLogo();
		final String fid = mForum.get(position).getFid();

		typeTextView.setText(type);
		numberTextView.setText(num);
		mImageLoader.displayImage(url, imageView);
		
		// The listener is replaced on every bind, so a recycled row opens the forum it shows now;
		// type and fid are captured as finals at bind time.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,MyFavoriteActivity.class)
				.putExtra("title", type)
				.putExtra("fid", fid)
				.putExtra("uid", mUid)
				.putExtra("type", MyFavoriteActivity.USERTHREADSV2));
			}
		});

		return contentView;
	}

}
