/*
 * Shared base for the game's screens: the constructor gives each screen its own camera and sprite
 * batch, render clears to opaque black, and both show and resize pass the pair to GV.resize.
 */
package com.tellatia.skill.slots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * What every screen shares: the game, a sprite batch and a camera that GV.resize fits to the
 * screen.
 */
public abstract class BaseScreen implements Screen {

	protected MainGameClass game;
	protected SpriteBatch batch;
	protected OrthographicCamera camera;

	/**
	 * Each screen creates its own batch here and frees it in dispose.
	 */
	public BaseScreen(MainGameClass game) {
		this.game = game;
		camera = new OrthographicCamera();
		batch = new SpriteBatch();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void resize(int width, int height) {
		GV.resize(camera, batch);
	}

	@Override
	public void show() {
		GV.resize(camera, batch);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Only the batch needs freeing; the camera holds no native resources.
		batch.dispose();
	}
}
