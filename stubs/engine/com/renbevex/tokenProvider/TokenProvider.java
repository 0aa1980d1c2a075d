/*
 * STAND-IN for the token backend (ETP) the engine's server side uses: it issues a token per device
 * and session type (result 0), the same one while it is valid; notify(TOKEN_EXPIRED, sessionType)
 * expires that session type's tokens, and the next request gets a new one. The tokens are random
 * UUIDs kept in memory for the life of the process.
 */
package com.renbevex.tokenProvider;

import android.content.Context;
import android.util.Log;

import com.renbevex.client.TokenHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TokenProvider {

    private static final Map<Integer, Map<String, String>> TOKENS = new HashMap<>();

    public TokenProvider(Context ctx) {
    }

    public TokenProviderResponse tokenRequest(String deviceId, int sessionType) {
        synchronized (TOKENS) {
            Map<String, String> byDevice = TOKENS.computeIfAbsent(sessionType, s -> new HashMap<>());
            return new TokenProviderResponse(0, byDevice.computeIfAbsent(deviceId, d -> UUID.randomUUID().toString()));
        }
    }

    public void notify(int type, int sessionType) {
        Log.i("TokenProvider", "notification " + type + " for session " + sessionType);
        if (type == TokenHandler.TOKEN_EXPIRED) {
            synchronized (TOKENS) {
                TOKENS.remove(sessionType);
            }
        }
    }
}
