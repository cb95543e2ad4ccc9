package com.renlavex.babyworks.qiniu;

/**
 * 一个块的上传进度
 */
public class BlockProgress {
	/** 服务器返回的块校验值（SHA-1） */
	public String context;
	/** 服务器已收到的该块字节数 */
	public long offset;
	/** 该块还未上传的字节数 */
	public long restSize;
}
