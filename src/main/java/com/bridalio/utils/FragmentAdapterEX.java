package com.bridalio.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bridalio.fragment.DLnAFragment;
import com.bridalio.fragment.FeatureChannelFragment;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.fragment.LocalVideoFragment;
import com.bridalio.fragment.RecentFragment;
import com.bridalio.fragment.RecordingFragment;

import java.util.ArrayList;

/**
 * Pages of the right drawer's media tabs, one per content id. The tab position fixes the page's
 * kind, as the drawer expects it: 0 the recent streams, 1 the user's live streams, 2 the videos on
 * the device; the content id of a tab picks the variant: at 0, 0 = recent and 1 = featured
 * streams; at 2, 0 = local videos, 1 = recordings and 2 = DLNA renderers.
 */
public class FragmentAdapterEX extends FragmentPagerAdapter {
	ArrayList<Integer> contents = new ArrayList<Integer>();
	ArrayList<String> titles = new ArrayList<String>();
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public FragmentAdapterEX(FragmentManager fm, int type, Object data, int width, int height) {
		super(fm);
	}

	public void setContents(ArrayList<Integer> contents) {
		this.contents = contents;
	}

	public void setPageTitle(ArrayList<String> titles) {
		this.titles = titles;
	}

	/**
	 * The page's fragment, or null while the pager has not built it.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		int content = contents.get(position);
		if (position == 0)
			return content == 1 ? new FeatureChannelFragment() : new RecentFragment();
		if (position == 1)
			return new LiveStreamFragment();
		if (content == 1)
			return new RecordingFragment();
		if (content == 2)
			return new DLnAFragment();
		return new LocalVideoFragment();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The manager may hand back a fragment it kept, so the map is filled here, not in getItem.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < titles.size() ? titles.get(position) : "";
	}
}
