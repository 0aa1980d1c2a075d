/*
 * Declares an empty class with no fields, methods or explicit supertype.
 */
package com.renbevex.client;

public class BaiduPushReceiver {
}
