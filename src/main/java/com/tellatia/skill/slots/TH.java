package com.tellatia.skill.slots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Textures, their sizes on screen, animations, music and the font. texts[i] is loaded from
 * texts/i.png where that file exists; fruits are the indices of the eight reel symbols. GV.resize
 * sets the sizes.
 */
public class TH {

	public static TextureRegion[] texts;
	public static float[] textsW, textsH;
	public static final int[] fruits = { 36, 37, 38, 39, 40, 41, 42, 43 };
	public static Animation<TextureRegion>[] anims;
	public static float[] animW, animH;
	public static Music[] loopingMusic;
	public static BitmapFont bf;

	@SuppressWarnings("unchecked")
	public static void load() {
		texts = new TextureRegion[44];
		textsW = new float[texts.length];
		textsH = new float[texts.length];
		for (int i = 0; i < texts.length; i++) {
			FileHandle file = Gdx.files.internal("texts/" + i + ".png");
			if (file.exists()) {
				texts[i] = region(file);
			}
		}
		// 0 flash, 1 coin, 2 spark: each a single frame shown for its duration.
		anims = new Animation[] {
				new Animation<TextureRegion>(0.3f, region(Gdx.files.internal("flash.png"))),
				new Animation<TextureRegion>(1f, region(Gdx.files.internal("coin.png"))),
				new Animation<TextureRegion>(0.5f, region(Gdx.files.internal("spark.png"))) };
		animW = new float[anims.length];
		animH = new float[anims.length];
		loopingMusic = new Music[] { Gdx.audio.newMusic(Gdx.files.internal("spin.wav")),
				Gdx.audio.newMusic(Gdx.files.internal("coins.wav")) };
		bf = new BitmapFont(true);
	}

	// The camera is y-down, so every image is flipped to stand upright.
	private static TextureRegion region(FileHandle file) {
		TextureRegion region = new TextureRegion(new Texture(file));
		region.flip(false, true);
		return region;
	}
}
