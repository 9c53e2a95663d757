// Stand-in for com.google.ads.AdSize of the old standalone AdMob SDK, which no registry serves.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
