package com.sky.and.mania.acts.etcs;

import com.sky.and.data.SkyDataList;
import com.sky.and.event.OnSkyListener;

/**
 * What PhoneChat needs from its list adapters (grid, title and image rows).
 */
public interface PhoneChatListInterface {
	SkyDataList getSource();
	void setOnSkyListener(OnSkyListener osl);
	void setList(SkyDataList list);
	void removeAll();
	void addAll(SkyDataList list);
}
