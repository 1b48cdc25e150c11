/*
 * Gives pageBoardNew one way to drive any board list adapter: filling and paging rows through
 * getLastSeq, getLastOne and the more flag, toggling kind and time display, and replacing or
 * removing one post by BRD_SEQ.
 */
package com.sky.and.mania.acts.board;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;

/** What pageBoardNew asks of each board list adapter. */
public interface BoardListAdapterInterface {
	void setDirection(int orientation);
	SkyDataList getSource();
	void setShowKnd(boolean b);
	void setShowDtm(boolean b);
	int getLastSeq();
	SkyDataMap getLastOne();
	void setHasMore(boolean b);
	boolean getHasMore();
	void setOnSkyListener(OnSkyListener osl);
	void setList(SkyDataList list);
	void removeAll();
	void addAll(SkyDataList list);
	void deleteOne_brdseq(String brdseq);
	void replaceBrd(SkyDataMap brd);
}
