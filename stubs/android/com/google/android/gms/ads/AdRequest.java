// Stand-in for the Google Mobile Ads SDK class of the same name. A request carries nothing; it
// only exists so that AdView and InterstitialAd can be asked to load.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
