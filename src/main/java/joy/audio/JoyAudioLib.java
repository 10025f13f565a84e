/*
 * Records microphone audio and plays decoded audio through the platform audio classes, each on its
 * own worker thread, and passes voice files to upload and download helpers. Recording and playback
 * share static state: flags that the worker loops poll, the active AudioRecord or AudioTrack, and
 * reason strings reported through the ProcessResultNotify stored by init. Calls must run in order:
 * init first, which also fetches the AudioManager that playback needs. Then initRecord runs before
 * startRecord, and initPlay before startPlay, because the worker loops feed the JoyVoiceProcessor
 * encoder or decoder that those calls prepare. stopRecord and stopPlay clear the loop flags, and
 * each worker notices on its next pass and does its own cleanup.
 */
package joy.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import fun.util.oss.OSSHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyAudioLib {
	// static
	static {
		// Loads the native library when the class initializes, before any member is used; a load
		// failure throws at that point.
		System.loadLibrary("joyaudiosdk");
	}

	///////////////////////////////////////////////
	// audio record/playback
	static Timer mRecordTimer;
	/**
	 * Timer and task that end a recording after nRecTimeOut seconds by calling stopRecord("max");
	 * stopRecord and the error path cancel and null both.
	 */
	static TimerTask mRecordTimerTask;	

	/**
	 * Loop flags polled by the record and play workers; clearing one ends that loop after its
	 * current read or write.
	 */
	static boolean isRecording = false;
	private static boolean isPlaying = false;
	/**
	 * Non-null while a worker runs; startRecord and startPlay refuse to start a second one until
	 * the worker nulls its own thread field on exit.
	 */
	static Thread recordThread = null;
	private static Thread playThread = null;
	static AudioRecord mAudioRecord = null;
	private static AudioTrack audioTrack = null;
	
	///
	private static final int mSampleRateInHz = 8000;
	/**
	 * Fixed format for both directions: 8000 Hz, 16-bit, mono, so one second of audio is 16000
	 * bytes.
	 */
	private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final int mStreamType = AudioManager.STREAM_MUSIC;
	private static final int mMode = AudioTrack.MODE_STREAM;
	
	/**
	 * Reason text handed to the callbacks; stopRecord writes the recording one and the record
	 * worker rewrites it into its final report.
	 */
	static String strRecReason = "";
	private static String strPlayReason = "";
		
	/**
	 * Set by init; every use checks for null, so status reports are dropped if init has not run.
	 */
	static ProcessResultNotify callbackNotifier = null;

	public static String strUploadUrl = "http://203.0.113.22/sy_voice/token.php";
	public static String strDownloadUrl = "";
	public static String strGameVersion = "";
	public static String strChannel = "";
	public static String strAccount = "";
	public static String strPlayerServer = "";
	public static String strCharacterName = "";
	public static int nPlayerLevel = -1;
	/**
	 * Maximum recording length in seconds, replaced by recTimeOut from the JSON passed to init.
	 */
	public static int nRecTimeOut = 30;
	
	/**
	 * jsonStr must be JSON with app, agent and recTimeOut; if the text is not JSON or a key is
	 * missing, the stack trace is printed, fields read before the failure keep their new values,
	 * and the rest of init still runs.
	 */
	public static void init(final ProcessResultNotify notify, Activity activity, 
			String uploadUrl,  String downloadUrl, String jsonStr, String jsonPrdInfo)
	{
		// 初始化上传url，下载url，游戏版本，登录频道
		callbackNotifier = notify;
		
		HttpProcessor.getInstance().init(notify, activity);
		
		strUploadUrl = uploadUrl;
		strDownloadUrl = downloadUrl;
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			strGameVersion = json.getString("app");
			strChannel = json.getString("agent");
			nRecTimeOut = json.getInt("recTimeOut");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// oss init
		OSSHelper.callbackNotifier = notify;

		// AudioManager
		auMgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}
	
	///////////////////////////////////////////////
	// audio record/playback
	public static boolean initRecord(String strPath)
	{
		// init and open a new file for encoding
		boolean bSuc = false;
		JSONObject json;
		try {
			// strPath is JSON, not a path: dir and name are joined without a separator, so dir
			// "a/" and name "v1" give "a/v1" for the encoder, while curRecordFileName keeps only
			// the name for the final report; bad JSON returns false.
			json = new JSONObject(strPath);
			String dir = json.getString("dir");
			String name = json.getString("name");
			String fName = dir + name;
			OSSHelper.debugLog("initRecord(): dir=" + dir + ", name" + name);
			
			bSuc = JoyVoiceProcessor.InitEncode(20, fName);
			if(bSuc)
				curRecordFileName = name;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bSuc;
	}
	static String curRecordFileName = "";
	
	public static void startRecord() 
	{		
		// A second call while a worker exists only logs and returns; the callback is not told.
		if(null != recordThread) {
			Log.e("VoiceLib", "Already in recording, record request canceled!");
			return;
		}
		
		recordThread = new Thread(new Runnable() {
			public void run() {
				try {
					strRecReason = "";
					isRecording = true;

					// 获得缓冲区字节大小
					int bufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, mAudioFormat);					
					// Floor of 3200 bytes, which at 16000 bytes per second is 200 ms of audio per
					// read.
					if(bufferSizeInBytes < 3200) bufferSizeInBytes = 3200;
					                      
					//实例化AudioRecord 
					mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz, 
							AudioFormat.CHANNEL_IN_MONO, mAudioFormat, bufferSizeInBytes);
					// 判断是否初始化成功
					if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
						// A failed setup reports false through the callback and clears the shared
						// fields so a later startRecord can run.
						mAudioRecord.release();
						isRecording = false;
						if(null != callbackNotifier)
							callbackNotifier.RecordStatusNotify(false, "Init recorder failed!");
						mAudioRecord = null;
						recordThread = null;
						return;						
					}
					
	                //创建缓冲器，来存储录取的音频数据 
					byte[] audiodata = new byte[bufferSizeInBytes]; 

					mRecordTimer  = new Timer();
					mRecordTimerTask = new TimerTask() {
						@Override
						public void run() {
							stopRecord("max");
						}																						
					};
					// With the default nRecTimeOut of 30 the task fires after 30000 ms and calls
					// stopRecord("max") on the timer's thread, and the loop below then exits.
					mRecordTimer.schedule(mRecordTimerTask, nRecTimeOut * 1000);
					
					// tmBegin is taken after this pause, so the 200 ms wait is not counted in the
					// duration.
					Thread.sleep(200);
					// start recording
					long tmBegin = System.currentTimeMillis();
					// The first 1200 bytes (75 ms) go into the buffer and are overwritten by the
					// loop without being encoded.
					mAudioRecord.startRecording();

					//dummy read
					mAudioRecord.read(audiodata, 0, 1200);
					
					// 读取音频数据并编码
					while(isRecording) { 
						// Reads up to a full buffer and encodes only the bufferReadResult bytes it
						// got; a negative result stops with reason "error" and leaves the loop,
						// and the report below still goes out with that reason in msg.
						int bufferReadResult = mAudioRecord.read(audiodata, 0, bufferSizeInBytes);
						if(bufferReadResult < 0) {
							stopRecord("error");
							break;
						}
						
						JoyVoiceProcessor.Encode(bufferReadResult, audiodata);
					}
					
					boolean bSuc = true;
					mAudioRecord.stop();
					// Whole seconds, rounded down: 900 ms gives 0, which is raised to 1 and
					// reported as failure "tooshort"; 2500 ms gives 2 and a success report such as
					// {'name':'v1', 'dur':'2', 'msg':'max'}, with single quotes in the name
					// backslash-escaped.
					int tmCost = (int)((System.currentTimeMillis() - tmBegin) / 1000);
					if(tmCost < 1) {
						tmCost = 1;
						bSuc = false;
						strRecReason = "tooshort";
					} else {
						strRecReason = "{'name':'" + curRecordFileName.replace("'", "\\'") + "', 'dur':'" + tmCost + "', 'msg':'" + strRecReason + "'}";
					}
					if(tmCost > nRecTimeOut) tmCost = nRecTimeOut;
					mAudioRecord.release();
					mAudioRecord = null;
					// Shared fields are cleared before the callback runs, so a startRecord made
					// from inside the callback is not refused.
					recordThread = null;
					isRecording = false;
					
					if(null != callbackNotifier){
						callbackNotifier.RecordStatusNotify(bSuc, strRecReason);
					}
					
					mAudioRecord = null;
					recordThread = null;
				} catch(Throwable t) {
					Log.e("AudioRecord", "Record Error");
					strRecReason = "Record error";
					
					// Any throwable from setup or the loop lands here: the timer is cancelled, the
					// recorder is stopped only if it initialized and then released, and false is
					// reported with "Record error".
					if(mRecordTimerTask != null) {
						mRecordTimerTask.cancel();
						mRecordTimerTask = null;
					}
					if(mRecordTimer != null) {
						mRecordTimer.cancel();
						mRecordTimer = null;
					}
					
					if(mAudioRecord != null) {
						if(mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
							mAudioRecord.stop();
						mAudioRecord.release();
					}
					mAudioRecord = null;
					recordThread = null;
					isRecording = false;
		            if(null != callbackNotifier)
		            	callbackNotifier.RecordStatusNotify(false, strRecReason);	
				}
			}
		});
		
		recordThread.start();
	}

	/**
	 * Runs on any thread, including the timer's; it sets the reason, clears the flag and cancels
	 * the timer, leaving the recorder for the worker to stop. A call with no recording running
	 * still overwrites strRecReason.
	 */
	public static void stopRecord(String reason) 
	{
		strRecReason = reason;
		isRecording = false;
		if(mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		if(mRecordTimerTask != null) {
			mRecordTimerTask.cancel();
			mRecordTimerTask = null;
		}		
	}
	
	public static boolean initPlay(String strFullPath) 
	{
		// Prepares the JoyVoiceProcessor decoder on the given file; the startPlay loop pulls its
		// audio from it.
		return JoyVoiceProcessor.InitDecode(20, strFullPath);
	}

	public static void startPlay() 
	{
		// Ignored while a play worker exists; no callback is made.
		if(null == playThread) {
			playThread = new Thread(new Runnable() {
				@Override
				public void run() {
					
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					int preVol = -1;
					
					try {
						boolean startPlay = false; 
						isPlaying = true;
						
						// 计算播放buffer大小
						int minBufSize = AudioTrack.getMinBufferSize(mSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, mAudioFormat);
						// Rounds twice the minimum buffer up past the next multiple of 800 bytes
						// (50 ms): minBufSize 640 gives 1280/800+1 = 2, so 1600, and an exact
						// multiple such as 400 also gives 1600, a full step more.
						int bestPlaySize = minBufSize*2 / 800 + 1;
						bestPlaySize *= 800;
						
						// 播放PCM
						audioTrack = new AudioTrack(mStreamType,
								mSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
								mAudioFormat, minBufSize, mMode);						
						audioTrack.setStereoVolume(1.0f, 1.0f);
						
						// raise volume to 90% of max while playing
						preVol = auMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
						// Sets the music stream to 90% of its maximum, truncated, so a maximum of
						// 15 gives 13; preVol is read first so it can be restored after the loop
						// or in the catch.
						auMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 
								(int)(auMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.9), AudioManager.FLAG_PLAY_SOUND);
						// Reason for a natural end; stopPlay replaces it with "stop".
						strPlayReason = "end";
						
						while(isPlaying) {
							// Each pass asks the decoder for bestPlaySize bytes; the loop ends on
							// null or empty output, a write returning ERROR_INVALID_OPERATION, a
							// chunk of 1 byte or less, or isPlaying cleared by stopPlay.
							byte[] audiodata = JoyVoiceProcessor.Decode(bestPlaySize);

							if(audiodata != null && audiodata.length > 0) {
								int r = audioTrack.write(audiodata, 0, audiodata.length);
								
								// the audioTrack is not playing until write data to it 
								if(!startPlay){
									// play() is issued once, after the first write, so the track
									// already holds data when it starts.
									audioTrack.play();
									startPlay = true;
								}
								
								if(AudioTrack.ERROR_INVALID_OPERATION == r) {
									break;
								}
								if(1 >= audiodata.length) break;								
							} else {
								break;
							}
						}
						
						// reset volume
						auMgr.setStreamVolume(AudioManager.STREAM_MUSIC, preVol, AudioManager.FLAG_PLAY_SOUND);

						// release AudioTrack
						try {
							// Waits 500 ms before stopping and releasing the track, then reports
							// true with strPlayReason.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
						playThread = null;
			            if(null != callbackNotifier)
			            	callbackNotifier.PlayStatusNotify(true, strPlayReason);						
					}catch(Throwable t) {
						// preVol is still -1 if the failure came before the volume was read, so
						// the volume is restored only when it was read.
						if(preVol >= 0)
							auMgr.setStreamVolume(AudioManager.STREAM_MUSIC, preVol, AudioManager.FLAG_PLAY_SOUND);
						if(audioTrack != null) {
							if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
								audioTrack.stop();
							audioTrack.release();
						}
						audioTrack = null;
						playThread = null;
			            if(null != callbackNotifier)
			            	callbackNotifier.PlayStatusNotify(false, "error");						
					}
				}
			});
			playThread.start();
		}
	}

	/**
	 * Clears the flag, and the worker stops after its current write and still reports success with
	 * "stop".
	 */
	public static void stopPlay() 
	{
		strPlayReason = "stop";
		isPlaying = false;
	}

	public static boolean uploadVoiceFile(String strPath, String strJson, 
			String strAccount0, String strPlayerServer0, String strCharacterName0, int nPlayerLevel0)
	{
		// Any null or empty argument returns false before any shared field changes.
		if(null == strPath || null == strJson || null == strAccount0 || null == strPlayerServer0 || null == strCharacterName0
				|| 0 == strPath.length() || 0 == strJson.length() || 0 == strAccount0.length()
				|| 0 == strPlayerServer0.length() || 0 == strCharacterName0.length())
		{
			return false;
		}

		// 保存当前角色信息
		strAccount = strAccount0;
		// Role info is kept in public static fields, and each upload or download overwrites it.
		strPlayerServer = strPlayerServer0;
		strCharacterName = strCharacterName0;
		nPlayerLevel = nPlayerLevel0;

		String strReqId, strHost, strBucket, strKey, strType, strFileName;
		int dur = 0;
		try {
			// strJson must carry reqid, host, bucket, key, type, dur and filename; a missing key
			// returns false and nothing is uploaded.
			JSONObject json = new JSONObject(strJson);
			strReqId = json.getString("reqid");
			strHost = json.getString("host");
			strBucket = json.getString("bucket");
			strKey = json.getString("key");
			strType = json.getString("type");
			dur = json.getInt("dur");
			strFileName = json.getString("filename");
		}catch(JSONException e) {
			e.printStackTrace();
			return false;
		}
	
		// True means the request was handed to OSSHelper, not that it finished; the outcome is not
		// part of the return value.
		OSSHelper.uploadToOSS(strHost, strBucket, strPath, strKey, strType, strReqId, dur, strFileName);

		return true;
	}
	
	public static boolean downloadVoiceFile(String strPath, String strJson, String strFile, 
			String strAccount0, String strPlayerServer0, String strCharacterName0, int nPlayerLevel0)
	{
		if(null == strPath || null == strJson || null == strFile || null == strAccount0 || null == strPlayerServer0 || null == strCharacterName0
				|| 0 == strPath.length() || 0 == strJson.length() || 0 == strFile.length() || 0 == strAccount0.length()
				|| 0 == strPlayerServer0.length() || 0 == strCharacterName0.length())
		{
			return false;
		}		

		strAccount = strAccount0;
		strPlayerServer = strPlayerServer0;
		strCharacterName = strCharacterName0;
		nPlayerLevel = nPlayerLevel0;

		// The remote name is appended to the base from init without a separator, so base "voice/"
		// and file "abc" give "voice/abc".
		final String url = strDownloadUrl + strFile;
		// strJson and strPath go to httpDownload in that order, and true is returned as soon as
		// the request is passed on.
		HttpProcessor.getInstance().httpDownload(url, strJson, strPath);
		OSSHelper.debugLog("downloadVoiceFile(): url=" + url + ", path=" + strPath);

		return true;
	}
	
	/**
	 * Fetched by init; startPlay uses it to change and restore the music volume, so init must run
	 * first.
	 */
	public static AudioManager auMgr = null;
}
