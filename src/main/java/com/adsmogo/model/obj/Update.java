package com.adsmogo.model.obj;

/**
 * A newer version of the embedding app, as the update server describes it (AdsMogoUpDate).
 */
public class Update {
	public String packageName;
	/**
	 * Numeric version. version holds the name shown to the user.
	 */
	public int versionCode;
	/** Version name, e.g. "1.2". */
	public String version;
	/** Release date. */
	public String date;
	public String description;
	public String download_url;
	/** The app's label, the title of the download. */
	public String appName;
}
