/*
 * Converts Chinese text to toneless lower-case pinyin with pinyin4j and orders strings by that
 * pinyin. converterToPinYin builds the full reading and caches it, while getSorkKey keeps only
 * first letters. compare uses comparePinYin unless the trial in the class initializer threw, and
 * in that case it falls back to a Collator for Locale.CHINA. Both caches are static and shared by
 * every call.
 */
package com.evrerel.qidian.common.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import java.text.Collator;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具类，提供完整的拼音转换，以及比较方法
 *
 */
public class PinYinUtility {

	/**
	 * 提供字符串缓存备用，本类为了最大限度的加速比较，需要大量的转换，缓存的作用举足重轻
	 */
	private static SparseArray<String> pinyinCache = new SparseArray<String>();

	/**
	 * 与pinyinCache对应的原始字符串，用于确认缓存命中的是同一个字符串
	 */
	private static SparseArray<String> pinyinCacheKeys = new SparseArray<String>();
	
	/**
	 * 中文默认比较器
	 */
	private static Collator chCollator = Collator.getInstance(Locale.CHINA);
	
	/**
	 * 是否启用中文比较器
	 */
	private static boolean isYinYinAvaliable = true;
	static{
		try{
			// A trial comparison runs when the class loads, and any exception here switches
			// compare to the collator for the rest of the process.
			comparePinYin("啊", "呀");
		}catch(Exception e){
			isYinYinAvaliable = false;
		}
	}
	
	/**
	 * 将汉字转为首字母拼音 注意该方法最终输出的是英文字母，最终汉字排列序应为 a-z A-Z
	 * 因为不想太多情况是 包含汉字的排除特殊符号，故采用以下方案
	 * 
	 * @Title: getSorkKey
	 * @param chines
	 * @return String
	 */
	public static String getSorkKey(String chines) {
        if (TextUtils.isEmpty(chines)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters above code 128 are replaced by the first letter of their first reading
            // and dropped if pinyin4j has none; others are kept, so "张三a" gives "zsa".
            if (nameChar[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    if (temp != null) {
                        sb.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(nameChar[i]);
            }
        }
        return sb.toString();
    }
	
	/**
	 * 将汉字转为拼音（有缓存机制，提供加速比较）
	 * 
	 * @Title: converterToPinYin
	 * @param chinese
	 * @return String
	 */
	public static String converterToPinYin(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return null;
        }
        // The cache is keyed by hashCode, so two different strings can land in one slot; comparing
        // the stored original rejects such a hit, and the newer string then takes over the slot.
        String result =  pinyinCache.get(chinese.hashCode());
        if (result != null && !chinese.equals(pinyinCacheKeys.get(chinese.hashCode()))) {
            result = null;
        }
        if(result == null){

            StringBuilder sb = new StringBuilder();
            char[] nameChar = chinese.toCharArray();
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            for (int i = 0; i < nameChar.length; i++) {
                // 码值大于256的字符
                if (nameChar[i] > 256) {
                    try {
                        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                        if (pinyin != null) {
                            // 多音字只取第一个读音
                            sb.append(pinyin[0]);
                        }else{
                            sb.append(nameChar[i]);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    } catch(Throwable e){
						e.printStackTrace();
					}
                } else {
                    sb.append(nameChar[i]);
                }
            }
            // Example: "张三" yields "zhangsan", and Latin letters and digits pass through
            // unchanged.
            result = sb.toString();

            // 放入缓存
            pinyinCache.put(chinese.hashCode(), result);
            pinyinCacheKeys.put(chinese.hashCode(), chinese);
        }

        return result;
    }
	
	public static int compare(String str1 ,String str2){
		if(isYinYinAvaliable){
			return comparePinYin(str1,str2);
		}
		return defCompare(str1,str2);
	}
	
	/**
	 * 按拼音比较两个字符串（"a_dd_Contact"始终排在最前）
	 * pinyin comparator
	 * 
	 * @Title: comparePinYin
	 * @param str1
	 * @param str2
	 * @return 负数、0或正数
	 */
	public static int comparePinYin(String str1 , String str2) {
		int result = 0;
		// The literal "a_dd_Contact" ranks before every other string and equal to itself.
		if("a_dd_Contact".equals(str1))
		{
			if(!"a_dd_Contact".equals(str2))
				result = -1;
		}
		else if("a_dd_Contact".equals(str2))
			result = 1;
		else
		{
	        String str1P = converterToPinYin(str1);
	        String str2P = converterToPinYin(str2);
	        // Null pinyin comes only from null or empty input, and such strings sort after all
	        // others.
	        if(str1P == null && str2P == null)
	        	result = 0;
	        else if(str1P == null && str2P != null)
	        	result = 1;
	        else if(str1P != null && str2P == null)
	        	result = -1;
	        else {
	        	int len1 = str1P.length();
	        	int len2 = str2P.length();
	        	int len = Math.min(len1, len2);
	        	
	        	char[] arr1 = str1P.toLowerCase().toCharArray();
	        	char[] arr2 = str2P.toLowerCase().toCharArray();
	        	
	        	// At the first differing character, letters (as StringUtils.isLetter decides) come
	        	// before non-letters, and two letters or two non-letters compare by char code
	        	// after lower-casing.
	        	for(int i = 0 ; i < len ; i++)
	        		if(arr1[i] != arr2[i]){
	        			boolean isLetter1 = StringUtils.isLetter(arr1[i]);
	        			boolean isLetter2 = StringUtils.isLetter(arr2[i]);
	        			if(isLetter1 && isLetter2)
	        				return arr1[i] - arr2[i];
	        			else if(isLetter1 && !isLetter2)
	        				return -1;
	        			else if(!isLetter1 && isLetter2)
	        				return 1;
		        		else if(!isLetter1 && !isLetter2)
		        				return arr1[i] - arr2[i];
	        		}
	        	
	        	// When one pinyin is a prefix of the other, the shorter sorts first: "李" (li)
	        	// before "刘" (liu), with result -1.
	        	return len1 - len2;
	        }
	        	
		}
		
		return result;
    }
	
	public static int defCompare(String str1 ,String str2){
		// Compares the raw strings with the collator, and is used when the pinyin trial failed at
		// class load.
		return chCollator.compare(str1, str2);
	}
 

}
