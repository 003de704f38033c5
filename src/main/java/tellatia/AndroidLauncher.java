package tellatia;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tellatia.skill.slots.GV;
import com.tellatia.skill.slots.IActivityRequestHandler;
import com.tellatia.skill.slots.MainGameClass;

/**
 * The Activity Android starts: the game's view with a banner across its top, ads shown when the
 * game asks, and the cross-promotion loaded in the background.
 */
public class AndroidLauncher extends AndroidApplication implements IActivityRequestHandler {

	AdView adView;
	InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(initializeForView(new MainGameClass(this), new AndroidApplicationConfiguration()));

		adView = new AdView(this);
		adView.setVisibility(View.GONE);
		ReflectClass.setLayerType(adView);
		// Once the banner is laid out its height is known, and the game lays itself out below it.
		adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				GV.adH = bottom - top;
				GV.doUpdateAdH = true;
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, adParams);
		setContentView(layout);

		interstitial = new InterstitialAd(this);
		interstitial.loadAd(new AdRequest.Builder().build());

		LoadURL loadURL = new LoadURL();
		loadURL.mContext = this;
		loadURL.execute();
	}

	/**
	 * Called from the game's thread, so the views are changed on the UI thread.
	 */
	@Override
	public void sendMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (msg.equals("showBanner")) {
					adView.setVisibility(View.VISIBLE);
				} else if (msg.equals("showAd")) {
					interstitial.show();
					interstitial.loadAd(new AdRequest.Builder().build());
				}
			}
		});
	}
}
