/*
 * A process-wide instance holds the notifier that init sets. Each httpDownload call starts its own
 * thread, which sends a GET and streams a 200 body into localFile in 4 KB chunks. The thread then
 * hands journal, code and message to HttpDownloadResult, calling the notifier on that worker
 * thread. On success the message is the local path.
 */
package joy.audio;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads voice files on a worker thread and reports each result once through the notifier: 0 on
 * success, a negative code and a message on failure.
 */
public class HttpProcessor {
	private static final int ERROR_URL_INVALID       = -1;
	private static final int ERROR_CONN_FAILED       = -2;
	private static final int ERROR_NET_IO_FAILED     = -3;
	private static final int ERROR_SERVER_PROC_FAILED= -4;

	private static HttpProcessor sInstance = null;
	private ProcessResultNotify mNotify = null;

	public static synchronized HttpProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new HttpProcessor();
		}
		return sInstance;
	}

	public void init(ProcessResultNotify notify, Activity activity) {
		// A download that finishes while mNotify is still null reports nothing.
		mNotify = notify;
	}

	public void httpDownload(final String url, final String localFile, final String journal) {
		new Thread() {
			public void run() {
				int ret = 0;
				String msg = localFile;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					int code = conn.getResponseCode();
					// Only status 200 writes a file; any other status, including 204 or 206,
					// becomes -4 with the status appended to the message.
					if (code == 200) {
						try (InputStream in = conn.getInputStream();
								OutputStream out = new FileOutputStream(new File(localFile))) {
							byte[] buf = new byte[4096];
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
							}
						}
					} else {
						ret = ERROR_SERVER_PROC_FAILED;
						msg = "服务器处理失败, " + code;
					}
				} catch (MalformedURLException e) {
					ret = ERROR_URL_INVALID;
					msg = "服务器地址无效";
				} catch (java.net.ConnectException e) {
					ret = ERROR_CONN_FAILED;
					msg = "连接服务器失败";
				} catch (IOException e) {
					ret = ERROR_NET_IO_FAILED;
					msg = "网络请求失败";
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (mNotify != null) {
					mNotify.HttpDownloadResult(journal, ret, msg);
				}
			}
		}.start();
	}
}
