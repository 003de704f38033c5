package tellatia;

import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * Any exception is swallowed, leaving the layer type unchanged.
 */
public class ReflectClass 
{
	/** Switches the ad view to software rendering.
	 * @param mAd
	 */
	public static void setLayerType(AdView mAd) {


			try { 
				mAd.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 

			} catch (Exception e) {
			}
	}
	
}
