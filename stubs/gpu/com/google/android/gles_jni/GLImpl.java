/*
 * GPU stand-in for tests, ahead of android-all's class, whose loading needs the device's native
 * library: EGL's constant contexts create one, and nothing calls it.
 */
package com.google.android.gles_jni;

public class GLImpl {
}
