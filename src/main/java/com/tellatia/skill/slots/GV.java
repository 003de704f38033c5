package com.tellatia.skill.slots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Globals shared by the screens and the Android side.
 */
public class GV {

	public static float w, h;
	// Scale of the 1920 x 1080 design on this screen.
	public static float aspRatL = 1;
	// Height of the banner across the top; doUpdateAdH asks the screen to lay itself out again.
	public static float adH;
	public static volatile boolean doUpdateAdH;
	public static boolean exit;
	public static boolean firstMM;
	public static long adTime;
	public static Save save;

	/**
	 * Fits the design to the screen below the banner, sets the camera y-down in screen pixels, so
	 * that touch coordinates match drawn ones, and scales the texture and animation sizes.
	 */
	public static void resize(OrthographicCamera camera, SpriteBatch batch) {
		w = Gdx.graphics.getWidth();
		h = Gdx.graphics.getHeight();
		aspRatL = Math.min(w / 1920f, (h - adH) / 1080f);
		camera.setToOrtho(true, w, h);
		batch.setProjectionMatrix(camera.combined);
		for (int i = 0; i < TH.texts.length; i++) {
			if (TH.texts[i] != null) {
				TH.textsW[i] = TH.texts[i].getRegionWidth() * aspRatL;
				TH.textsH[i] = TH.texts[i].getRegionHeight() * aspRatL;
			}
		}
		for (int i = 0; i < TH.anims.length; i++) {
			TH.animW[i] = TH.anims[i].getKeyFrame(0).getRegionWidth() * aspRatL;
			TH.animH[i] = TH.anims[i].getKeyFrame(0).getRegionHeight() * aspRatL;
		}
	}

	/**
	 * The cross-promotion campaign that LoadURL picks and publishes.
	 */
	public static class CrossPromote {
		public static boolean loaded1;
		public static int row;
		public static String text1;
		public static int type1, moving1, txt_speed1, prior1, flash1, resetCampaign;
		public static String apppackage1;
		public static String referringString;
		public static boolean image_loaded;
		public static Texture image;
		public static boolean showAd;
		public static boolean doneLoadingMoreApps;
	}
}
