/*
 * Uploads a file block by block and then merges the blocks. For each block whose checksum is still
 * null it reads the bytes, hashes them with SHA-1, posts the block and checks the server's
 * checksum against the local hash. It then records the result in the caller's checksums and
 * progresses arrays and calls both notifiers. Because those arrays keep their state across calls,
 * retrying with the same arrays skips the finished blocks. The first failure returns at once,
 * before the merge.
 */
package com.renlavex.babyworks.qiniu;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 分块断点续传：checksums[i] 已有值的块不再上传。
 */
public class UpClient {

	/**
	 * 把文件 f（长度 fsize）按块上传，再合并为 bucket 中名为 key 的文件。
	 * mimeType、customMeta、callbackParams 在本存储服务中不使用。
	 */
	public static PutFileRet resumablePutFile(UpService upClient,
			String[] checksums, BlockProgress[] progresses,
			ProgressNotifier notif, BlockProgressNotifier blockNotif,
			String bucket, String key, String mimeType, RandomAccessFile f,
			long fsize, String customMeta, String callbackParams) {
		// For 10,485,760 bytes this is 3 blocks (4 MB, 4 MB, 2 MB); an empty file gives 0 blocks
		// and goes straight to the merge.
		int blockCount = (int) UpService.blockCount(fsize);
		if (checksums.length < blockCount || progresses.length < blockCount) {
			return PutFileRet.failure(-1, "块数不符", key);
		}
		// One buffer is reused for every block, sized to a full block or to the whole file if it
		// is smaller.
		byte[] buf = new byte[(int) Math.min(UpService.BLOCK_SIZE,
				Math.max(fsize, 0))];
		for (int i = 0; i < blockCount; i++) {
			if (checksums[i] != null) {
				continue;
			}
			long start = (long) i * UpService.BLOCK_SIZE;
			// Only the last block can be short: in the 3-block example, block 2 starts at
			// 8,388,608 and len is 2,097,152.
			int len = (int) Math.min(UpService.BLOCK_SIZE, fsize - start);
			String sha1;
			try {
				f.seek(start);
				f.readFully(buf, 0, len);
				sha1 = sha1Hex(buf, len);
			} catch (IOException e) {
				return PutFileRet.failure(-1, String.valueOf(e.getMessage()),
						key);
			}
			CallRet ret = upClient.putBlock(i, buf, len);
			if (!ret.ok()) {
				return new PutFileRet(ret, key);
			}
			String checksum;
			long offset;
			try {
				JSONObject json = new JSONObject(ret.response);
				checksum = json.getString("checksum");
				// Without an offset in the reply, the whole block counts as received and restSize
				// becomes 0.
				offset = json.optLong("offset", len);
			} catch (JSONException e) {
				return PutFileRet.failure(ret.statusCode, "应答无法解析: "
						+ ret.response, key);
			}
			// Case is ignored because the local hex is lowercase while the server's may not be.
			if (!sha1.equalsIgnoreCase(checksum)) {
				return PutFileRet.failure(ret.statusCode, "第" + i
						+ "块校验值不符", key);
			}
			checksums[i] = checksum;
			BlockProgress progress = progresses[i];
			if (progress == null) {
				progress = new BlockProgress();
				progresses[i] = progress;
			}
			progress.context = checksum;
			progress.offset = offset;
			progress.restSize = len - offset;
			if (blockNotif != null) {
				blockNotif.notify(i, progress);
			}
			if (notif != null) {
				notif.notify(i, checksum);
			}
		}
		// The merge must get exactly blockCount checksums, so extra trailing entries in a longer
		// array are cut off.
		String[] used = checksums;
		if (checksums.length != blockCount) {
			used = new String[blockCount];
			System.arraycopy(checksums, 0, used, 0, blockCount);
		}
		return new PutFileRet(upClient.makeFile(bucket, key, fsize, used), key);
	}

	private static String sha1Hex(byte[] data, int len) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data, 0, len);
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
