/*
 * Reads a whole stream into a string in 1024-byte chunks, then closes it, so callers must not read
 * from that stream afterwards.
 */
package com.drabemex.azydc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

	/**
	 * 把输入流的内容全部读出，按默认字符集转换成字符串
	 */
	public static String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			// Only the len bytes filled this round are copied, since a read may return fewer than
			// 1024.
			baos.write(buffer, 0, len);
		}
		is.close();
		return new String(baos.toByteArray());
	}
}
