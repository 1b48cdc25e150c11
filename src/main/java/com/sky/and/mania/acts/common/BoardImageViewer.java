/*
 * Shows a swipeable gallery of the images of either a board post or a user album, chosen by which
 * sequence key the "DATA" extra carries. onCreate parses the extra and builds the layout with a
 * placeholder page. The first doResume requests the image list, and doWebResultCallback hands it
 * to setUpTabConts, which builds one page per image and opens the one named by "imgseq". The
 * header shows the position as "n/total". For board images it also shows a report button that
 * leads through a menu and a confirm dialog to a "cop" request. Static helpers prune or empty the
 * on-disk "viewer" cache.
 */
package com.sky.and.mania.acts.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.MenuDialog;
import com.sky.and.util.MenuDialogCallback;
import com.sky.and.util.Util;

import java.io.File;
import java.util.Calendar;

public class BoardImageViewer extends CommonActivity implements ViewPager.OnPageChangeListener, MenuDialogCallback, ConfirmCallback {
	private final static int MENU_WHAT_COP = 70006;
	private final static int CONFIRM_WHAT_COP = 80011;
	
	private ImageView hdrLeft = null;
	private TextView hdrTitle = null;
	private TextView hdrCount = null;
	
	private BoardImageViewPager mPager = null;
	private PageFragmentInterface[] tabs = null;
	private PageFragmentInterface nulltab = null;
	
	private boolean isLoaded = false;
	
	private SkyDataMap data = new SkyDataMap();
	private int startseq = -1;
	private String what = "BRD"; //or USR
	
	/**
	 * Deletes plain files in the external "viewer" directory whose age in whole days exceeds the
	 * boardImgAliveDays resource. Integer division truncates the age, so a file 3.9 days old
	 * counts as 3 and survives a limit of 3. Subdirectories are left alone.
	 */
	public static void generateCache(Context context) {
		File root = context.getExternalFilesDir(null);
		File path = new File(root, "viewer");
		if(path.exists()==true) {
			File[] files = path.listFiles();
			for(int i=0;i<files.length;i++) {
				if(files[i].isFile()==true) {
					int intv = (int) ( ((((Calendar.getInstance().getTimeInMillis() - files[i].lastModified())/1000)/60)/60)/24 );
					if(intv > context.getResources().getInteger(R.integer.boardImgAliveDays)) {
						files[i].delete();
					}
				}
			}
		}
	}
	
	/**
	 * Deletes every plain file in the same directory regardless of age, and does nothing when the
	 * directory does not exist.
	 */
	public static void truncateCache(Context context) {
		File root = context.getExternalFilesDir(null);
		File path = new File(root, "viewer");
		if(path.exists()==true) {
			File[] files = path.listFiles();
			for(int i=0;i<files.length;i++) {
				if(files[i].isFile()==true) {
					files[i].delete();
				}
			}
		}
	}
	
	
	/**
	 * Until the list arrives tabs is null, and the placeholder page stands in for the current
	 * page.
	 */
	public PageFragmentInterface getCurrentPage() {
		return tabs==null?nulltab:(tabs[mPager.getCurrentItem()]);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String tstr = getIntent().getStringExtra("DATA");
		
		data.parseFromTransSt(tstr);
		
		// "imgseq" names the image to open first; without it startseq stays -1, which later
		// selects the first page, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		if(getIntent().getStringExtra("imgseq")!=null) {
			startseq = Integer.parseInt(getIntent().getStringExtra("imgseq"));
		}
		// BRD_SEQ is tested first, so data carrying both keys is treated as a board.
		if(data.checkSt("BRD_SEQ")==true) what = "BRD";
		else if(data.checkSt("USR_SEQ")==true) what = "USR";
		else {
			//do interrupt!!
			finish();
		}
		
		setLayout();
		setUpData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls read the new extras; the layout and isLoaded are
		// kept, so the next doResume only reselects the current page.
		setIntent(intent);
		
		String tstr = getIntent().getStringExtra("DATA");
		
		data.parseFromTransSt(tstr);
		
		if(getIntent().getStringExtra("imgseq")!=null) {
			startseq = Integer.parseInt(getIntent().getStringExtra("imgseq"));
		}
		if(data.checkSt("BRD_SEQ")==true) what = "BRD";
		else if(data.checkSt("USR_SEQ")==true) what = "USR";
		else {
			//do interrupt!!
			finish();
		}
		
		setUpData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only the visible page, or the placeholder, is told of the change.
		if(tabs==null) nulltab.onConfigurationChanged(newConfig);
		else tabs[mPager.getCurrentItem()].onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// The cast holds because setUpTabConts fills tabs only with pageImageView instances.
		if(tabs!=null) {
			for (int i = 0; i < tabs.length; i++) {
				((pageImageView) tabs[i]).recycleBitmap();
			}
		}
		
