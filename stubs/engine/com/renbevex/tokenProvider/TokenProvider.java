/*
 * STAND-IN for the token backend (ETP) the engine's server side uses; there is none on this
 * machine, so no token can be had: tokenRequest answers null (TokenHandler then sends no reply).
 */
package com.renbevex.tokenProvider;

import android.content.Context;
import android.util.Log;

public class TokenProvider {

    public TokenProvider(Context ctx) {
    }

    public TokenProviderResponse tokenRequest(String deviceId, int sessionType) {
        Log.w("TokenProvider", "no token backend: device " + deviceId + " session " + sessionType);
        return null;
    }

    public void notify(int type, int sessionType) {
        Log.i("TokenProvider", "notification " + type + " for session " + sessionType);
    }
}
