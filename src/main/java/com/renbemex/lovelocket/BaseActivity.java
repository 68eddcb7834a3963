/*
 * Base activity that loads ads for subclasses. loadAd must be called after setContentView, because
 * it looks up R.id.adView. When Utils.isStoreVersion is true, it requests a banner and an
 * interstitial that shows as soon as it loads. Otherwise it hides the banner.
 */
package com.renbemex.lovelocket;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends FragmentActivity {
	AdRequest.Builder adRequestBuilder;
	InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void loadAd(){
		if ( Utils.isStoreVersion( this ) ) {
	        try{ 
	        	// The builder is created before the banner lookup, so the interstitial below can
	        	// still build a request even if the banner step throws and is swallowed.
	        	adRequestBuilder = new AdRequest.Builder();
	        	AdView adView = ( AdView )findViewById( R.id.adView );
	        	adView.loadAd( adRequestBuilder.build() );
	        }catch( Exception e ){}
			mInterstitialAd = new InterstitialAd( this );
			mInterstitialAd.setAdUnitId( getString( R.string.ad_unit_id ) );
			mInterstitialAd.loadAd( adRequestBuilder.build() );
			mInterstitialAd.setAdListener( new AdListener() {

				@Override
				public void onAdLoaded() {
					// The ad may finish loading after the user has left, so it is not shown on a
					// closing activity.
					if ( !isFinishing() )
						mInterstitialAd.show();
				}

				@Override
				public void onAdClosed() {
				}
			} );
		} else {
			findViewById( R.id.adView ).setVisibility( View.GONE );
		}
	}
}
