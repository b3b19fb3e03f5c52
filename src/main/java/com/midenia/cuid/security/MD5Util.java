/*
 * Hashes bytes with a named MessageDigest algorithm and renders the digest as two hex digits per
 * byte, in lower or upper case; toMd5 fixes the algorithm to MD5.
 */
package com.midenia.cuid.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {

	public static String toMd5(byte[] bytes, boolean isAllLetterLower) {
		return toHexString(bytes, "MD5", isAllLetterLower);
	}

	/**
	 * Digests the bytes with the algorithm and returns the digest in hex.
	 */
	public static String toHexString(byte[] bytes, String algorithm, boolean isLetterLower) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance(algorithm).digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name surfaces as an unchecked IllegalArgumentException that
			// wraps the cause.
			throw new IllegalArgumentException(e);
		}
		StringBuilder builder = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff
			// rather than a sign-extended value.
			builder.append(String.format(isLetterLower ? "%02x" : "%02X", b & 0xff));
		}
		return builder.toString();
	}
}
