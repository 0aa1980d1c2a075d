/*
 * Gives EventHandler a constructor taking a Context, and adds no behaviour of its own.
 */
package com.renbevex.client;

import android.content.Context;

import com.renbevex.app.EventHandler;

public class BaiduPushHandler extends EventHandler {
    public BaiduPushHandler(Context aContext) {
        super(aContext);
    }
}
