/*
 * Shows pages of images from Constant.image, four per page, with a circle indicator under the
 * pager. Tapping an image opens DetailActivity with that image's index in the "pos" extra. The
 * pager adapter tags each ImageView with its index and uses the activity as the shared click
 * listener, and onClick reads the tag back. loadAd runs last because it needs the inflated layout.
 */
package com.renbemex.lovelocket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.app.util.Constant;
import com.viewpagerindicator.CirclePageIndicator;

public class MainActivity extends BaseActivity  implements View.OnClickListener{

	ViewPager mViewPager;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// This must come before setContentView, or the platform rejects the window feature.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		setContentView( R.layout.activity_main );
		
		mViewPager = ( ViewPager )findViewById( R.id.view_pager );
		mViewPager.setAdapter( new WalkthroughPagerAdapter() );
		CirclePageIndicator indicator = ( CirclePageIndicator )findViewById( R.id.indicator );
        indicator.setViewPager(mViewPager);
		loadAd();
	}
	
	// Each page shows four consecutive images from Constant.image
	class WalkthroughPagerAdapter extends PagerAdapter {

		/**
		 * Each page reads four images, so Constant.image needs at least four times Constant.count
		 * entries.
		 */
		@Override
		public int getCount(){ return Constant.count; }

		@Override
		public boolean isViewFromObject( View view, Object object ){ return view == object; }

		@Override
		public Object instantiateItem( View container, int position ) {
			Log.e( "walkthrough", "instantiateItem(" + position + ");" );
			
			LayoutInflater inflater = ( LayoutInflater )getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View imageViewContainer = inflater.inflate( R.layout.list_item_image, null );
			// This is the first image index on the page; for example, page 2 starts at 8 and holds
			// images 8 to 11.
			int pos = position * 4;
			ImageView imageView1 = ( ImageView )imageViewContainer.findViewById( R.id.image_view1 );
			// The tag is stored as an Integer, and onClick turns it back into an int through
			// toString and parseInt.
			imageView1.setTag( pos );
			imageView1.setImageResource(Constant.image[pos]);
			imageView1.setOnClickListener( MainActivity.this );
			
			pos = pos + 1;
			ImageView imageView2 = ( ImageView )imageViewContainer.findViewById( R.id.image_view2 );
			imageView2.setTag( pos );
			imageView2.setImageResource(Constant.image[pos]);
			imageView2.setOnClickListener( MainActivity.this );
			
			pos = pos + 1;
			ImageView imageView3 = ( ImageView )imageViewContainer.findViewById( R.id.image_view3 );
			imageView3.setTag( pos );
			imageView3.setImageResource(Constant.image[pos]);
			imageView3.setOnClickListener( MainActivity.this );
			
			pos = pos + 1;
			ImageView imageView4 = ( ImageView )imageViewContainer.findViewById( R.id.image_view4 );
			imageView4.setTag( pos );
			imageView4.setImageResource(Constant.image[pos]);
			imageView4.setOnClickListener( MainActivity.this );
			
			( ( ViewPager )container ).addView( imageViewContainer, 0 );
			
			// The inflated view itself is the page key: isViewFromObject compares it by identity,
			// and destroyItem removes it.
			return imageViewContainer;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object ) {
			container.removeView( ( View )object );
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_view1:
		case R.id.image_view2:
		case R.id.image_view3:
		case R.id.image_view4:
			// All four image views share this path; the tag gives the global index, so the third
			// image on page 1 yields 6.
			int pos = Integer.parseInt(v.getTag().toString());
			Intent i = new Intent( this, DetailActivity.class );
			i.putExtra( "pos", pos );
			startActivity( i );
			break;
		}
		
	}
}
