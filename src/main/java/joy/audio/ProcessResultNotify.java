/*
 * HttpProcessor passes HttpDownloadResult a retCode of 0 on success, with the local file path as
 * msg, or -1 to -4 on failure.
 */
package joy.audio;

/**
 * Receives the results of recording, playing, uploading and downloading, on worker threads.
 */
public interface ProcessResultNotify {
	public void RecordStatusNotify(boolean recOK, String reason);

	public void PlayStatusNotify(boolean playOK, String reason);

	public void HttpUploadResult(String reqID, int retCode, String msg);

	public void HttpDownloadResult(String journalStr, int retCode, String msg);
}
