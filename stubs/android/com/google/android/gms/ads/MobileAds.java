// Stand-in for the Google Mobile Ads SDK class of the same name, compiled with the app because no
// registry serves that SDK here. initialize does nothing: there is no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
