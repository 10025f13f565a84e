/* Replacement of the OSS client: a bucket and the host that serves it. */
package com.aliyun.mbaas.oss.storage;

public class OSSBucket {
    final String name;
    String hostId = "";

    public OSSBucket(String name) {
        this.name = name;
    }

    public void setBucketHostId(String hostId) {
        this.hostId = hostId;
    }
}
