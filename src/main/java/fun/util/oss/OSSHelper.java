/*
 * Uploads local files to Aliyun OSS on background threads and reports each result through one
 * shared ProcessResultNotify listener. init sets the application context and installs a global
 * token generator. That generator POSTs the request's signing fields to JoyAudioLib.strUploadUrl,
 * returns the response body as the token and records any failure in thread-local slots. Each
 * uploadToOSS call starts a thread running UploadThread, which checks the file and uploads it with
 * an MD5 check. If the OSS client throws, it reports the stored token failure instead of the raw
 * exception, and a success is reported as a small quoted key, duration and name record.
 */
package fun.util.oss;

import android.content.Context;
import android.util.Log;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import joy.audio.JoyAudioLib;
import joy.audio.ProcessResultNotify;

public class OSSHelper {
    /**
     * These codes are returned by queryOSSToken or set by UploadThread and passed on to the
     * listener; 0 means success.
     */
    private static final int ERROR_URL_INVALID       = -1;
    private static final int ERROR_CONN_FAILED       = -2;
    private static final int ERROR_NET_IO_FAILED     = -3;
    private static final int ERROR_SERVER_PROC_FAILED= -4;
    private static final int ERROR_FAILED            = -5;
    private static final int ERROR_FILE_NOT_FOUND    = -6;
    private static final int ERROR_FILE_EMPTY        = -7;
    private static final int ERROR_OSS_EXCEPTION     = -8;

    /**
     * Set by init and only passed on to OSSClient here.
     */
    private static Context sCtx = null;
    /**
     * This listener is public and static, so it receives the results of every upload; while it is
     * null, results are only logged.
     */
    public static ProcessResultNotify callbackNotifier = null;

    /**
     * Reset on each token request. Read by UploadThread to report the token failure behind an
     * OSSException. Kept for each thread, since the token is asked for on the uploading thread.
     */
    private static final ThreadLocal<Integer> sUploadRet = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<String> sUploadMsg = ThreadLocal.withInitial(() -> "");

