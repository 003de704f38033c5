package com.tellatia.skill.slots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The player's score and bet, kept in preferences between runs. A first run starts with 1000.
 */
public class Save {

	public long score;
	public int bet;

	public static void saveGame(Save save) {
		Preferences prefs = Gdx.app.getPreferences("save");
		prefs.putLong("score", save.score);
		prefs.putInteger("bet", save.bet);
		prefs.flush();
	}

	public static Save loadGame() {
		Preferences prefs = Gdx.app.getPreferences("save");
		Save save = new Save();
		save.score = prefs.getLong("score", 1000);
		save.bet = prefs.getInteger("bet", 1);
		return save;
	}
}
