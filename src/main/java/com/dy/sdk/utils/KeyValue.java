/*
 * Declares an empty public class with no fields or methods.
 */
package com.dy.sdk.utils;

public class KeyValue {

}
