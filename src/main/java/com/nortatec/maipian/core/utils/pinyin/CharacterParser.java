/*
 * Converts text to pinyin letters with pinyin4j through a lazily created shared instance. Its
 * output format is lowercase, toneless and writes ü as v. Each character above the ASCII range is
 * looked up and replaced by its first reading; any other character, or one with no reading, is
 * copied unchanged.
 */
package com.nortatec.maipian.core.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：汉字换成不带声调的小写拼音，其他字符原样保留
 */
public class CharacterParser {

	private static CharacterParser sInstance;
	private final HanyuPinyinOutputFormat mFormat;

	private CharacterParser() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}

	/**
	 * 名字的拼音，如 "张三a" -> "zhangsana"
	 */
	public String getSelling(String chs) {
		// A null input gives an empty string rather than an exception.
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			// ASCII letters, digits and punctuation skip the lookup and go straight to the output.
			if (c > 127) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					pinyin = null;
				}
			}
			// When a character has several readings only the first is used. A null, empty or
			// failed lookup falls back to the character itself.
			if (pinyin != null && pinyin.length > 0 && pinyin[0] != null && pinyin[0].length() > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
