package com.obdano.hsp.ui.util;

/**
 * Initial sounds for grouping names, e.g. "홍길동" gives "ㅎㄱㄷ" and "kim" gives "KIM".
 */
public class HangulUtils {

	private static final int HANGUL_SYLLABLE_FIRST = 0xAC00;
	private static final int HANGUL_SYLLABLE_LAST = 0xD7A3;
	/** Syllables per initial consonant: 21 vowels times 28 finals. */
	private static final int SYLLABLES_PER_INITIAL = 21 * 28;

	/** The 19 initial consonants, in Unicode syllable order. */
	private static final char[] INITIAL_SOUNDS = {
		'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
		'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
	};

	/**
	 * Each Hangul syllable becomes its initial consonant and every other character is upper-cased.
	 * An empty or null text gives "#", so the result is never empty.
	 */
	public static String getHangulInitialSound(String text) {
		if (text == null || text.length() == 0) {
			return "#";
		}

		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= HANGUL_SYLLABLE_FIRST && c <= HANGUL_SYLLABLE_LAST) {
				sb.append(INITIAL_SOUNDS[(c - HANGUL_SYLLABLE_FIRST) / SYLLABLES_PER_INITIAL]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
