package com.welnotor.amazonpush;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Computes the checksum that ADM sends with a message in the "adm_message_md5" extra, over the
 * message's other extras: the key:value pairs sorted by key in UTF-8 byte order and joined with
 * ",", then MD5 over the UTF-8 bytes, then Base64 without line breaks.
 */
public class ADMMD5ChecksumCalculator {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	// Keys are compared as unsigned UTF-8 bytes, which differs from String.compareTo for
	// characters outside the Basic Multilingual Plane.
	private static final Comparator<String> UTF8_ORDER = new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
			byte[] x = a.getBytes(UTF8);
			byte[] y = b.getBytes(UTF8);
			int n = Math.min(x.length, y.length);
			for (int i = 0; i < n; i++) {
				int diff = (x[i] & 0xff) - (y[i] & 0xff);
				if (diff != 0) {
					return diff;
				}
			}
			return x.length - y.length;
		}
	};

	public String calculateChecksum(Map<String, String> input) {
		List<String> keys = new ArrayList<String>(input.keySet());
		Collections.sort(keys, UTF8_ORDER);

		StringBuilder data = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				data.append(',');
			}
			data.append(keys.get(i)).append(':').append(input.get(keys.get(i)));
		}

		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data.toString().getBytes(UTF8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			// Every Android runtime provides MD5.
			throw new IllegalStateException(e);
		}
	}
}
