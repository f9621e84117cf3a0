// Stand-in for the Google Mobile Ads SDK full-screen ad. There is never a real ad: loadAd only
// marks the ad as loaded, so isLoaded answers true after loadAd (false before), and show()
// displays nothing and changes nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;
	private boolean carregado = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		carregado = true;
	}

	public boolean isLoaded() {
		return carregado;
	}

	public void show() {
	}
}
