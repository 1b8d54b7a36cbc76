// Stand-in for ShareSDK's ShareSDK class: sharing goes through the platform share chooser
// (see OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK
{
	public static void initSDK(Context context)
	{
	}
}
