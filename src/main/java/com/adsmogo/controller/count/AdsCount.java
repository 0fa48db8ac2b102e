package com.adsmogo.controller.count;

import java.util.HashMap;

/**
 * The values of one impression count (AdsCountService.countRIB): the core fills one per rotation,
 * the adapters of that rotation add their "nid|type" under their type.
 */
public class AdsCount {

	/** ration type -> "nid|type" of the networks asked in this rotation. */
	private HashMap<String, String> nidAndType = new HashMap<String, String>();
	/**
	 * All fields start null until set.
	 */
	private String aid;
	private String cn;
	private String uuid;
	private String adtype;
	private String lc;
	private String dev;
	private String uv;
	private String bk;
	private String v;
	private String vr;

	/**
	 * Returns the live map, not a copy, and callers add to it directly. A HashMap is not
	 * synchronized, so adds from several threads need outside locking.
	 */
	public HashMap<String, String> getNidAndType() {
		return nidAndType;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getLc() {
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	public String getDev() {
		return dev;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public String getUv() {
		return uv;
	}

	public void setUv(String uv) {
		this.uv = uv;
	}

	public String getBk() {
		return bk;
	}

	public void setBk(String bk) {
		this.bk = bk;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getVr() {
		return vr;
	}

	public void setVr(String vr) {
		this.vr = vr;
	}
}
