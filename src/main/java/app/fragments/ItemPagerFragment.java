/*
 * Shows an array of serializable items as swipeable pages and keeps the previous and next menu
 * arrows in step with the current page. initPager loads the items, builds the subclass adapter and
 * restores the page index kept in position, which onSaveInstanceState and onCreate carry across
 * recreation. The adapter passes each page its index and item through fragment arguments and
 * remembers each page, so onPageSelected can notify the page that became current.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.cronenbergertg.app.R;
import de.renritia.activity.FullScreenImageActivity;

import java.io.Serializable;

import app.control.FileUtils;
import app.util.Logger;

public abstract class ItemPagerFragment<T extends Serializable> extends LayoutFragment  implements ViewPager.OnPageChangeListener {

	/**
	 * Filled by initPager before the adapter is created; the adapter's count and the size of its
	 * fragment array both come from it.
	 */
	public T [] items;

	/**
	 * Index of the current page; updated by onPageSelected, saved in onSaveInstanceState and
	 * applied by initPager.
	 */
	protected int position;
	protected ViewPager pager;

	/**
	 * Each arrow has an enabled and a disabled variant in the menu, and onPageSelected makes
	 * exactly one of each pair visible.
	 */
	protected MenuItem nextItem;
	protected MenuItem previousItem;

	protected MenuItem nextDisabledItem;
	protected MenuItem previousDisabledItem;

	/**
	 * Base for a single page; reads its index and item from the arguments that
	 * ItemPagerAdapter.getItem puts under "pos" and "item".
	 */
	public abstract static class PagerItemFragment extends LayoutFragment {

		public ImageView image;
		protected View root;
		protected int position;
		protected Object item;

		protected Point screenSize;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			position = getArguments().getInt("pos");
			item = getArguments().getSerializable("item");

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			screenSize = new Point(display.getWidth(), display.getHeight());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = super.onCreateView(inflater, container, savedInstanceState);
			root.setTag(Integer.valueOf(position));

			// Subclasses override getImageViewId to point this at their own image view.
			image = (ImageView) root.findViewById(getImageViewId());

			this.root = root;

			return root;
		}

		protected int getImageViewId() {
			return 0;
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
		}

		protected abstract void onPageSelected();
	}

	protected abstract ItemPagerAdapter createPagerAdapter();

	/**
	 * Does nothing when openImage is false; the activity is started only if the fragment is still
	 * attached to one.
	 */
	private static void openFullScreenImage(boolean openImage, Fragment parent, String photo, String folder, View v) {
		if (openImage) {
			Intent intent = new Intent(parent.getActivity(), FullScreenImageActivity.class);
			intent.putExtra("filename", photo);
			intent.putExtra("folder", folder);
			if (parent.getActivity() != null) {
				parent.getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Returns the largest power of two that keeps half the raw width, divided by it, above
	 * reqWidth, or 1 for images no wider than reqWidth. Example: width 4000 and reqWidth 1080 give
	 * halfWidth 2000; 2000/1 > 1080 doubles it to 2, then 1000 is not above 1080, so 2 is
	 * returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {

		// Raw width of image
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > reqWidth) {
			int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps
			// half the width larger than the requested width.
			while (halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Reads the file twice: the first pass fills only the bounds that pick the sample size, and
	 * the second decodes the pixels at that size.
	 */
	public static Bitmap decodeSampledBitmap(String photo, String folder, int reqWidth) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileUtils.readImageFromFile(photo, folder, options);

		// Calculate inSampleSize
		int height = options.outHeight;
		int width = options.outWidth;
		Logger.logStatic(ItemPagerFragment.class, "decodeSampledBitmapFromResource", "h: " + height + " - w: " + width);
		options.inSampleSize = Math.round(ItemPagerFragment.calculateInSampleSize(options, reqWidth));
		Logger.logStatic(ItemPagerFragment.class, "decodeSampledBitmapFromResource", "inSampleSize: " + options.inSampleSize);
		// Keeps the decoder from getting a sample size of zero; 1 means full resolution.
		if (options.inSampleSize == 0) {
			options.inSampleSize = 1;
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return FileUtils.readImageFromFile(photo, folder, options);
	}

	public static void bindImage(final Fragment parent, View root, int imageViewId, String photo, String folder, Point screenSize, boolean openImage) {
		ImageView image = (ImageView) root.findViewById(imageViewId);
		Bitmap bitmap = ItemPagerFragment.decodeSampledBitmap(photo, folder, screenSize.x);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(v -> openFullScreenImage(openImage, parent, photo, folder, v));
	}

	public abstract class ItemPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Sized once when the adapter is constructed, so items must already be set; initPager
		 * assigns items before calling createPagerAdapter for this reason.
		 */
		protected PagerItemFragment[] fragments = new PagerItemFragment[getCount()];

		public ItemPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PagerItemFragment fragment = (PagerItemFragment) object;
			if (fragment.image != null && fragment.image.getDrawable() != null) {
				if (fragment.image.getDrawable() instanceof BitmapDrawable) {
					((BitmapDrawable) fragment.image.getDrawable()).getBitmap();
					fragment.image.setImageDrawable(null);
					Logger.log(this, "destroyItem", "Recycling item at position " + position);
				}
			}
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int i) {
			// Reuses the argument bundle from newInstance when there is one, so its contents stay
			// and the index and item are added.
			PagerItemFragment fragment = LayoutFragment.newInstance(getPageClass(i), getPageLayoutResId(i), getPageFlags(i));

			fragments[i] = fragment;

			Bundle args = fragment.getArguments();

			if (args == null) {
				args = new Bundle();
			}

			args.putInt("pos", i);
			args.putSerializable("item", items[i]);

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		protected abstract Class<? extends PagerItemFragment> getPageClass(int index);

		protected int getPageFlags(int index) {
			return 0;
		}

		protected abstract int getPageLayoutResId(int index);

		public PagerItemFragment getFragmentAt(int index) {
			// Returns null for an index past the array, or for a page the adapter has not created
			// yet.
			return fragments != null && index < fragments.length ? fragments[index] : null;
		}
	}

	protected abstract T[] getItems();

	@Override
	protected int getDefaultLayout() {
		return R.layout.fragment_pager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		PagerItemFragment fragment = ((ItemPagerAdapter) pager.getAdapter()).getFragmentAt(position);
		if (fragment != null) {
			fragment.onPageSelected();
		}

		// The menu items exist only after onCreateOptionsMenu, which throws unless all four were
		// found, so a non-null nextItem means the others are set. Example: with 5 items, position
		// 4 shows the disabled next arrow.
		if (nextItem != null && items != null) {
			if (position < items.length - 1) {
				nextItem.setVisible(true);
				nextDisabledItem.setVisible(false);
			} else {
				nextItem.setVisible(false);
				nextDisabledItem.setVisible(true);
			}

			if (position != 0) {
				previousItem.setVisible(true);
				previousDisabledItem.setVisible(false);
			} else {
				previousItem.setVisible(false);
				previousDisabledItem.setVisible(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(getString(R.string.save_pager_position));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		previousItem = menu.findItem(R.id.action_previous);
		previousDisabledItem = menu.findItem(R.id.action_previous_disabled);
		nextItem = menu.findItem(R.id.action_next);
		nextDisabledItem = menu.findItem(R.id.action_next_disabled);

		if (previousItem == null || nextItem == null || previousDisabledItem == null || nextDisabledItem == null) {
			throw new RuntimeException("You have to include previous and next buttons in your menu for " + getClass().getSimpleName());
		}

		// Syncs the arrow visibility with the current page as soon as the menu exists.
		onPageSelected(position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		pager = (ViewPager) root.findViewById(R.id.pager);
		initPager();

		return root;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_next) {
			// Moves one page at most and stays put at either end; the action is still reported as
			// handled.
			if (pager.getCurrentItem() < items.length - 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
			return true;
		} else if (id == R.id.action_previous) {
			if (pager.getCurrentItem() > 0) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(getString(R.string.save_pager_position), position);
	}

    public void initPager() {
		// With no items the pager gets no adapter and no listener.
		if (getItems() == null) return;
		
		items = getItems();

		ItemPagerFragment<T>.ItemPagerAdapter adapter = createPagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(this);
		pager.setCurrentItem(position);
	}

}
