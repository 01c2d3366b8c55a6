/*
 * Converts a string to a boxed value whose Java type is picked by a numeric code, returning null
 * for an unknown code or any parse exception.
 */
package com.tencent.mm.opensdk.parser;

/**
 * 值的类型解析器
 */
public final class ValueParser {
    /**
     * 获取结果值
     * 
     * @param type 类型：1 int，2 long，3 String，4 boolean，5 float，6 double
     * @param value 待解析的字符串
     * @return 解析结果，类型未知或解析失败时为 null
     */
    public static Object parseValue(int type, String value) {
        Object obj = null;

        try {
            switch (type) {
            case 3:
                // The input is passed through unchanged, so null stays null.
                obj = value;
                break;
            case 1:
                // Null or text like "12a" throws NumberFormatException here, which becomes null
                // below.
                obj = Integer.valueOf(value);
                break;
            case 2:
                obj = Long.valueOf(value);
                break;
            case 4:
                // This never throws: only "true" in any case gives true, and anything else, null
                // included, gives false.
                obj = Boolean.valueOf(value);
                break;
            case 5:
                obj = Float.valueOf(value);
                break;
            case 6:
                obj = Double.valueOf(value);
                break;
            default:
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        return obj;
    }
}
