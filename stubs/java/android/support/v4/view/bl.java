// Stand-in for the support library's ViewPager.OnPageChangeListener (android.support.v4.view.bl,
// obfuscated names as the app implements them); ViewPager.a(bl) adapts it onto the framework's.
package android.support.v4.view;

public interface bl
{
	/** A page became the selected one. */
	void a(int position);

	/** The pager scrolled; offset is the fraction of the next page shown. */
	void a(int position, float offset);

	/** The scroll state changed: 0 idle, 1 dragging, 2 settling. */
	void b(int state);
}
