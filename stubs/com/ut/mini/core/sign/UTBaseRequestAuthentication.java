// Stand-in for the UT analytics SDK: holds the app key and secret that the SDK signs its requests with.
package com.ut.mini.core.sign;

public class UTBaseRequestAuthentication {
    final String appKey;
    final String appSecret;

    public UTBaseRequestAuthentication(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
