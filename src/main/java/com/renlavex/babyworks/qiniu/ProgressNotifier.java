/*
 * Callback given a finished block's index and its server checksum.
 */
package com.renlavex.babyworks.qiniu;

/**
 * 一个块上传完成时得到它的校验值
 */
public interface ProgressNotifier {
	void notify(int blockIndex, String checksum);
}
