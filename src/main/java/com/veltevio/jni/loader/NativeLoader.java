/*
 * System.loadLibrary maps "game" to libgame.so and throws UnsatisfiedLinkError when the library
 * cannot be found.
 */
package com.veltevio.jni.loader;

/**
 * Loads the game's native half, which the JNI entry points of this package tree call into.
 */
public class NativeLoader {
    public static void loadNative() {
        System.loadLibrary("game");
    }
}
