/* Replacement of the OSS client: an upload that the server refused or that the network lost. */
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {
    public OSSException(String message) {
        super(message);
    }
}
