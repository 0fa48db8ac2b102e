package com.adsmogo.model.obj;

/**
 * One ad network entry of a configuration: which network (type), its id for that network (key)
 * and how often (weight) or in which order (priority) it is asked.
 */
public class Ration {
	/** Network id of this entry, sent with counts and clicks. */
	public String nid;
	/** Network type, picks the adapter. */
	public int type;
	/**
	 * How often this entry is picked, compared with the weights of the config's other rations.
	 */
	public int weight;
	/**
	 * Place of this entry in the order the config's rations are tried.
	 */
	public int priority;
	/** The network's key; some adapters read JSON from it. */
	public String key;
	/** Ask the network for test ads. */
	public boolean testmodel;
	/** Extra query text for the click count (e.g. "&download=1"), set by the adapter. */
	public String tag;
}
