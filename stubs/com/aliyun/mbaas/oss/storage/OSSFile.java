/*
 * Replacement of the OSS client: uploads one file with an HTTP PUT to /bucket/key on the bucket's
 * host, signed by the global token generator over the method, Content-MD5, Content-Type, Date,
 * the x-oss- headers and the resource.
 */
package com.aliyun.mbaas.oss.storage;

import android.util.Base64;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFile {
    private final OSSBucket bucket;
    private final String key;
    private String filePath = "";
    private String contentType = "";
    private boolean checkMd5 = false;

    public OSSFile(OSSBucket bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }

    public void setUploadFilePath(String filePath, String contentType) {
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    public void upload() throws FileNotFoundException, OSSException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            String md5 = "";
            if (checkMd5) {
                md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
            }
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            String acl = OSSClient.getGlobalDefaultACL().header;
            String resource = "/" + bucket.name + "/" + key;
            String token = OSSClient.getGlobalDefaultTokenGenerator().generateToken("PUT", md5, contentType,
                    date, "x-oss-object-acl:" + acl + "\n", resource);

            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + bucket.hostId + resource).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setFixedLengthStreamingMode(data.length);
            conn.setRequestProperty("Authorization", token);
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("x-oss-object-acl", acl);
            if (checkMd5) {
                conn.setRequestProperty("Content-MD5", md5);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            if (code != 200) {
                throw new OSSException("upload refused: " + code);
            }
        } catch (IOException e) {
            throw new OSSException("upload failed: " + e);
        } catch (NoSuchAlgorithmException e) {
            throw new OSSException(e.toString());
        }
    }
}
