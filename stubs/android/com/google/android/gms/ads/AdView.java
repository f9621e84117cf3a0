// Stand-in for the Google Mobile Ads SDK banner view. It can be used in layouts like the real one.
// It stays empty until loadAd, which makes it show a fixed placeholder instead of a banner: the
// text "Anúncio", centred on a solid light grey background, 50dp high. No ad is ever fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private static final int ALTURA_DP = 50;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		int altura = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ALTURA_DP,
				getResources().getDisplayMetrics());

		setHeight(altura);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		setTextColor(Color.DKGRAY);
		setText("Anúncio");
	}
}
