// Stand-in for com.google.ads.AdView of the old standalone AdMob SDK, which no registry serves.
// A plain empty view: it loads and shows no ad and makes no network request.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
