/*
 * Feeds a ViewPager a fixed set of drawables, one per page. instantiateItem builds a new
 * AppCompatImageView for each page, adds it to the pager and returns that same view as the page
 * key. isViewFromObject matches the key by identity, and destroyItem removes the view again.
 */
package com.quatavel.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrerix.medico.app.R;

public class ImageSliderAdapter extends PagerAdapter {

  private Context context;
  public  LayoutInflater layoutInflater;

  /**
   * Page order follows this array, and getCount returns its length, so positions run from 0 to 5.
   */
  private int[] mImageArray = {R.drawable.ic_image1, R.drawable.ic_image2, R.drawable.ic_image3, R.drawable.ic_image4, R.drawable.ic_image5, R.drawable.ic_image6};

  public ImageSliderAdapter(Context context) {
    this.context = context;
  }

  @SuppressLint("InflateParams")
  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View viewItem = layoutInflater.inflate(R.layout.item_custom_slide_image, null);
    ImageView imageView = new AppCompatImageView(container.getContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    // The pager asks only for positions below getCount, which keeps this index inside the array.
    imageView.setImageResource(mImageArray[position]);
    ViewPager vp = (ViewPager) container;
    // The image view is both the child added here and the object returned, which is what lets the
    // identity check in isViewFromObject succeed.
    vp.addView(imageView, 0);
    return imageView;
  }

  @Override
  public int getCount() {
    return mImageArray.length;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((ImageView) object);
  }
}
