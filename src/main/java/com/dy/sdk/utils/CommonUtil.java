/*
 * Static helpers for emptiness checks on strings, collections and maps, for joining list items
 * with a separator, appending name/value pairs to a URL, formatting a millisecond time as a date
 * and splitting a string. The methods keep no state. The join and split helpers build on the
 * emptiness checks, and the string checks defer to Android's TextUtils, so both null and "" count
 * as empty.
 */
package com.dy.sdk.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CommonUtil {

    /**
     * Supplies the text that toSplit joins for each item; an item that returns null or "" is left
     * out of the result.
     */
    public interface ToSplit {
        String toSplit();
    }
    
    /**
     * Stops at the first null or empty argument and returns true; with no arguments the loop never
     * runs and the result is false.
     */
    public static boolean hasEmpty(String... str) {
    	boolean flag = false;
    	for (String tem : str) {
    		if (TextUtils.isEmpty(tem)) {
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }
    
    public static boolean isEmpty(String str){
        return TextUtils.isEmpty(str);
    }

    /** 所有字符串都为空时返回true */
    public static boolean isEmpty(String... strs){
        // Opposite sense to hasEmpty: returns false at the first non-empty string, so a call with
        // no arguments gives true. A call with a single string resolves to the one-argument
        // overload above.
        for (String str : strs) {
            if(!isEmpty(str)){
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(Collection list) {
        return (list == null || list.isEmpty());
    }

    /**
     * Same rule as the string form: any null or empty collection gives true, and none given gives
     * false.
     */
    public static boolean hasEmpty(Collection... list) {
    	boolean flag = false;
    	for (Collection tem : list) {
    		if (tem == null || tem.isEmpty()) {
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }

    public static boolean hasEmpty(Map... maps) {
    	boolean flag = false;
    	for (Map tem : maps) {
    		if (tem == null || tem.isEmpty()) {
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }

    public static boolean isEmpty(Map list) {
        if (list == null || list.isEmpty())
            return true;
        else
            return false;
    }

    /**
     * The list must hold at least one item; on an empty list this asks for index -1 and get
     * throws.
     */
    public static <T> T getLastItem(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Returns null for an empty list or separator. Each kept item is followed by the separator
     * unless it sits at the last index, and empty texts are skipped, so [a, "", b] with "," gives
     * "a,b".
     */
    public static <T extends ToSplit> String toSplit(List<T> objects, String splitTag) {
        if (isEmpty(objects) || isEmpty(splitTag)) return null;

        String str = null;
        StringBuilder builder = new StringBuilder();
        T o;
        for (int index = 0; index < objects.size(); index++) {
            o = objects.get(index);

            str = o.toSplit();
            if (isEmpty(str)) {
                continue;
            }

            builder.append(str);
            if (index != objects.size() - 1) {
                builder.append(splitTag);
            }
        }

        return builder.toString();
    }

    /**
     * Same join as toSplit, but it takes each item's toString() instead of asking for toSplit().
     */
    public static String toSplitString(List objects, String splitTag) {
        if (isEmpty(objects) || isEmpty(splitTag)) return null;

        String str = null;
        StringBuilder builder = new StringBuilder();
        Object o;
        for (int index = 0; index < objects.size(); index++) {
            o = objects.get(index);

            str = o.toString();
            if (isEmpty(str)) continue;

            builder.append(str);
            if (index != objects.size() - 1) {
                builder.append(splitTag);
            }
        }

        return builder.toString();
    }

    /** 将参数拼接到url后面 */
    public static String getUrl(String url, List<BasicNameValuePair> params) {
    	if (url == null) {
    		return null;
    	}
        if (!isEmpty(params)) {
            StringBuilder builder = new StringBuilder(
                    url);
            boolean isStart = !url.contains("?");
            
            for (BasicNameValuePair nvp : params) {
                if (isStart) {
                    isStart = false;
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                builder.append(nvp.getName());
                builder.append("=");
                builder.append(nvp.getValue());
            }

            url = builder.toString();
        }

        return url;
    }
    
    public static String getData(long time) {
    	// A new formatter is built per call, so no instance is shared between threads; the date is
    	// in the device's default time zone.
    	return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    public static List<String> split(String str, String splitTag) {
        List<String> list = null;
        
        if (!isEmpty(str)) {
            try {
                // splitTag is a regular expression and trailing empty parts are dropped, so
                // "a,b,," split on "," gives [a, b]. The list is fixed-size, and null comes back
                // for an empty string or a pattern that fails to compile.
                list = Arrays.asList(str.split(splitTag));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return list;
    }

}
