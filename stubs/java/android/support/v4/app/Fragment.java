// Stand-in for the support library's Fragment (android.support.v4.app, obfuscated names as the app
// calls them), on the platform's android.app.Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment
{
	/** The activity the fragment is attached to, or null when detached. */
	public final Activity c()
	{
		return getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return l();
	}

	/** Builds the fragment's view; subclasses override it. */
	public View l()
	{
		return null;
	}
}
