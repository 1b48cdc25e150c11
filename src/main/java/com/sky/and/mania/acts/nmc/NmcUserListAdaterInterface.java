package com.sky.and.mania.acts.nmc;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;

/**
 * What pageNmcUser uses of its member list adapter (plain list or thumbnails).
 */
public interface NmcUserListAdaterInterface {
	void setDirection(int orientation);
	SkyDataList getSource();
	void removeUser(String usr_seq);
	String getLastOrd();
	SkyDataMap getLastOne();
	void setHasMore(boolean has);
	boolean getHasMore();
	void setOnSkyListener(OnSkyListener osl);
	int getCount();
	void setList(SkyDataList list);
	void removeAll();
	void addAll(SkyDataList list);
	void notifyDataSetChanged();
}
