package com.tellatia.skill.slots;

/**
 * Lets the game ask the Android side for things only it can do, such as "showBanner" and "showAd".
 */
public interface IActivityRequestHandler {
	public void sendMsg(String msg);
}
