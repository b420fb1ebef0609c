/*
 * Static text helpers: blank checks that count whitespace-only text as empty, and a pinyin lookup
 * for the first character of a word, done with pinyin4j.
 */
package base.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// Trims before measuring, so "   " counts as empty; null counts as empty and never throws.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * The lower-case pinyin, without tone, of a Chinese character, e.g. "张" gives "zhang"; any
	 * other character comes back unchanged.
	 */
	public static String chineseFormatPinyin(String word) {
		if (isEmpty(word)) {
			return word;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			// Only the first character is looked up, so "张三" gives "zhang"; for a character with
			// several readings the first one is taken.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(word.charAt(0), format);
			if (pinyin != null && pinyin.length > 0) {
				return pinyin[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when pinyin4j finds no reading or throws; the whole word comes back, so "ab"
		// stays "ab".
		return word;
	}
}
