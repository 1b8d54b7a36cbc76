// Stand-in for the support library's FragmentActivity (android.support.v4.app): a plain Activity
// whose fragments are the platform's (layouts use a plain <fragment> tag).
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity
{
	public FragmentManager getSupportFragmentManager()
	{
		return getFragmentManager();
	}
}
