package com.adsmogo.model.obj;

/**
 * The "extra" part of an ad configuration: the config's timestamp, the ration rules (ad first,
 * click optimizing), the refresh cycle, the ad colours and the app update hint.
 * A new Extra holds the defaults that a config without these values gets.
 */
public class Extra {
	/** When the config was made on the server, e.g. "2026-12-01 10:00:00"; sent back as timestamp. */
	public String timestamp = "";
	/** Ration type that always goes first, -1 for none. */
	public int adFirst = -1;
	/** 1: a clicked network goes to the end of the rotation. */
	public int improveClick = 0;
	/** 1: the audience upload reads the location. */
	public int locationOn = 0;
	/** Seconds between ads. */
	public int cycleTime = 30;
	/**
	 * The background is white by default. Each channel runs from 0 to 255.
	 */
	public int bgRed = 255;
	public int bgGreen = 255;
	public int bgBlue = 255;
	/**
	 * The text is black by default, with channels 0 to 255 like the background's.
	 */
	public int fgRed = 0;
	public int fgGreen = 0;
	public int fgBlue = 0;
	/** Package of the app that may be updated (AdsMogoUpDate), "" for none. */
	public String packageName = "";
	/** Lowest Android SDK level the update needs. */
	public int SDKversion = 0;
	/** Version code of the update. */
	public int version = 0;
}
