package com.adsmogo.model.obj;

import android.graphics.drawable.Drawable;

/**
 * One Casee ad: its ids, the link a click opens and the banner image (uLogo) with the image once
 * loaded.
 */
public class CaseeAD {
	private String adId;
	private String adUrl;
	private String adName;
	private String url;
	private String uLogo;
	/**
	 * Null until the image at uLogo is loaded, so callers check for null before showing it.
	 */
	private Drawable uLogoDrawable;

	public CaseeAD(String adId, String adUrl, String adName, String url, String uLogo) {
		this.adId = adId;
		this.adUrl = adUrl;
		this.adName = adName;
		this.url = url;
		this.uLogo = uLogo;
	}

	/** The link a click opens. */
	public String getUrl() {
		return url;
	}

	/** Address of the banner image. */
	public String getuLogo() {
		return uLogo;
	}

	public Drawable getuLogoDrawable() {
		return uLogoDrawable;
	}

	public void setuLogoDrawable(Drawable uLogoDrawable) {
		this.uLogoDrawable = uLogoDrawable;
	}
}
