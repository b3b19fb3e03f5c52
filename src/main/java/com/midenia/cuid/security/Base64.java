/*
 * Converts between raw bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet.
 * decode skips whitespace and strips trailing padding. It packs each character's 6 bits into an
 * int and writes 3 bytes per complete group of 4, then writes 1 or 2 leftover bytes depending on
 * the padding count. encode maps each 3-byte block to 4 characters, inserts '\n' after every 76
 * characters and pads the last block with '='.
 */
package com.midenia.cuid.security;

import java.io.UnsupportedEncodingException;

public final class Base64 {
	
	/*@formatter:off*/
	private static final byte[] MAP = { 
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 
			'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' 
	};
	/*@formatter:on*/
	
	public static byte[] decode(byte[] in) {
		return decode(in, in.length);
	}
	
	public static byte[] decode(byte[] in, int num) {
		int iLen = num;
		// The buffer is sized from the raw count, including whitespace and padding, so it is an
		// upper bound that the exact-length copy at the end trims; fewer than 4 input bytes yield
		// an empty array.
		final int outLen = iLen / 4 * 3;
		if (outLen == 0) {
			return new byte[0];
		}
		final byte[] result = new byte[outLen];

		// 丢弃结尾的空白字符和填充符，并统计填充符个数
		int padding = 0;
		// Trailing whitespace and '=' are stripped together; an input made only of these
		// characters leaves nothing to decode.
		while (iLen > 0 && (in[iLen - 1] == '\n' || in[iLen - 1] == '\r' || in[iLen - 1] == ' ' || in[iLen - 1] == '\t' || in[iLen - 1] == '=')) {
			if (in[iLen - 1] == '=') {
				++padding;
			}
			--iLen;
		}

		int g = 0;
		int t = 0;
		for (int i = 0; i < iLen; i++) {
			final byte c = in[i];

			// 丢弃空白字符
			if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
				continue;
			}

			byte value;

			if (c >= 'A' && c <= 'Z') {
				value = (byte) (c - 'A');
			} else if (c >= 'a' && c <= 'z') {
				value = (byte) (c - 'a' + 26);
			} else if (c >= '0' && c <= '9') {
				value = (byte) (c - '0' + 52);
			} else if (c == '+') {
				value = 62;
			} else if (c == '/') {
				value = 63;
			} else {
				// Any byte outside the alphabet, including an '=' that is not at the end, makes
				// the whole decode return null instead of throwing.
				return null;
			}

			// 每个字符拼接6位，满4个字符输出3个byte
			t = t << 6 | value;

			// g counts only accepted characters, so whitespace inside the input does not shift
			// group boundaries; every fourth one flushes the low 24 bits of t.
			if (g % 4 == 3) {
				result[g / 4 * 3 + 0] = (byte) ((t & 0xff0000) >> 16);
				result[g / 4 * 3 + 1] = (byte) ((t & 0xff00) >> 8);
				result[g / 4 * 3 + 2] = (byte) (t & 0xff);
			}

			g++;
		}

		// 根据填充符个数输出剩余的bytes
		int outPos = g / 4 * 3;
		// Example: "TWE=" gives padding 1 and g 3; t holds 19, 22 and 4, is shifted by 6 and
		// yields 0x4D 0x61, which is "Ma".
		if (padding > 0 && g % 4 != 0) {
			// Shifts missing sextets in as zeros: one '=' leaves 2 bytes, two leave 1; padding
			// after whole groups leaves none.
			t <<= 6 * padding;
			result[outPos++] = (byte) ((t & 0xff0000) >> 16);
			if (padding == 1) {
				result[outPos++] = (byte) ((t & 0xff00) >> 8);
			}
		}

		byte[] ret = new byte[outPos];
		System.arraycopy(result, 0, ret, 0, ret.length);

		return ret;
	}
	
	/**
	 * 将原始数据编码为base64编码
	 * 
	 * @param in 原始数据
	 * @param encoding 指定编码类型
	 * @return base64码
	 * @throws UnsupportedEncodingException 
	 */
	public static String encode(byte[] in, String encoding) throws UnsupportedEncodingException {

		final int oLen = in.length * 4 / 3;

		final byte[] result = new byte[oLen + (oLen / 76 + 3)]; // 预留换行符和填充符的空间
		int outLen = 0;
		int lineLen = 0;

		int i;
		final int remaining = in.length - in.length % 3;
		for (i = 0; i < remaining; i += 3) {
			// 映射前三个byte到四个6-bit组.
			result[outLen++] = MAP[(in[i] & 0xff) >> 2];
			result[outLen++] = MAP[(in[i] & 0x3) << 4 | (in[i + 1] & 0xff) >> 4];
			result[outLen++] = MAP[(in[i + 1] & 0xf) << 2 | (in[i + 2] & 0xff) >> 6];
			result[outLen++] = MAP[in[i + 2] & 0x3f];

			// lineLen counts the newlines written so far, so outLen minus lineLen is the number of
			// encoded characters, and a newline follows every 76th.
			if ((outLen - lineLen) % 76 == 0 && outLen != 0) {
				result[outLen++] = '\n';
				++lineLen;
			}
		}

		// Example: the single byte 'M' (0x4D) gives indexes 19 and 16, so the output is "TQ==".
		switch (in.length % 3) {
		case 1:
			result[outLen++] = MAP[(in[i] & 0xff) >> 2];
			result[outLen++] = MAP[(in[i] & 0x3) << 4];
			result[outLen++] = '=';
			result[outLen++] = '=';
			break;
		case 2:
			result[outLen++] = MAP[(in[i] & 0xff) >> 2];
			result[outLen++] = MAP[(in[i] & 0x3) << 4 | (in[i + 1] & 0xff) >> 4];
			result[outLen++] = MAP[(in[i + 1] & 0xf) << 2];
			result[outLen++] = '=';
			break;
		default:
			break;
		}
		
		return new String(result, 0, outLen, encoding);
	}
}
