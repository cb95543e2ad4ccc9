/*
 * Shows a list of comments, each with the author's avatar, name, formatted post time, text and an
 * optional reply line. Tapping the avatar opens UserCenterActivity for that author. Child views
 * are found once per inflated row and kept in a ViewHolder stored as the row's tag, so recycled
 * rows skip the lookups.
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
import com.renlavex.babyworks.base.WaterfallComment;
import com.renlavex.babyworks.imgloading.ImageLoader;
import com.renlavex.babyworks.ui.infocenter.UserCenterActivity;
import com.renlavex.babyworks.utils.CommonUtil;

import java.util.List;

public class WaterfallDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<WaterfallComment> mCommentList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public WaterfallDetailAdapter(Context context,
			List<WaterfallComment> commentList) {
		mContext = context;
		mCommentList = commentList;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance(mContext);
	}

	public int getCount() {
		// A null list counts as empty, so the view shows no rows; getItem and getView still index
		// the list directly.
		return mCommentList != null ? mCommentList.size() : 0;
	}

	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.waterfall_comment_item, null);

			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvReplyContent = (TextView) convertView
					.findViewById(R.id.tv_reply_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String avatarUrl = mCommentList.get(position).getIcon();
		String name = mCommentList.get(position).getAuthor();
		String content = mCommentList.get(position).getContent();
		String replyContent = mCommentList.get(position).getReplyfor();
		String time = mCommentList.get(position).getPostdate();
		time = CommonUtil.timeFormatConversion(time);

		mImageLoader.displayImage(avatarUrl, holder.ivAvatar);
		holder.tvName.setText(name);
		holder.tvTime.setText(time);

		holder.tvContent.setText(content);
		// Null or empty reply text hides the reply line. The other branch must set VISIBLE again
		// because a recycled row may still be GONE from an earlier comment.
		if (replyContent == null || replyContent.equals("")) {
			holder.tvReplyContent.setVisibility(View.GONE);
		} else {
			holder.tvReplyContent.setVisibility(View.VISIBLE);
			holder.tvReplyContent.setText(replyContent);
		}
		
		// A fresh listener is set on each bind, and it reads the author id from the list by
		// position when tapped, not at bind time.
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,UserCenterActivity.class).putExtra("uid", mCommentList.get(position).getAuthorid()));
				
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's child views so getView looks them up only when the row is first inflated.
	 */
	class ViewHolder {
		private ImageView ivAvatar;
		private TextView tvName;
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvReplyContent;
	}

}
