/*
 * Holds only a logging tag constant; the class has no parsing code.
 */
package com.brataro.adfairs.expoxxi.parsers;

public class JsonParser {

    public static final String TAG = "JsonParser TestD";
}
