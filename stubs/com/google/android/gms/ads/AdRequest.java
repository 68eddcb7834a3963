package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest, which no package registry serves. It carries nothing:
 * the stand-in ad views load no ads.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
