/*
 * Starts the launcher with empty preferences and checks the first-run state: GameScreen current,
 * assets loaded, score 1000, bet 1, banner visible; then loads the promotion and prints a summary
 * line.
 */
package tellatia;

import static org.junit.Assert.*;

import com.tellatia.skill.slots.GV;
import com.tellatia.skill.slots.GameScreen;
import com.tellatia.skill.slots.TH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** The start: prints what the screen shows once the launcher is up. */
	@Test
	public void startShowsTheGameWithBanner() throws Exception {
		Host host = new Host();
		assertTrue(host.screen() instanceof GameScreen);
		assertTrue(TH.texts[21] != null && TH.loopingMusic[1] != null && TH.bf != null);
		assertEquals(1000, GV.save.score);
		assertEquals(1, host.i("bet"));
		// The banner starts hidden, so being shown means the game has asked for it.
		assertTrue(host.launcher.adView.isShown());
		// Runs the queued LoadURL, so text1 holds the chosen campaign when printed.
		PromoTest.load(host);
		System.out.println("score " + GV.save.score + ", bet " + host.i("bet") + ", reels " + host.i("slot1") + " "
				+ host.i("slot2") + " " + host.i("slot3") + " " + host.i("slot4") + ", banner "
				+ (host.launcher.adView.isShown() ? "shown" : "hidden") + ", promotion: " + GV.CrossPromote.text1);
	}
}