    public static void init(Context ctx) {
        sCtx = ctx;
        OSSClient.setApplicationContext(sCtx);
        OSSClient.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5,
                                        String type, String date, String ossHeaders, String resource) {
                String token = "";
                // Values left by an earlier request on this thread are cleared, so UploadThread
                // only sees a failure from this token request.
                sUploadRet.set(0);
                sUploadMsg.set("");
                QueryResult result = new QueryResult();
                String queryUrl = JoyAudioLib.strUploadUrl;
                int ret = queryOSSToken(queryUrl, httpMethod, md5, type, date, ossHeaders, resource, result);
                if (ret == 0) {
                    // trim removes surrounding whitespace, such as a trailing line break, from the
                    // body.
                    token = result.token.trim();
                } else {
                    // On failure the error message is returned in place of a token. ret and msg
                    // are also stored, so UploadThread can report them if the upload then throws
                    // OSSException.
                    token = result.msg;

                    sUploadRet.set(ret);
                    sUploadMsg.set(result.msg);
                }
                debugLog("generateToken(): ret=" + ret);
                return token;
            }
        });

        // 设置bucket的默认读写属性
        OSSClient.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
    }

    /**
     * Out-parameter for queryOSSToken: token is filled on success and msg on failure.
     */
    static class QueryResult {
        public String token = "";
        public String msg = "";
    }
    /**
     * Returns 0 with result.token set, or a negative ERROR_ code with result.msg set; both early
     * returns happen before any request is sent.
     */
    private static int queryOSSToken(String queryUrl, String httpMethod, String md5,String type,String date, String ossHeaders,String resource, QueryResult result) {
        URL url = null;
        try {
            url = new URL(queryUrl);
        } catch (MalformedURLException e) {
            result.msg = "服务器地址无效";
            return ERROR_URL_INVALID;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
        } catch (IOException ex) {
            result.msg = "连接服务器失败";
            return ERROR_CONN_FAILED;
        }
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Only reading is bounded, at 8000 ms; no connect timeout is set here.
        conn.setReadTimeout(8000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            // Even if this throws, setDoOutput(true) already makes HttpURLConnection send a POST.
            conn.setRequestMethod("POST");
        } catch (ProtocolException ex) {
            ex.printStackTrace();
        }

        //HTTP POST BODY SECTION , start to send
        StringBuffer sb = new StringBuffer(1024);
        try {
            // The fields are sent as form data. For httpMethod PUT and type audio/amr, the body
            // holds httpMethod=PUT and type=audio%2Famr, joined with the other fields by &.
            sb.append("httpMethod=").append(URLEncoder.encode(httpMethod, "utf-8"));
            sb.append("&md5=").append(URLEncoder.encode(md5, "utf-8"));
            sb.append("&type=").append(URLEncoder.encode(type, "utf-8"));
            sb.append("&date=").append(URLEncoder.encode(date, "utf-8"));
            sb.append("&ossHeaders=").append(URLEncoder.encode(ossHeaders, "utf-8"));
            sb.append("&resource=").append(URLEncoder.encode(resource, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] bufOut = null;
        try {
            bufOut = sb.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int ret = 0;
        try {
            // Writing the body opens the connection; any I/O failure from here until the body has
            // been read is reported as ERROR_NET_IO_FAILED.
            conn.getOutputStream().write(bufOut);

            int code = conn.getResponseCode();
            // Only status 200 is read. Any other status, for example 403, gives
            // ERROR_SERVER_PROC_FAILED with the status appended to msg.
            if (code == 200) {
                InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "utf-8");
                char[] bufCh = new char[1024];
                // The token is the whole body, read 1024 chars at a time.
                StringBuilder token = new StringBuilder();
                int read;
                while ((read = isr.read(bufCh)) > 0) {
                    token.append(bufCh, 0, read);
                }
                // An empty body counts as a failed token request.
                if (token.length() > 0) {
                    result.token = token.toString();      //TOKEN
                } else {
                    result.msg = "请求令牌失败";
                    ret = ERROR_FAILED;
                }
            } else {
                result.msg = "服务器处理失败, " + code;
                ret = ERROR_SERVER_PROC_FAILED;
            }
        } catch (IOException e) {
            result.msg = "网络请求失败";
            ret = ERROR_NET_IO_FAILED;
        } finally {
            // The connection is released on every path once it is open: success, an empty body, a
            // non-200 status or an I/O failure.
            conn.disconnect();
        }

        return ret;
    }

    /**
     * Holds the arguments of one uploadToOSS call; run reports the outcome to callbackNotifier
     * when it is set.
     */
    static class UploadThread implements Runnable {
        private String bucketName  = "";
        private String filePath    = "";
        private String objKey      = "";
        private String contentType = "";
        private String host        = "";
        private String reqId       = "";
        /**
         * dur is copied unchanged into the success record as a quoted string.
         */
        private int dur           = 1;
        private String fileName    = "";

        public UploadThread(String h, String buck, String path, String key, String type, String req, int duration, String name) {
            host        = h;
            bucketName  = buck;
            filePath    = path;
            objKey      = key;
            contentType = type;
            reqId       = req;
            dur        = duration;
            fileName    = name;
        }

        @Override
        public void run() {
            int ret = 0;
            String respData = "";

            // Missing and empty files are rejected before any upload is attempted, so no token is
            // requested for them.
            File file = new File(filePath);
            if( !file.exists() ) {
                ret = ERROR_FILE_NOT_FOUND;
                respData = "文件不存在";
            } else {
                debugLog("UploadThread(): length=" + file.length());
                if( file.length() == 0 ) {
                    ret = ERROR_FILE_EMPTY;
                    respData = "语音数据为空";
                } else {
                    // host becomes the bucket's host id, and objKey names the object inside the
                    // bucket.
                    OSSBucket bucket = new OSSBucket(bucketName);
                    bucket.setBucketHostId(host);

                    OSSFile ossFile = new OSSFile(bucket, objKey);
                    ossFile.setUploadFilePath(filePath, contentType);
                    ossFile.enableUploadCheckMd5sum(); //设置上传时检查md5值是否一致

                    debugLog("upload::begin! filePath=" + filePath);
                    try {
                        ossFile.upload();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ret = ERROR_FILE_NOT_FOUND;
                    } catch (OSSException e) {
                        e.printStackTrace();

                        // A non-zero slot means the token request made on this thread failed, and
                        // that code and message are reported in place of the exception's.
                        // generateToken resets the slots, so they hold the latest request's
                        // result.
                        if( sUploadRet.get() != 0 ) {
                            ret = sUploadRet.get();
                            respData = sUploadMsg.get();
                        } else {
                            ret = ERROR_OSS_EXCEPTION;
                            respData = e.getMessage();
                        }
                    }
                }
            }

            if( ret == 0 ) { //upload successfully
                // For objKey "v/1.amr", dur 3 and fileName "a", this gives {'key':'v/1.amr',
                // 'dur':'3', 'name':'a'}. An apostrophe in a value is escaped as \'.
                respData = "{'key':'" + objKey.replace("'", "\\'") + "', 'dur':'" + dur + "', 'name':'" + fileName.replace("'", "\\'") + "'}";
                debugLog("upload::complete! url=" + respData);
            } else {
                // e.getMessage() can be null, so it is replaced by the text "null" before logging
                // and reporting.
                if( respData == null )
                    respData = "null";
                debugLog("upload::failed! code=" + ret + ", msg=" + respData);
            }

            // notify the listener of the upload result
            if( callbackNotifier != null ) {
                // The listener is called on the upload thread, not on the thread that called
                // uploadToOSS.
                callbackNotifier.HttpUploadResult(reqId, ret, respData);
            }
        }
    }

    /**
     * Returns at once. Each call starts its own thread, so uploads run concurrently and their
     * results can arrive in any order.
     */
    public static void uploadToOSS(String host, String bucketName, String filePath, String objectKey, String contentType, String reqId, int dur, String name) {
        UploadThread th = new UploadThread(host, bucketName, filePath, objectKey, contentType, reqId, dur, name);
        new Thread(th).start();
    }

    public static void debugLog(String msg) {
        // All messages go to Android's info log under the tag DEBUG.
        Log.i("DEBUG", msg);
    }
}
