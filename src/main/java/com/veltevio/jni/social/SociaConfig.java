package com.veltevio.jni.social;

/**
 * Shared constants of the social features; none are used by this build.
 */
public interface SociaConfig {
}
