/* Replacement of the OSS client: signs one request, from the fields that OSS signs. */
package com.aliyun.mbaas.oss.model;

public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
            String resource);
}
