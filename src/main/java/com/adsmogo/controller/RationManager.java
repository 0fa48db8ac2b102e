/*
 * Chooses which ad ration to show next from the freshest config data the config center holds. Each
 * getNextRation call rebuilds a candidate list: the ration whose type equals the config's ad-first
 * type is held apart, a failed show skips the type last chosen by weight, and with click
 * optimizing on, the type shown at the last success is moved to the end with new priorities. A
 * success reloads the config and takes the ad-first ration, or else a weighted random draw.
 * Otherwise the next ration is the first with a priority above curPriority, or a weighted draw
 * when the last shown ration had the ad-first type. State carries over between calls, so calls
 * must follow the order of shows.
 */
package com.adsmogo.controller;

import android.util.Log;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class RationManager {

	/** The Rations list. */
	ArrayList<Ration> rationList = null;
	/** The ad first type. */
	int adfType = -1;
	/** The current priority. */
	int curPriority = -1;
	/** The active ration. */
	Ration activeRation = null;
	/** The type Size. */
	int typeSize = 0;
	/**
	 * Type last picked by weight; on a failed show every ration of this type is skipped. -1 means
	 * none, and a success resets it.
	 */
	int lastWeightType = -1;
	AdsMogoConfigData configData;
	AdsMogoConfigCenter configCenter;
	boolean isClickOptimize = false;
	/**
	 * Type of the ration that was active at the last successful show while click optimizing is on;
	 * initConfigData sets it to -1 first, so with optimizing off no type matches it.
	 */
	int clickOptimizeType;
	ArrayList<Ration> tempRationList = null;


	/**
	 * Instantiates a new ration manager.
	 *
	 * @param configCenter the config center providing the rations
	 */
	public RationManager(AdsMogoConfigCenter configCenter) {

		this.configCenter = configCenter;
		initConfigData(configCenter);
	}

	/**
	 * When the config center has no fresh data, no field is changed, so the rations already held
	 * stay in use.
	 */
	private void initConfigData(AdsMogoConfigCenter configCenter){
		configData = configCenter.adsMogoConfigDataList.getFreshConfigData(true);
		if(configData != null){
			rationList = configData.getRationList();
			adfType = configData.getExtra().adFirst;
			typeSize = getTypeGroupCount(rationList);
			isClickOptimize = configData.getExtra().improveClick == 1;
			clickOptimizeType = -1;
		}
	}

	/**
	 * Counts distinct ration types; types 1, 1 and 3 give 2.
	 */
	private int getTypeGroupCount(ArrayList<Ration> rationList) {

		HashMap<String, String> typeGroup = new HashMap<String, String>();
		for (Ration ration : rationList) {
			typeGroup.put(ration.type + "", ration.type + "");
		}
		return typeGroup.size();
	}

	public boolean isHaveValidRations() {

		return rationList != null && rationList.size() > 0;
	}

	/**
	 * true means the last ad showed, so the config is reloaded and priority and weight state are
	 * reset; false means choose another ration after a failure. Returns null when nothing is left
	 * to choose.
	 */
	public Ration getNextRation(boolean isSuccessFullAd) {
		if(isSuccessFullAd) {
			initConfigData(configCenter);
			if(configData == null) {// No config is held: no ration.
				return null;
			}
			rationList = configData.getRationList();
			adfType = configData.getExtra().adFirst;
			typeSize = getTypeGroupCount(rationList);
			isClickOptimize = configData.getExtra().improveClick == 1;
			// Reset property.
			lastWeightType = -1;
			curPriority = -1;
		}
		// activeRation is still the one picked by the previous call, i.e. the ad that just showed.
		if(isClickOptimize && isSuccessFullAd && activeRation != null){
			clickOptimizeType = activeRation.type;
		}

		// Cached rationList value in tempRationList.
		int sumWight = 0;
		Ration tmpAdfRation = null;
		ArrayList<Ration> clickOptimizeList = null;
		if(tempRationList != null && tempRationList.size() > 0) {
			tempRationList.clear();
		}
		tempRationList = new ArrayList<Ration>();
		
		for (Ration ration : rationList) {

			int tmpType = ration.type;
			if (tmpType == adfType) {

				// If several rations have the ad-first type, the last one in the list is kept.
				tmpAdfRation = ration;
				continue;
			}
			if(!isSuccessFullAd) {// If not show ad successfully then ration type will be not equal last show. 
				if(lastWeightType == tmpType) {
					continue;
				}
			}
			// The type is not moved when there is only one ration or one type, since there is no
			// other choice.
			if(clickOptimizeType == ration.type && rationList.size() != 1 && typeSize != 1) {
				if(clickOptimizeList == null){
					clickOptimizeList = new ArrayList<Ration>();
				}
				clickOptimizeList.add(ration);
			}else{
				
				tempRationList.add(ration);
				// Moved rations add nothing to sumWight, and because they are appended after the
				// rest, a weighted draw never reaches them.
				sumWight += ration.weight;
			}
		}
		if(!(clickOptimizeList == null || clickOptimizeList.size() <=0)) {
			
			int tmpSize = tempRationList.size();
			int lastPriority = 0;
			if(tmpSize>0){lastPriority = tempRationList.get(tmpSize - 1).priority;}
		
			for (Ration ration : clickOptimizeList) {
				// New priorities follow the last kept ration's: after priority 3, moved rations
				// get 4, 5 and so on. This changes the Ration objects held in rationList.
				ration.priority = ++lastPriority;
				tempRationList.add(ration);
			}
		
			clickOptimizeList.clear();
		}
		
		// If cached rationList's size is <1 and Adf ration is null, return null.
		if(tempRationList.size() < 1 && tmpAdfRation == null) {

			return null;
		}else{
			
			if(tmpAdfRation != null) {// If Adf ration is not null.
				
				if(isSuccessFullAd) {
					activeRation = tmpAdfRation;
				}else{// If last ad did not show successfully.
					
					// activeRation here is the ration from the previous call.
					if(sumWight > 0 && activeRation.type == tmpAdfRation.type) {// If last shown ration type equals adf type, rotate by weight.
						activeRation = getNextRationByWeight(tempRationList, sumWight);
						lastWeightType = activeRation.type;
					}else{
						activeRation = getNextRationByPriority(tempRationList, curPriority);
						if(activeRation != null) {curPriority = activeRation.priority;}
					}
				}
			}else{// If haven't Adf ration.

				if(isSuccessFullAd && sumWight > 0) {
					activeRation = getNextRationByWeight(tempRationList, sumWight);
					lastWeightType = activeRation.type;
				}else{
					// After a success with zero total weight, curPriority is -1, so the first
					// ration with any priority above -1 is taken.
					activeRation = getNextRationByPriority(tempRationList, curPriority);
					if(activeRation != null) {curPriority = activeRation.priority;}
				}
			}
		}
		return activeRation;
	}

	private Ration getNextRationByWeight(ArrayList<Ration> rationList,
			int sumWight) {

		Ration activedRation = null;
		// dart lies in 1..sumWight. With weights 30 and 70 and a dart of 45, the running total of
		// 30 is below 45 and 100 reaches it, so the second ration wins.
		int dart = nextDart(sumWight);
		Log.i(AdsMogoUtil.ADMOGO, "rotate by Weight");
		Log.i(AdsMogoUtil.ADMOGO, "dart is <" + dart + "> of <" + sumWight + ">");

		int curWight = 0;
		for (Ration ration : rationList) {
			curWight += ration.weight;
			if (curWight >= dart) {
				activedRation = ration;
				break;
			}
		}

		return activedRation;
	}

	private Ration getNextRationByPriority(ArrayList<Ration> rationList,
			int curPriority) {

		Ration activedRation = null;
		Log.i(AdsMogoUtil.ADMOGO, "rotate by Priority");
		Log.i(AdsMogoUtil.ADMOGO, "curPriority is:" + curPriority);
		// Takes the first ration in list order whose priority exceeds curPriority, so list order
		// decides between equal priorities.
		for (Ration ration : rationList) {
			if (ration.priority > curPriority) {
				activedRation = ration;
				break;
			}
		}
		return activedRation;
	}

	private int nextDart(int max) {

		Random random = new Random();
		// nextInt needs a max above zero; callers pass sumWight only when it is.
		return random.nextInt(max) + 1;
	}
}
