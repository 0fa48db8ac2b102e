package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;

import java.util.ArrayList;

/**
 * One ad configuration of an app id and ad type: its rations (ordered by priority), its extra
 * settings and the country code it was fetched for.
 */
public class AdsMogoConfigData {
	private ArrayList<Ration> rationList;
	private Extra extra;
	private String countryCode;

	/**
	 * The list is stored as passed, not copied, so later changes made by the caller show through
	 * getRationList.
	 */
	public AdsMogoConfigData(ArrayList<Ration> rationList, Extra extra, String countryCode) {
		this.rationList = rationList;
		this.extra = extra;
		this.countryCode = countryCode;
	}

	public ArrayList<Ration> getRationList() {
		return rationList;
	}

	public Extra getExtra() {
		return extra;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
