/*
 * Lists YouTube videos for the id in the tab's CHL_ID field, loading 20 at a time from the YouTube
 * Data API. viewSelected starts the first load with the channel search endpoint. A 400 reply marks
 * the id as not a channel, and the handler retries with the playlist-items endpoint. Each request
 * runs on a new thread that reads the reply, turns its items into rows and records the next page
 * token, then passes the list to searchHandler, which replaces or extends the adapter's rows.
 * onScroll asks for further pages near the end of the list, and tapping a row plays that video.
 */
package com.sky.and.mania.acts.etcs;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class pageMovetab extends PageFragmentInterface 
	implements View.OnClickListener, OnSkyListener, AbsListView.OnScrollListener
{
	/**
	 * Channel search newest first; the channel id and the API key from resources are appended per
	 * request.
	 */
	private final String searchurl = "https://www.googleapis.com/youtube/v3/search?part=id,snippet&type=video&maxResults=20&order=date&channelId=";
	private final String playlisturl = "https://www.googleapis.com/youtube/v3/playlistItems?part=id,snippet&maxResults=20&playlistId=";
	
	private String tag = "pageMovetab";
	private SkyDataMap tabinfo = null;
	
	private View myView = null;
	private ListView lstMain = null;
	private MovTabAdapter adapter = null;
	private boolean isLoaded = false;
	
	public String channelid = null;
	
	/**
	 * True from the start of a request until the handler receives its result; while it is true,
	 * onScroll does not start another fetch.
	 */
	private boolean isGetting = false;
	/**
	 * Page token from the last reply; null stops further paging.
	 */
	private String nextPage = null;
	/**
	 * Total result count reported by the API; while it is -1, onScroll's count check never passes.
	 */
	private int movNumber = -1;
	/**
	 * When true, the next result replaces the list instead of being appended.
	 */
	private boolean isResetting = true;
	/**
	 * Starts true and becomes false once channel search answers 400; it stays false, so later
	 * loads use the playlist endpoint and parseJson reads ids from resourceId.
	 */
	private boolean ischannel = true;
	
	public pageMovetab(MoveTab base, SkyDataMap tabinfo) {
		this.base = base;
		this.tabinfo = tabinfo;

		Log.d(tag, tabinfo.toString());
		setUpLayout();
	}
	
	private void setUpLayout() {
		myView = LayoutInflater.from(base).inflate(R.layout.page_movetab, null);
		
		lstMain = (ListView) myView.findViewById(R.id.lstMain);

		adapter = new MovTabAdapter(base);
		lstMain.setAdapter(adapter);
		
		adapter.setOnSkyListener(this);
		lstMain.setOnScrollListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnSkyEvent(SkyEvent se) {
		int target = se.obj.getId();
		if( target == R.id.lstMain ) {
			// The row's "id" value, filled in by parseJson.
			String videoId = ((SkyDataMap)se.extraValue).getAsString("id");
			Util.playYoutube(base, videoId);
		}
	}
	
	public void searchPlayList(boolean resetting) {
		isResetting = resetting;
		isGetting = true;
    	Util.pushWaitPopup();
    	
    	// 검색 URL
    	String tssurl = playlisturl;
    	String chl_id = tabinfo.getAsString("CHL_ID");
    	tssurl += (chl_id + "&key=" + base.getResources().getString(R.string.GoogleBrowserKey));
    	// The page token is added only when fetching further pages; a reset request starts from
    	// the first page.
    	if( isResetting == false && nextPage != null ) {
    		tssurl += ( "&pageToken=" + nextPage );
    	}//end if
    	
		final String ssurl = tssurl;
		Thread dataFetcher = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				BufferedReader br = null;
				SkyDataList result = null;
				
				try {
					URL url = new URL(ssurl);
					HttpsURLConnection uc = (HttpsURLConnection) url.openConnection();
					uc.connect();

					StringBuilder buf = new StringBuilder();					
					int scode = uc.getResponseCode();
					Log.d(tag, "getResponseCode : " + scode);
					
					// A 404 gives an empty list, which the handler reports as no data; a status
					// above 400 leaves the result null, reported as a failure.
					if( scode == 404 ) {
						result = new SkyDataList();
					}
					else {
						if ( scode > 400 ) {
							br = new BufferedReader(new InputStreamReader(uc.getErrorStream(), "UTF-8"));
						}
						else if ( scode < 400 ){
							br = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
						}
						
						String inputLine;
						while ((inputLine = br.readLine()) != null) {
							buf.append(inputLine);
						} 
						
						if( scode < 400 ) {
							result = parseJson(buf.toString());
							// The page info is read only after a successful parse, so nextPage and
							// movNumber follow the rows just loaded.
							setPageInfo(buf.toString());
						}
					}
				} catch (Exception e) {
					result = null;
					e.printStackTrace();
				} finally {
					try {
						br.close();
					} catch (Exception e) {}
				}
				
				Message msg = new Message();
				msg.obj = result;
				// The result goes to searchHandler, so adapter changes run on the handler's thread
				// rather than on this worker thread.
				searchHandler.sendMessage(msg);
			}
		});
		dataFetcher.start();
	}

	public void searchChannelAct(boolean resetting) {
		isResetting = resetting;
		isGetting = true;
    	Util.pushWaitPopup();
    	
    	// 검색 URL
    	String tssurl = searchurl;
    	String chl_id = tabinfo.getAsString("CHL_ID");
    	tssurl += (chl_id + "&key=" + base.getResources().getString(R.string.GoogleBrowserKey));
    	if( isResetting == false && nextPage != null ) {
    		tssurl += ( "&pageToken=" + nextPage );
    	}//end if
    	
		final String ssurl = tssurl;
		Thread dataFetcher = new Thread(new Runnable()
		{
			BufferedReader br = null;
			
			@Override
			public void run()
			{
				SkyDataList result = null;
				try {
					URL url = new URL(ssurl);
					HttpsURLConnection uc = (HttpsURLConnection) url.openConnection();
					uc.connect();

					StringBuilder buf = new StringBuilder();
					String inputLine;

					int scode = uc.getResponseCode();
					if( scode == 404 ) {
						result = new SkyDataList();
					}
					else if( scode == 400 ) {
						// A 400 from channel search is taken to mean the id is a playlist; result
						// code 400 tells the handler to retry with searchPlayList.
						ischannel = false;
						result = new SkyDataList();
						result.setResultCode(400);
					}
					else {
						if ( scode > 400 ) {
							br = new BufferedReader(new InputStreamReader(uc.getErrorStream(), "UTF-8"));
						}
						else if ( scode < 400 ){
							br = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
						}
						
						while ((inputLine = br.readLine()) != null) {
							buf.append(inputLine);
						} 
						
						if( scode < 400 ) {
							result = parseJson(buf.toString());
							setPageInfo(buf.toString());
						}
					}
				} catch (Exception e) {
					result = null;
					e.printStackTrace();
				} finally {
					try {
						br.close();
					} catch (Exception e) {}
				}
				
				Message msg = new Message();
				msg.obj = result;
				searchHandler.sendMessage(msg);
			}
		});
		dataFetcher.start();
	}
	
	/** 결과에서 페이지 정보 획득 */
	private void setPageInfo(String res) {
		// The last page has no nextPageToken, so getString throws before either field is set;
		// nextPage is then cleared so onScroll stops, and movNumber keeps its value.
		try {
			JSONObject jObj = new JSONObject(res);
			Log.d(tag, "Next page : " + jObj.getString("nextPageToken"));
			Log.d(tag, "Total Num : " + jObj.getJSONObject("pageInfo").getString("totalResults"));
			this.nextPage = jObj.getString("nextPageToken");
			this.movNumber = Integer.parseInt(jObj.getJSONObject("pageInfo").getString("totalResults"));
		} catch( Exception e ) {
			this.nextPage = null;
		}//end try
	}
	
	private SkyDataList parseJson( String jsonst ){
		SkyDataList result = new SkyDataList();
		try {
			JSONObject jobj = new JSONObject(jsonst);
			// If any item lacks a required field, the whole parse returns null and the handler
			// shows the failure toast.
			JSONArray jlist = jobj.getJSONArray("items");
			for( int i = 0; i < jlist.length(); ++i )
			{
				// 원본정보재정리
				SkyDataMap one = new SkyDataMap();
				JSONObject jone = jlist.getJSONObject(i);
				JSONObject snippet = jone.getJSONObject("snippet");
				JSONObject idp = null;
				// Search items hold videoId under "id", while playlist items hold it under
				// snippet.resourceId.
				if( this.ischannel )
					idp = jone.getJSONObject("id");
				else
					idp = snippet.getJSONObject("resourceId");
				
				one.put("PUB_YN", "Y");
				try {
					// PUB_YN becomes N when the default thumbnail URL contains "/s_vi/"; a missing
					// thumbnail leaves it as Y.
					if( snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url").indexOf("/s_vi/") > 0 ) {
						one.put("PUB_YN", "N");
					} 
				}
				catch( Exception e ) {
				}

				// The same video id is stored under several keys (id, videoId, MOV_ID) so that
				// each consumer can read its own.
				one.put("id", idp.getString("videoId"));
				one.put("videoId", idp.getString("videoId"));
				one.put("title", snippet.getString("title"));
				one.put("TIT", snippet.getString("title"));
				one.put("DESC", snippet.getString("description"));
				one.put("MOV_ID", one.getAsString("id"));	
				one.put("MDA_KND_CD", "MOV");	
				one.put("MOV_KND_CD", "YTUBE");	
				result.add(one);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	final Handler searchHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			isGetting = false;
			Util.hideWaitPopup();
			
			SkyDataList res = (SkyDataList) msg.obj;
			// A 400 result restarts loading from the first page using the playlist endpoint.
			if( res != null && res.getResultCode() == 400 ) {
				Log.d(tag, "change to SearchList : ");
				searchPlayList(true);
			}
			else if( res == null ) {
				Util.toastShort(R.string.senten_cannot_done);
			}
			else if( res.size() == 0 ) {
				Util.toastShort(R.string.senten_nodata);
			}
			else if( isResetting ) {		
				adapter.setList(res);
				isResetting = false;
			}
			else {
				adapter.addAll(res);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int flag) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 20 rows and 5 visible, lastlistidx is 15, so loading begins once the first visible
		// row is 15 or more, meaning the last row is on screen. It also needs no fetch in
		// progress, fewer loaded rows than movNumber, and a next page token.
		int lastlistidx = totalItemCount - visibleItemCount;
		if( view.getId() == R.id.lstMain && 
				firstVisibleItem >= lastlistidx &&
				totalItemCount != 0 && isGetting == false &&
				adapter.getSourceCount() < movNumber && nextPage != null ) {
			searchAct(false);
		}
	}
	
	private void searchAct( boolean resetting ) {
		// Uses whichever endpoint the id was last found to match.
		if( this.ischannel ) {
			searchChannelAct(resetting);
		}
		else {
			searchPlayList(resetting);
		}
	}
	
	@Override
	public void invalidate() {
		// The next viewSelected will load again from the first page.
		isLoaded = false;
	}

	/** 방금 보여졌을 때의 처리 */
	@Override
	public void viewSelected() {		
		// Only the first selection after creation or invalidate triggers a load.
		if( isLoaded == false ) {
			isLoaded = true;
			searchAct(true);
		}
	}

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if( tid == R.id.layNoti ) {
		}
	}

	@Override
	public View getFragmentView() {
		return myView;
	}

	@Override
	public void destroyFragmentView() {
	}

	@Override
	public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if( id.equals("getChatList") ) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// nothing to do
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setDirection();
	}
	
	private void setDirection() {
		// Gives the adapter the current screen orientation and redraws the rows.
		adapter.setDirection(base.getResources().getConfiguration().orientation);
		adapter.notifyDataSetChanged();
	}
}
