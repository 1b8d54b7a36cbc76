// Stand-in for the support library's ViewPager (android.support.v4.view, obfuscated names as the
// app calls them), on the framework's own com.android.internal.widget.ViewPager.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends com.android.internal.widget.ViewPager
{
	public ViewPager(Context context)
	{
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Keeps three pages on each side of the current one. */
	public void c()
	{
		setOffscreenPageLimit(3);
	}

	/** Sets the page-change listener. */
	public void a(final bl listener)
	{
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels)
			{
				listener.a(position, offset);
			}

			@Override
			public void onPageSelected(int position)
			{
				listener.a(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				listener.b(state);
			}
		});
	}

	/** Sets the adapter. */
	public void a(aa adapter)
	{
		setAdapter(adapter);
	}

	/** Shows the page at item, scrolling smoothly. */
	public void a(int item)
	{
		setCurrentItem(item);
	}

	/** Shows the page at item, scrolling smoothly only when smoothScroll is true. */
	public void a(int item, boolean smoothScroll)
	{
		setCurrentItem(item, smoothScroll);
	}
}
