// Stand-in for ShareSDK's OnekeyShare: show(Context) hands the text, title, url and image to the
// platform share chooser (Intent.ACTION_SEND).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare
{
	private String title;
	/**
	 * titleUrl, comment and siteUrl are stored but never reach the chooser; ShareSDK hands them to
	 * the platforms that use them.
	 */
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private String comment;
	private String siteUrl;

	/** No sign-in happens here, so there is no single sign-on to turn off. */
	public void disableSSOWhenAuthorize()
	{
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setTitleUrl(String titleUrl)
	{
		this.titleUrl = titleUrl;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setSiteUrl(String siteUrl)
	{
		this.siteUrl = siteUrl;
	}

	/** Opens the share chooser; the url is added to the text when the text does not hold it. */
	public void show(Context context)
	{
		String body = text == null ? "" : text;
		if (url != null && !body.contains(url)) {
			body = body.length() == 0 ? url : body + "\n" + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		if (imagePath != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(send, title));
	}
}
