package com.adsmogo.controller.adsmogoconfigsource;

import java.util.ArrayList;

/**
 * The configurations a layout holds, oldest first, and the one in use. The config sources add to
 * it from the scheduler's thread while the RationManager takes configs into use: all methods are
 * synchronized.
 */
public class AdsMogoConfigDataList {
	private final ArrayList<AdsMogoConfigData> configDataList = new ArrayList<AdsMogoConfigData>();
	private AdsMogoConfigData curConfigData;

	/** Adds a newer config. */
	public synchronized void postConfigData(AdsMogoConfigData configData) {
		configDataList.add(configData);
	}

	/**
	 * The server's config replaces those held. The one in use stays in use until the next
	 * getFreshConfigData(true).
	 */
	public synchronized void refreshData(AdsMogoConfigData configData) {
		// Clearing first leaves exactly one config after a refresh, whatever was posted before.
		configDataList.clear();
		configDataList.add(configData);
	}

	public synchronized int size() {
		return configDataList.size();
	}

	/**
	 * @param takeIntoUse true: the newest config also becomes the one in use
	 * @return the newest config, null if none is held
	 */
	public synchronized AdsMogoConfigData getFreshConfigData(boolean takeIntoUse) {
		if (configDataList.isEmpty()) {
			return null;
		}
		// Entries are only appended or replaced by one, so the last is the newest.
		AdsMogoConfigData fresh = configDataList.get(configDataList.size() - 1);
		if (takeIntoUse) {
			curConfigData = fresh;
		}
		return fresh;
	}

	/**
	 * @return the config in use; the newest when none was taken into use yet; null if none is
	 *         held
	 */
	public synchronized AdsMogoConfigData getCurConfigData() {
		// curConfigData is never reset, and it stays set across refreshData and postConfigData.
		if (curConfigData != null) {
			return curConfigData;
		}
		return getFreshConfigData(false);
	}
}
