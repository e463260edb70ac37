/*
 * Shows a fixed set of ten drawables as swipeable pages through the support-library PagerAdapter
 * contract. Each page is built in instantiateItem as a padded ImageView, centred inside its
 * bounds. That view is added to the container and returned as the page key. isViewFromObject
 * matches keys by identity, and destroyItem removes the same view.
 */
package com.fenviza.inrestoc.photos;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenviza.inrestoc.R;

public class ImageAdapter extends PagerAdapter {

	Context context;
	private int[] GalImages = new int[] {    
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1,
			R.drawable.image_1
	};


	public ImageAdapter(Context context){

		this.context=context;

	}

	@Override
	public int getCount() {
		return GalImages.length;

	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;

	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {


		ImageView imageView = new ImageView(context);

		imageView.setPadding(10, 10, 10, 10);

		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		imageView.setImageResource(GalImages[position]);

		// Index 0 puts the newest page view first among the container's children; the pager finds
		// pages through the returned key, not by child order.
		container.addView(imageView, 0);

		return imageView;


	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((ImageView) object);

	}

}
