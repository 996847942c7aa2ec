package com.welnotor.amazonpush;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Computes the checksum that ADM sends with a message in the "adm_message_md5" extra, over the
 * message's other extras: the key:value pairs sorted by key and joined with
 * ",", then MD5 over the UTF-8 bytes, then Base64 without line breaks.
 */
public class ADMMD5ChecksumCalculator {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public String calculateChecksum(Map<String, String> input) {
		List<String> keys = new ArrayList<String>(input.keySet());
		Collections.sort(keys);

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
