/*
 * Small working replacement of the OSS client (the vendor's library cannot be had here): it keeps
 * the global settings that OSSFile uploads with.
 */
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.TokenGenerator;

public class OSSClient {
    private static TokenGenerator sTokenGenerator = null;
    private static AccessControlList sACL = AccessControlList.PRIVATE;

    public static void setApplicationContext(Context context) {
    }

    public static void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
        sTokenGenerator = generator;
    }

    public static TokenGenerator getGlobalDefaultTokenGenerator() {
        return sTokenGenerator;
    }

    public static void setGlobalDefaultACL(AccessControlList acl) {
        sACL = acl;
    }

    public static AccessControlList getGlobalDefaultACL() {
        return sACL;
    }
}
