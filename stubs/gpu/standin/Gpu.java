/*
 * GPU stand-in for tests: Robolectric has no GPU. Proxies of the EGL and GL interfaces answer
 * "OpenGL ES 2.0" to string queries, one config to eglChooseConfig, and true, 0 or null to the rest.
 * Nothing is drawn.
 */
package standin;

import java.lang.reflect.Proxy;

public class Gpu {

	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			if (method.getName().equals("eglChooseConfig")) {
				((int[]) args[4])[0] = 1;
			}
			Class<?> r = method.getReturnType();
			return r == String.class ? "OpenGL ES 2.0" : r == boolean.class ? true : r == int.class ? 0 : null;
		});
	}
}
