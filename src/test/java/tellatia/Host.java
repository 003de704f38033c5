package tellatia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.tellatia.skill.slots.TH;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.Gpu;
import standin.PromoServer;

/**
 * Plays Android's part under Robolectric: starts the launcher with the promotion server stand-in
 * serving, and runs the GL thread's callbacks (surface created and changed, then frames).
 */
class Host {

	static final GL10 GL = Gpu.proxy(GL10.class);
	static boolean serving;

	final ActivityController<AndroidLauncher> controller;
	final AndroidLauncher launcher;
	final AndroidGraphics graphics;
	final View view;
	final PausedExecutorService background = new PausedExecutorService();

	Host() throws Exception {
		if (!serving) {
			PromoServer.start(new File("stubs/promo/site"));
			serving = true;
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowPausedAsyncTask.overrideExecutor(background);
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		graphics = (AndroidGraphics) launcher.getGraphics();
		view = graphics.getView();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, 1920, 1080);
		frame();
	}

	/** One frame of the GL thread, then the UI thread's pending work. */
	void frame() {
		graphics.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Frames at about 60 a second for the given time. */
	void play(float seconds) throws InterruptedException {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			Thread.sleep(16);
			frame();
		}
	}

	void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	void key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	Object screen() {
		return ((Game) launcher.getApplicationListener()).getScreen();
	}

	/** Taps the middle of a control where the screen draws it: through the camera to pixels, y down. */
	void tapDrawn(String x, String y, int texture) throws Exception {
		Vector3 p = ((Camera) get("camera")).project(new Vector3(f(x) + TH.textsW[texture] / 2, f(y) + TH.textsH[texture] / 2, 0));
		tap(p.x, graphics.getHeight() - p.y);
	}

	/** Reads a field of the game screen or its base. */
	Object get(String name) throws Exception {
		Class<?> type = screen().getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(screen());
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}

	float f(String name) throws Exception {
		return (Float) get(name);
	}

	int i(String name) throws Exception {
		return (Integer) get(name);
	}

	boolean b(String name) throws Exception {
		return (Boolean) get(name);
	}
}
