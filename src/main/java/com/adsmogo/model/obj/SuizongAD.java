package com.adsmogo.model.obj;

/**
 * One Suizong ad, filled from the answers' headers; data collects the ad's html body line by
 * line.
 */
public class SuizongAD {
	/** "1" when the server has an ad; "0" before it answered, "2" on a failed request. */
	public String status = "0";
	/**
	 * These stay null until the answer's headers are read, and they keep the text as received.
	 */
	public String msg;
	public String adid;
	public String updateTime;
	public String awidth;
	public String aheight;
	public String refreshTime;
	public String impURL;
	public String clickURL;
	public String priceType;
	public String price;
	/** The ad's html; lines are appended to it. */
	public String data = "";
}
