package com.tellatia.skill.slots;

import com.badlogic.gdx.Game;

/**
 * The libGDX game: loads the assets and the save, then shows the slot machine.
 */
public class MainGameClass extends Game {

	public IActivityRequestHandler myRequestHandler;

	public MainGameClass(IActivityRequestHandler handler) {
		myRequestHandler = handler;
	}

	@Override
	public void create() {
		TH.load();
		GV.save = Save.loadGame();
		setScreen(new GameScreen(this));
	}
}
