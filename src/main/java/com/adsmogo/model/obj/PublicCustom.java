package com.adsmogo.model.obj;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * An ad from the library's own ad server (custom, exchange, mogo, premium, recommend): how it is
 * shown (type), what a click does (linkType, launchType) and the promoted app's details.
 */
public class PublicCustom {
	/** 1 banner, 2 icon, 6 html, 7 gif. */
	public int type;
	/** Ad id. */
	public String cid;
	/**
	 * Address of the ad image. image holds it once loaded.
	 */
	public String imageLink;
	/**
	 * Address of the app icon. appIcon holds it once loaded.
	 */
	public String iconLink;
	/** Text of an icon ad, or the html of an html ad. */
	public String adText;
	/** Where a click goes. */
	public String link;
	/** 1 in-app web view, 2 app download, 4 video, 5 audio, others the browser. */
	public int linkType;
	/** For downloads: 2 a confirm dialog, others the info dialog. */
	public int launchType;
	public String appName;
	public String appDes;
	/** Screenshots of the promoted app. */
	public List<String> imageUrlList;
	/** 1: the install is recorded for counting (CountService). */
	public int al;
	/** Package name of the promoted app. */
	public String pn;
	/** Loaded ad image. */
	public Drawable image;
	/** Loaded app icon. */
	public Drawable appIcon;
}
