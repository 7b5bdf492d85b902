/*
 * Converts Chinese text to tone-free upper-case pinyin with pinyin4j and uses it to order User
 * objects by name. compare turns both names into pinyin and groups them by whether
 * CommonAndroid.isLetter accepts the result. The accepted group comes first, and names in the same
 * group are ordered by plain string comparison of their pinyin.
 */
package com.fl.common;

import com.fl.model.User;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 *  汉字转拼音 
 */
public class HanZiToPinYin implements Comparator<User>{
	
    public static String toPinYin(String hanzhis) {
    	// Null or empty input gives an empty string rather than an error.
    	if(hanzhis == null || hanzhis.length() == 0) {
    		return "";
    	}
    	
    	String py = "";
    	char[] hanzhi = new char[hanzhis.length()];
    	for(int i = 0; i < hanzhis.length(); i++) {
    		hanzhi[i] = hanzhis.charAt(i);
    	}
    	
    	String[] ss = new String[hanzhis.length()];
    	HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    	format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // The ü vowel is written as 'v', so Chinese characters come out as plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        
        try {
			for(char h : hanzhi) {
				String[] tempStrs = PinyinHelper.toHanyuPinyinStringArray(h, format);
				// Characters with no reading, such as Latin letters, digits or spaces, are copied
				// unchanged, so '张三A' becomes 'ZHANGSANA'.
				if(tempStrs == null || tempStrs.length == 0) {
					py += h;
				}else {
					// Only the first reading of a character with several readings is used.
					py += tempStrs[0].toString();
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error the pinyin built so far is returned.
			e.printStackTrace();
		}
        
    	return py.trim();
    }

	@Override
	public int compare(User lhs, User rhs) {
	    
		String m1 = lhs.getU_name();
		String m2 = rhs.getU_name();
		int result = 0;
		
		    // 同为字母或同为非字母时按拼音比较，否则字母排在前面
		    if((CommonAndroid.isLetter(toPinYin(m1)) && CommonAndroid.isLetter(toPinYin(m2)))||(!CommonAndroid.isLetter(toPinYin(m1)) && !CommonAndroid.isLetter(toPinYin(m2)))){
		    // The result is reduced to -1, 0 or 1, and names with identical pinyin compare as 0.
		    if(toPinYin(m1).compareTo(toPinYin(m2)) > 0)
		    	result = 1;
		    if(toPinYin(m1).compareTo(toPinYin(m2)) < 0)
		    	result = -1;
		    }else{
		    	// When exactly one side is accepted by isLetter, that side sorts first.
		    	if(CommonAndroid.isLetter(toPinYin(m1)))
		    		result = -1;
		    	else if(CommonAndroid.isLetter(toPinYin(m2)))
		    		result = 1;
		    	else
		    		result = 0;
		    }

		return result;
	}
}