		super.onDestroy();
	}

	/**
	 * One page stands for the placeholder while tabs is null.
	 */
	public int getPageCount() {
		return tabs==null?1:tabs.length;
	}
	
	public View getFragmentView(int tabnum) {
		return tabs==null?nulltab.getFragmentView():tabs[tabnum].getFragmentView();
	}
	
	public void destroyFragmentView(int tabnum) {
		if(tabs==null) nulltab.destroyFragmentView();
		else tabs[tabnum].destroyFragmentView();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	/**
	 * The chosen page is started and every other pageImageView is told it is unselected; the
	 * counter is 1-based, so position 2 of 5 pages shows "3/5".
	 */
	@Override
	public void onPageSelected(int position) {
		Log.d(tag, "public void onPageSelected(int arg0) {"+position);
		if(tabs==null) nulltab.viewSelected();
		else {
			tabs[position].viewSelected();
			for(int i=0;i<tabs.length;i++) {
				if(i!=position) {
					if(tabs[i] instanceof pageImageView) {
						((pageImageView)tabs[i]).viewUnselected();
					}
				}
			}
			
			hdrCount.setText((position+1)+"/"+tabs.length);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d(tag, "public void onPageScrollStateChanged(int state) {"+state);
	}
	
	private void setLayout() {
		setContentView(R.layout.act_board_image_viewer);
		
		hdrLeft = (ImageView) findViewById(R.id.hdrLeft);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		hdrCount = (TextView) findViewById(R.id.hdrCount);
		
		// The title depends on what, so the mode must be decided before this runs.
		if("BRD".equals(what)==true) hdrTitle.setText(R.string.phase_board_image);
		else hdrTitle.setText(R.string.phase_user_album);
		
		hdrLeft.setOnClickListener(this);
		
		mPager = (BoardImageViewPager) findViewById(R.id.pager);
		
		findViewById(R.id.hdrRight).setOnClickListener(this);
		
		// The placeholder is created before the adapter is attached, so the pager has a page to
		// show from the start.
		nulltab = new pageImageNull(this);
		mPager.setAdapter(new pageImgAdt(this));
		mPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Builds one page per image: boards use MDA_SEQ with the board URL resource, albums use
	 * FIL_SEQ with the user URL resource, and both pass MNA_CD.
	 */
	private void setUpTabConts(SkyDataList imgs) {
		// An empty list (the images were removed meanwhile) leaves nothing to show, so the viewer
		// closes as it does on a failure.
		if(imgs.size()==0) {
			Util.toastShort(R.string.senten_nodata);
			finish();
			return;
		}
		
		// The report button is offered only for board images.
		if("BRD".equals(what)==true) findViewById(R.id.hdrRight).setVisibility(View.VISIBLE); //신고할 수 있게
		else findViewById(R.id.hdrRight).setVisibility(View.GONE);
		
		tabs = new PageFragmentInterface[imgs.size()];
		
		if("BRD".equals(what)==true) {
			for(int i=0;i<imgs.size();i++) {
				//게시판 이미지들
				tabs[i] = new pageImageView(this, R.string.BrdImgUrl, imgs.get(i).getAsInt("MDA_SEQ"), imgs.get(i).getAsString("MNA_CD"));
			}
		}
		if("USR".equals(what)==true) {
			for(int i=0;i<imgs.size();i++) {
				tabs[i] = new pageImageView(this, R.string.UsrImgUrl, imgs.get(i).getAsInt("FIL_SEQ"), imgs.get(i).getAsString("MNA_CD"));
			}
		}
		
		// data refresh
		mPager.getAdapter().notifyDataSetChanged();
		
		// Picks the first image whose sequence equals startseq; a non-positive startseq or no
		// match leaves the first page. For example, startseq 42 with sequences 40, 42, 45 gives
		// index 1 and the header "2/3".
		int selectIndex = 0;
		if(startseq>0) {
			if("BRD".equals(what)==true) {
				for(int i=0;i<imgs.size();i++) {
					if(imgs.get(i).getAsInt("MDA_SEQ")==startseq) {
						selectIndex = i;
						break;
					}
				}
			}
			else if("USR".equals(what)==true) {
				for(int i=0;i<imgs.size();i++) {
					if(imgs.get(i).getAsInt("FIL_SEQ")==startseq) {
						selectIndex = i;
						break;
					}
				}
			}
		}
		Log.d(tag, "selected Index : "+selectIndex);
		hdrCount.setText((selectIndex+1)+"/"+imgs.size());
		mPager.setCurrentItem(selectIndex); // 선택한 이미지를 제대로 보여줌
		
		// 버퍼의 이미지를 순차적으로 load하기 위한 핵, onPageScrollStateChanged가 발생하지 않을 수 것이므로 수작업으로 해준다.
		for(int i=0;i<imgs.size();i++) ((pageImageView)tabs[i]).canStart=true;
		// setCurrentItem to the index already shown may not fire onPageSelected, so the start page
		// is started directly.
		tabs[selectIndex].viewSelected();
	}
	
	private void setUpData() {
	}
	
	/**
	 * isLoaded is set before the request, so the list is fetched only on the first resume; later
	 * resumes re-run onPageSelected to restart the current page. A null base parameter map closes
	 * the viewer.
	 */
	@Override
	public void doResume() {
		Log.d(tag, "Home resume!!!!!");
		if(isLoaded==false) {
			isLoaded = true;
			
			SkyDataMap param = doc.git().getBaseParam();
			if(param==null) {
				finish();
				return;
			}
			
			// Each mode calls its own service id, which doWebResultCallback matches by name.
			if("BRD".equals(what)==true) {
				param.put("BRD_SEQ", data.getAsString("BRD_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "getBoardImgList", param, true);
			}
			else if("USR".equals(what)==true) {
				param.put("USR_SEQ", data.getAsString("USR_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "getUserImageList", param, true);
			}
			
		}
		else { //pause 상태에서 복귀라 판단
			onPageSelected(mPager.getCurrentItem());
		}
	}
	
	@Override
	public void doPause() {
	}
	
	@Override
	public boolean aliveOrDie() {
		return true;
	}
	
	@Override
	public void OnSkyEvent(SkyEvent se) {
		int vid = se.obj.getId();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int tid = v.getId();
		
		if(tid==R.id.hdrLeft) {
			
			finish();
		}
		else if(tid==R.id.hdrRight) { // 일단은, 이미지 신고 기능만 넣어둠
			// Six report reasons are offered; whichever is picked, menuDialogCallback shows the
			// same confirmation.
			SkyDataList menulist = new SkyDataList();
			
			menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_sex));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_ad));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_violence));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_again));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_fuck));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_cont));
			
			new MenuDialog(this, MENU_WHAT_COP, menulist, null);
		}
	}
	
	@Override
	public void doWebResultCallback(String module, String id, int resultcode,
			SkyDataMap result, SkyDataMap param) {
		// Board lists arrive under "imgs" and album lists under "list". On failure the server's
		// ErrSt text is shown if present, otherwise a generic network error, and the viewer
		// closes.
		if(id.equals("getBoardImgList")==true) {
			if(resultcode==1) {
				//정상 처리 된 경우에만 setting
				SkyDataList imgs = result.getAsSkyList("imgs");
				setUpTabConts(imgs);
			} else {
				if(result!=null && result.checkSt("ErrSt")==true) Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
				finish();
			}
		} else if(id.equals("getUserImageList")==true) {
			if(resultcode==1) {
				//정상 처리 된 경우에만 setting
				SkyDataList imgs = result.getAsSkyList("list");
				setUpTabConts(imgs);
			} else {
				if(result!=null && result.checkSt("ErrSt")==true) Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
				finish();
			}
		} else if(id.equals("cop")==true) {
			if(resultcode==1) {
				Util.toastShort(R.string.senten_cop_after);
			}
			else if(resultcode==-1) {
				Util.toastShort(R.string.senten_already_coped);
			}
			else {
				if(result!=null && result.checkSt("ErrSt")==true) Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
			}
		}
	}
	
	@Override
	public void menuDialogCallback(int forwhat, int resultIdx,
			Object parameter) {
		if(forwhat==MENU_WHAT_COP) {
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_COP, Util.getString(R.string.exp_cop), Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		}
	}
	
	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		// The report sends USR_SEQ as the target, BRD_SEQ as the main sequence and the image
		// sequence of the pager's current page at confirmation time as SUB_SEQ.
		if(result==true && what==CONFIRM_WHAT_COP) {
			
			SkyDataMap wparam = doc.git().getBaseParam();
			if(wparam==null) {
				finish();
				return;
			}
			
			wparam.put("TAR_SEQ", data.getAsString("USR_SEQ"));
			wparam.put("COP_KND", "IMG");
			wparam.put("MAN_SEQ", data.getAsString("BRD_SEQ"));
			wparam.put("SUB_SEQ", ((pageImageView)tabs[mPager.getCurrentItem()]).getImgSeq() );
			wparam.put("CNT", data.getAsString("COP_CNT"));
			SkyWebServiceCaller.webServiceAction(this, "maniam", "cop", wparam, true);
		}
	}
	
}
