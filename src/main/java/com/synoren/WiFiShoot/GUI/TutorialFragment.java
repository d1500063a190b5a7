/*
 * Shows a swipeable six-page tutorial of images with titles. onCreateView fills the image id and
 * title arrays before the pager gets its adapter, because the adapter reads both arrays by page
 * index. Each page is an ImageFragment that receives its drawable id through arguments, and the
 * next and previous buttons share one listener that moves the pager by one page.
 */
package com.synoren.WiFiShoot.GUI;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.synoren.WiFiShoot.R;

public class TutorialFragment extends Fragment {
	private static final String TAG = "WiFiShoot";
	private int[] imgResIds;
	private String[] titles;
	private ViewPager pager;

	public static TutorialFragment Instantiate() {
		return new TutorialFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imgResIds = new int[] { R.drawable.tuto_1, R.drawable.tuto_2, R.drawable.tuto_3, R.drawable.tuto_4,
				R.drawable.tuto_5, R.drawable.tuto_6 };
		// The title at each index labels the image at the same index, so this array needs at least
		// as many entries as imgResIds, or getPageTitle throws ArrayIndexOutOfBoundsException.
		titles = getResources().getStringArray(R.array.TutorialTitle);

		View v = inflater.inflate(R.layout.fragment_tutorial, null);
		pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(getFragmentPagerAdapter());
		pager.setCurrentItem(0);

		PagerTitleStrip titleStrip = (PagerTitleStrip) v.findViewById(R.id.titleStrip);
		titleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		// Sets a 1000-pixel gap between the current title and the titles of the neighbouring
		// pages.
		titleStrip.setTextSpacing(1000);

		ImageButton btnNext = (ImageButton) v.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(clickListener);
		ImageButton btnPrev = (ImageButton) v.findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(clickListener);

		return v;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ViewPager limits the requested index to valid pages, so next on the last page or
			// prev on page 0 leaves the page unchanged.
			if (v.getId() == R.id.btn_next) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			} else if (v.getId() == R.id.btn_prev) {
				pager.setCurrentItem(pager.getCurrentItem() - 1, true);
			}
		}
	};

	private FragmentPagerAdapter getFragmentPagerAdapter() {

		return new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return ImageFragment.newInstance(imgResIds[position]);
			}

			@Override
			public int getCount() {
				// The page count comes from the image array, six here; titles and pages follow
				// that count.
				return imgResIds.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		};
	}

	/**
	 * The class is public and static so the framework can recreate it through its no-argument
	 * constructor, and the image id kept in the arguments survives that.
	 */
	public static class ImageFragment extends Fragment {
		private static final String KEY_IMG_ID = "_key_img_id";

		public static ImageFragment newInstance(int imgResId) {
			ImageFragment frag = new ImageFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_IMG_ID, imgResId);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Passing the container with false applies the pager's layout parameters without
			// attaching the view twice.
			View v = inflater.inflate(R.layout.fragment_tutorial_item, container, false);
			ImageView img = (ImageView) v.findViewById(R.id.image);
			img.setImageResource(getArguments().getInt(KEY_IMG_ID));
			return v;
		}
	}
}
