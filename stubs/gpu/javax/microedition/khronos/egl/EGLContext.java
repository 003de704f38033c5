/*
 * GPU stand-in for tests, ahead of android-all's class, whose EGL needs the device's native
 * library: getEGL() answers with the Gpu proxy.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

import standin.Gpu;

public abstract class EGLContext {

	public static EGL getEGL() {
		return Gpu.proxy(EGL10.class);
	}

	public abstract GL getGL();
}
