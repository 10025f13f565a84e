/* Replacement of the OSS client: who may read an uploaded object, and the header value for it. */
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
    PRIVATE("private"), PUBLIC_READ("public-read");

    public final String header;

    AccessControlList(String header) {
        this.header = header;
    }
}
