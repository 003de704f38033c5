/*
 * Drives LoadURL against PromoServer, which serves a site folder at the address it puts in
 * promo.url. Host leaves the task queued on its paused executor, so load runs it by hand;
 * loadAgain repeats what a launcher start does. Rows are skipped by marking their packages
 * installed, and site builds an edited copy of the shipped site for serve to switch to. Results
 * are read from GV.CrossPromote and the eGraffitiDetails preferences.
 */
package tellatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tellatia.skill.slots.GV;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import standin.PromoServer;

/** The cross-promotion campaign, loaded by LoadURL from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

	static final File SITE = new File("stubs/promo/site");
	/**
	 * Path of the campaign page under SITE; the server maps a request path onto it.
	 */
	static final String PAGE = "apps/SkillSlots/index.html";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the queued LoadURL, its onPostExecute, and the frame that uploads the image. */
	static void load(Host h) {
		h.background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		h.frame();
	}

	/** LoadURL once more, as the launcher runs it at each start. */
	static void loadAgain(Host h) {
		LoadURL loadURL = new LoadURL();
		// mContext is set before execute, as the launcher does.
		loadURL.mContext = h.launcher;
		loadURL.execute();
		load(h);
	}

	static void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static void serve(File root) throws Exception {
		// Stopped first, since start binds again to the port the last start kept.
		PromoServer.stop();
		PromoServer.start(root);
	}

	/** A copy of the site with the page edited and the named images left out. */
	File site(String from, String to, String... without) throws Exception {
		File root = tmp.newFolder();
		for (File f : new File(SITE, "apps/SkillSlots/images").listFiles()) {
			if (!Arrays.asList(without).contains(f.getName())) {
				File copy = new File(root, "apps/SkillSlots/images/" + f.getName());
				copy.getParentFile().mkdirs();
				Files.copy(f.toPath(), copy.toPath());
			}
		}
		// replace changes every occurrence of from in the shipped page.
		Files.writeString(new File(root, PAGE).toPath(), Files.readString(new File(SITE, PAGE).toPath()).replace(from, to));
		return root;
	}

	@After
	public void serveTheShippedSite() throws Exception {
		// The server is static and outlives each test, so later tests get the shipped site back.
		serve(SITE);
	}

	@Test
	public void launcherLoadsTheCampaignOfRowOneAndUploadsItsImage() throws Exception {
		Host h = new Host();
		load(h);
		assertEquals(0, GV.CrossPromote.row);
		assertEquals("Play Word Tiles", GV.CrossPromote.text1);
		assertEquals(3, GV.CrossPromote.type1);
		assertEquals(1, GV.CrossPromote.moving1);
		assertEquals(5, GV.CrossPromote.txt_speed1);
		assertEquals("com.example.wordtiles", GV.CrossPromote.apppackage1);
		assertEquals("&referrer=utm_source%3DSkill Slots%26utm_medium%3DApp%26utm_term%3DPlay%252BWord%252BTiles"
				+ "%26utm_content%3Dtext%252Bgraphic%252Bmoving%253Dleft%252BcolorScheme%253D", GV.CrossPromote.referringString);
		assertEquals(64, GV.CrossPromote.image.getWidth());
		assertTrue(GV.CrossPromote.showAd && GV.CrossPromote.doneLoadingMoreApps);
		SharedPreferences prefs = h.launcher.getSharedPreferences("eGraffitiDetails", 0);
		// The chosen package is stored with timesshown still 0.
		assertEquals("com.example.wordtiles", prefs.getString("apppackage", null));
		assertEquals(0, prefs.getInt("timesshown", -1));
	}

	@Test
	public void installedPackagesAreSkippedAndPriorityFiveAlwaysShows() throws Exception {
		install("com.example.wordtiles");
		Host h = new Host();
		load(h);
		// With row 0's package installed, row 1 is chosen with its own 48-wide image.
		assertEquals(1, GV.CrossPromote.row);
		assertEquals("Solve Chess Puzzles", GV.CrossPromote.text1);
		assertEquals(48, GV.CrossPromote.image.getWidth());

		install("com.example.chesspuzzles");
		install("com.example.moreapps");
		loadAgain(h);
		// com.example.moreapps is installed too, yet row 2 shows, as priority 5 outweighs the
		// installed check.
		assertEquals(2, GV.CrossPromote.row);
		assertEquals("More Cool Apps", GV.CrossPromote.text1);
		assertEquals(80, GV.CrossPromote.image.getWidth());

		// Every 5 cell becomes 4, so row 2 is skipped and row 3's generic text shows with no ad.
		serve(site("<td>5</td>", "<td>4</td>"));
		loadAgain(h);
		assertEquals(3, GV.CrossPromote.row);
		assertEquals("Other Cool Apps!", GV.CrossPromote.text1);
		assertFalse(GV.CrossPromote.showAd);
	}

	@Test
	public void showsAlternateAndStopAfterFourCountedUnlessTheRowSaysReset() throws Exception {
		Host h = new Host();
		load(h);
		List<Boolean> shown = new ArrayList<>();
		shown.add(GV.CrossPromote.showAd);
		for (int run = 0; run < 9; run++) {
			loadAgain(h);
			shown.add(GV.CrossPromote.showAd);
		}
		// Ten loads alternate, and shows 1, 3, 5 and 7 bring timesshown to 4, after which none
		// show.
		assertEquals(Arrays.asList(true, false, true, false, true, false, true, false, false, false), shown);
		SharedPreferences prefs = h.launcher.getSharedPreferences("eGraffitiDetails", 0);
		assertEquals(4, prefs.getInt("timesshown", -1));

		// That row's last cell turns from 0 to 1, so each load shows and timesshown is reset to 0.
		serve(site("<td>5</td><td>0</td></tr>\n<tr id = \"2\">", "<td>5</td><td>1</td></tr>\n<tr id = \"2\">"));
		for (int run = 0; run < 2; run++) {
			loadAgain(h);
			assertTrue(GV.CrossPromote.showAd);
			assertEquals(0, prefs.getInt("timesshown", -1));
		}
	}

	@Test
	public void withoutServerOrRowOneTheGenericTextShowsAndAMissingImageFallsBack() throws Exception {
		Host h = new Host();
		PromoServer.stop();
		load(h);
		// With the server stopped, row 3's generic text is used, with no ad and no image.
		assertEquals(3, GV.CrossPromote.row);
		assertEquals("Other Cool Apps!", GV.CrossPromote.text1);
		assertFalse(GV.CrossPromote.showAd || GV.CrossPromote.image_loaded);
		PromoServer.start(SITE);

		// Relabelling the row with id 1 as id 4 leaves none to pick, so the generic text shows
		// with the 80-wide image.
		serve(site("<tr id = \"1\">", "<tr id = \"4\">"));
		// Nulled so the width check proves this load set the image.
		GV.CrossPromote.image = null;
		loadAgain(h);
		assertEquals(3, GV.CrossPromote.row);
		assertEquals("Other Cool Apps!", GV.CrossPromote.text1);
		assertFalse(GV.CrossPromote.showAd);
		assertEquals(80, GV.CrossPromote.image.getWidth());

		// With image1.png missing, row 0 is still chosen but its image falls back to the 80-wide
		// one.
		serve(site("", "", "image1.png"));
		loadAgain(h);
		assertEquals(0, GV.CrossPromote.row);
		assertEquals(80, GV.CrossPromote.image.getWidth());

		File root = site("", "");
		// A body that decodes to nothing must fall back the same way.
		Files.writeString(new File(root, "apps/SkillSlots/images/image1.png").toPath(), "not an image");
		serve(root);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android, such a body decodes to null
		GV.CrossPromote.image = null;
		loadAgain(h);
		assertEquals(80, GV.CrossPromote.image.getWidth());
	}
}
