/*
 * Plays whole rounds through Host: taps land where the screen draws each control, frames move the
 * game on, and GameScreen's private fields are read by reflection. Payouts are checked on GV.save
 * and ads through the latest shown Dialog. Tests that need a set score or bet write the save
 * preferences before creating Host, since MainGameClass.create reads them at start.
 */
package tellatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tellatia.skill.slots.GV;
import com.tellatia.skill.slots.TH;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The slot machine, played through the launcher as a player plays it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	static void spin(Host h) throws Exception {
		// The texture index only sizes the control so the tap lands on its centre.
		h.tapDrawn("btnSpinX", "btnSpinY", 21);
	}

	static void stop(Host h) throws Exception {
		h.tapDrawn("btnStopX", "btnStopY", 22);
	}

	/** Taps Stop as each reel in turn shows the given index, then waits for the reels to rest. */
	static void stopAt(Host h, int... slots) throws Exception {
		// slots needs one index per reel, in reel order; each reel is polled every 5 ms plus a
		// frame, with no time limit, until it shows its index.
		for (int r = 0; r < 4; r++) {
			while (h.i("slot" + (r + 1)) != slots[r]) {
				Thread.sleep(5);
				h.frame();
			}
			stop(h);
		}
		// Waiting for spinning to end lets the payout land before the caller reads the score.
		while (h.b("spinning")) {
			h.frame();
		}
	}

	/**
	 * Inverts that offset: a bonusTarget of 7 gives (7 + 1) % 8 = 0, wrapping past the last
	 * symbol.
	 */
	static int bonusSlot(Host h) throws Exception {
		// The landed symbol is A, one index before the reel's own.
		return (h.i("bonusTarget") + 1) % 8;
	}

	@Test
	public void spinRunsTheReelsBackThenForwardWithTheSoundLooping() throws Exception {
		Host h = new Host();
		spin(h);
		assertTrue(h.b("spinning"));
		assertTrue(TH.loopingMusic[0].isPlaying() && TH.loopingMusic[0].isLooping());
		// The tap's own frame moves the reel back; later frames may already run it forward.
		assertTrue(h.f("slot1YOff") < 0);
		while (h.b("slot1Rev")) {
			h.frame();
		}
		float back = h.f("slot1YOff");
		h.play(0.05f);
		assertTrue(h.f("slot1YOff") > back);
		// A second tap mid-spin must weaken spinPower rather than start a new spin.
		float power = h.f("spinPower");
		spin(h);
		assertTrue(h.f("spinPower") < power);
	}

	@Test
	public void stopTapsStopTheReelsInOrderAndTheSoundWithTheLast() throws Exception {
		Host h = new Host();
		spin(h);
		h.play(0.5f);
		// expected gains one true per tap, so after tap r only reels 1 to r + 1 count as stopped.
		boolean[] expected = new boolean[4];
		for (int r = 0; r < 4; r++) {
			stop(h);
			h.play(0.5f);
			expected[r] = true;
			for (int s = 0; s < 4; s++) {
				assertEquals(expected[s], h.b("stopped" + (s + 1)));
			}
		}
		assertFalse(h.b("spinning"));
		assertFalse(TH.loopingMusic[0].isPlaying());
	}

	@Test
	public void reelsLeftAloneStopAsThePowerFalls() throws Exception {
		Host h = new Host();
		spin(h);
		h.play(20);
		assertTrue(h.b("spinning"));
		while (h.b("spinning")) {
			h.play(0.1f);
		}
		assertFalse(TH.loopingMusic[0].isPlaying());
	}

	@Test
	public void lossTakesTheBetNeverBelowOneAndAfterThreeMinutesShowsAnAd() throws Exception {
		// Seeded with score 5 and bet 2, so the losing stop 0, 1, 2, 3 leaves 5 - 2 = 3.
		RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).edit().putLong("score", 5).putInt("bet", 2).commit();
		Host h = new Host();
		spin(h);
		stopAt(h, 0, 1, 2, 3);
		assertEquals(3, GV.save.score);
		assertNull(ShadowDialog.getLatestDialog());

		h.tapDrawn("plusX", "plusY", 16);
		// Moving adTime back by 181000 ms puts the last ad over three minutes ago, so this loss
		// opens the full-screen ad.
		GV.adTime -= 181000;
		spin(h);
		stopAt(h, 0, 1, 2, 3);
		// Bet 3 against score 3 would leave 0, yet score and bet are both expected to be 1.
		assertEquals(1, GV.save.score);
		assertEquals(1, h.i("bet"));
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad != null && ad.isShowing());
	}

	@Test
	public void fourEqualReelsPayTwentyTimesTheBetWithFlashSparksCoinsAndDigits() throws Exception {
		Host h = new Host();
		h.tapDrawn("plusX", "plusY", 16);
		spin(h);
		// One past the bonus index, so four equal symbols pay the plain win: 1000 + 20 x 2 = 1040.
		int s = (bonusSlot(h) + 1) % 8;
		stopAt(h, s, s, s, s);
		assertEquals(1040, GV.save.score);
		assertTrue(TH.loopingMusic[1].isPlaying());
		List<Integer> flashed = new ArrayList<>();
		while (!h.b("showWin")) {
			if (h.b("flashAnim") && !flashed.contains(h.i("flashAnimSlot"))) {
				flashed.add(h.i("flashAnimSlot"));
			}
			h.frame();
		}
		assertEquals(Arrays.asList(0, 1, 2, 3), flashed);
		assertTrue(h.i("numSparks") > 0 && h.i("numCoins") > 0);
		int[] digits = (int[]) h.get("digits");
		// The digits hold the 40 won, not the score: 4 at index 8 and 0 at index 9.
		assertEquals(8, h.i("largestDig"));
		assertEquals(4, digits[8]);
		assertEquals(0, digits[9]);
		// A spin tap while the win shows only closes it.
		spin(h);
		assertFalse(h.b("showWin"));
		assertFalse(h.b("spinning"));
	}

	@Test
	public void bonusSymbolPaysHundredTimesTheBetThenShowsTheBannerUntilTapOrFiveSeconds() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).edit().putLong("score", 5000000000L).putInt("bet", 30000000).commit();
		Host h = new Host();
		spin(h);
		int s = bonusSlot(h);
		stopAt(h, s, s, s, s);
		// 5000000000 + 100 x 30000000 = 8000000000, beyond int range, so the score must stay a
		// long.
		assertEquals(8000000000L, GV.save.score);
		while (!h.b("showWin")) {
			h.frame();
		}
		// The first tap after the win opens the bonus banner and the second closes it; the second
		// round waits 5.1 s instead.
		h.tap(10, 10);
		h.frame();
		assertTrue(h.b("showBonus"));
		h.tap(10, 10);
		assertFalse(h.b("showBonus"));

		spin(h);
		s = bonusSlot(h);
		stopAt(h, s, s, s, s);
		while (!h.b("showWin")) {
			h.frame();
		}
		h.tap(10, 10);
		h.frame();
		assertTrue(h.b("showBonus"));
		h.play(5.1f);
		assertFalse(h.b("showBonus"));
	}

	@Test
	public void betStepsByOneNeverBelowOneSpeedsUpWhenHeldAndOnlyWhileIdle() throws Exception {
		Host h = new Host();
		h.tapDrawn("plusX", "plusY", 16);
		assertEquals(2, h.i("bet"));
		h.tapDrawn("minusX", "minusY", 14);
		h.tapDrawn("minusX", "minusY", 14);
		assertEquals(1, h.i("bet"));

		h.touch(MotionEvent.ACTION_DOWN, h.f("plusX") + 5, h.f("plusY") + 5);
		// Holding plus past two seconds of downTime makes a single frame add 10.
		while (h.f("downTime") <= 2) {
			h.play(0.1f);
		}
		int before = h.i("bet");
		h.frame();
		assertEquals(10, h.i("bet") - before);
		h.touch(MotionEvent.ACTION_UP, 0, 0);
		h.frame();
		before = h.i("bet");
		h.play(0.1f);
		assertEquals(before, h.i("bet"));

		spin(h);
		h.tapDrawn("plusX", "plusY", 16);
		h.tapDrawn("minusX", "minusY", 14);
		assertEquals(before, h.i("bet"));
	}

	@Test
	public void backAndEscapeFinishTheActivity() throws Exception {
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE }) {
			Host h = new Host();
			h.key(key);
			// Finishing is posted to the UI thread, so its looper is run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(h.launcher.isFinishing());
		}
	}

	@Test
	public void pauseSavesScoreAndBetAndTheNextLaunchRestoresThem() throws Exception {
		Host h = new Host();
		// Bet 1 becomes 3, and the losing stop leaves 1000 - 3 = 997 to save.
		h.tapDrawn("plusX", "plusY", 16);
		h.tapDrawn("plusX", "plusY", 16);
		spin(h);
		stopAt(h, 0, 1, 2, 3);
		// The GL thread draws on and picks up the pause while the UI thread waits for it.
		AtomicBoolean paused = new AtomicBoolean();
		Thread gl = new Thread(() -> {
			while (!paused.get()) {
				h.graphics.onDrawFrame(Host.GL);
			}
		});
		gl.start();
		h.controller.pause();
		// paused is set only after pause returns, so the GL loop keeps drawing until then.
		paused.set(true);
		gl.join();
		// Cleared so the next Host must read score and bet back from preferences.
		GV.save = null;
		Host next = new Host();
		assertEquals(997, GV.save.score);
		assertEquals(3, next.i("bet"));
	}

	@Test
	public void resizeAndTheBannerHeightLayTheScreenOutAgain() throws Exception {
		Host h = new Host();
		assertTrue(GV.adH > 0);
		assertEquals(h.launcher.adView.getHeight(), GV.adH, 0);
		// At 1920 x 1080 the width factor is 1, so only the banner height shrinks the scale.
		assertEquals(Math.min(1f, (1080 - GV.adH) / 1080), GV.aspRatL, 1e-6);
		assertEquals(GV.adH + 30 * GV.aspRatL, h.f("machineY"), 1e-3);

		h.graphics.onSurfaceChanged(Host.GL, 1280, 720);
		h.frame();
		// With any positive adH, (720 - adH) / 1080 is below 1280 / 1920, so the height sets the
		// scale; the taps below check that the controls still line up.
		assertEquals(Math.min(1280 / 1920f, (720 - GV.adH) / 1080), GV.aspRatL, 1e-6);
		h.tapDrawn("plusX", "plusY", 16);
		h.tapDrawn("plusX", "plusY", 16);
		h.tapDrawn("minusX", "minusY", 14);
		assertEquals(2, h.i("bet"));
		spin(h);
		assertTrue(h.b("spinning"));
		h.play(0.2f);
		stop(h);
		h.play(0.6f);
		assertTrue(h.b("stopped1"));
	}
}
