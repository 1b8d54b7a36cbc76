// Stand-in for the support library's PagerAdapter (android.support.v4.view.aa, obfuscated names
// as the app implements them), handed on to the framework's com.android.internal.widget.PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

public abstract class aa extends PagerAdapter
{
	/** The number of pages. */
	public abstract int a();

	/** Adds the page at position to container and returns its key object. */
	public abstract Object a(ViewGroup container, int position);

	/** Removes the page with the given key object from container. */
	public abstract void a(ViewGroup container, int position, Object object);

	/** Whether view is the page of the given key object. */
	public abstract boolean a(View view, Object object);

	/** Where a page now is: -1 (POSITION_UNCHANGED) by default, -2 (POSITION_NONE) to rebuild it. */
	public int b()
	{
		return POSITION_UNCHANGED;
	}

	@Override
	public int getCount()
	{
		return a();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		return a(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		a(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return a(view, object);
	}

	@Override
	public int getItemPosition(Object object)
	{
		return b();
	}
}
