/*
 * Posted messages carry ordinals 0 to 4 in declaration order, so inserting a constant renumbers
 * every later one.
 */
package joy.audio;

/**
 * The ordinal of JoyAudioNativeInterface is the message that JoyAudioLibJNIWrapper posts.
 */
public interface JoyAudioConfig {
	public enum JoyAudioNativeInterface {
		kJoyAudioNativeInit,
		kJoyAudioNativeStartRecord,
		kJoyAudioNativeStopRecord,
		kJoyAudioNativeStartPlay,
		kJoyAudioNativeStopPlay
	}
}
