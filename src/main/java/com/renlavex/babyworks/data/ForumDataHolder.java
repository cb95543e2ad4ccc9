package com.renlavex.babyworks.data;

import android.content.Context;

import com.renlavex.babyworks.base.Forum;

import java.util.List;

/**
 * 版块列表，第一次取到（非空）后保存起来，之后不再请求。
 */
public class ForumDataHolder {

	private static List<Forum> forums;

	public static synchronized List<Forum> getForums(Context context) {
		if (forums == null || forums.isEmpty()) {
			List<Forum> list = Forum.getForums(context, 3);
			if (list != null && !list.isEmpty()) {
				forums = list;
			}
			return list;
		}
		return forums;
	}
}
