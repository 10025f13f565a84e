package com.veltevio.jni.analyze;

/**
 * Base of the analytics JNI wrappers.
 */
public class BaseJNIWrapper {
}
