/*
 * Reads an input stream to its end and decodes all the bytes as UTF-8.
 */
package com.ixlatec.demo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * 读出流中的全部内容（UTF-8），流不关闭
	 */
	public static String readStreamAsString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Decoding once, after every chunk is joined, keeps intact a multi-byte character that was
		// split across a 1024-byte read.
		return out.toString("UTF-8");
	}
}
