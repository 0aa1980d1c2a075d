/* STAND-IN (token backend): the answer of TokenProvider.tokenRequest. */
package com.renbevex.tokenProvider;

public class TokenProviderResponse {
    private final int mResult;
    private final String mToken;

    public TokenProviderResponse(int result, String token) {
        mResult = result;
        mToken = token;
    }

    public int getResult() {
        return mResult;
    }

    public String getToken() {
        return mToken;
    }
}
