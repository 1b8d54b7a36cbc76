// Stand-in for the support library's PagerAdapter (android.support.v4.view.PagerAdapter), on the
// framework's com.android.internal.widget.PagerAdapter.
package android.support.v4.view;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter
{
}
