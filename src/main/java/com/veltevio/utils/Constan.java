/*
 * Names the shared preference file and the key that records the downloaded update file's path.
 */
package com.veltevio.utils;

public interface Constan {

    public static final String KEY_SHARED_PREFERENCE_NAME = "MOSHEN_GAME";
    public static final String KEY_SHARED_PREFERENCE_UPDATED_APK_NAME = "UPDATED_APK_NAME";

}
