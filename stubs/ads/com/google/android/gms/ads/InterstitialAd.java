/*
 * Stand-in for Google Mobile Ads' full-screen ad, which no registry here serves: once loaded,
 * show() opens a plain full-screen dialog that Back closes, and it must be loaded again.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
		}
	}
}
