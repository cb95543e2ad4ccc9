/*
 * Callback given a block's index and its updated progress after upload.
 */
package com.renlavex.babyworks.qiniu;

/**
 * 一个块的上传进度变化时得到通知
 */
public interface BlockProgressNotifier {
	void notify(int blockIndex, BlockProgress progress);
}
