/*
 * Collects payout account details and an ID photo and saves them to the server. On selection the
 * page fetches getAccInfo once, and setInfo copies the returned map into the four fields and
 * starts loading the stored ID image. Tapping the image opens a camera or gallery menu, and
 * onActivityResult records the picked or captured file in idImgFile and shows a preview. Saving
 * checks for a photo and four non-empty fields, then sends saveAccInfo without a file or
 * saveAccInfoFile with a prepared copy. Either reply replaces info and refreshes the fields.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.MenuDialog;
import com.sky.and.util.MenuDialogCallback;
import com.sky.and.util.Util;

import java.io.File;

/**
 * 출금을 위한 지불 정보수집 화면
 * 
 */
public class pagePstOutInfo extends PageFragmentInterface implements View.OnClickListener, OnSkyListener,MenuDialogCallback{

	/**
	 * Identifies the photo menu's answer in menuDialogCallback.
	 */
	private final static int MENU_WHAT_PIC=20003;
	/**
	 * Request codes passed to startActivityForResult from menuDialogCallback and matched in
	 * onActivityResult.
	 */
	private static final int REQ_ACT_GALLERY = 45456;
	private static final int REQ_ACT_CAMERA = 45457;
	
	private String tag="pagePstOutInfo";
	
	private View myView=null;
	
	private ImageView ivIdImg=null;
	private EditText etPhono=null;
	private EditText etAccBnk=null;
	private EditText etAccNm=null;
	private EditText etAccNo=null;
	private View butSave=null;
	
	private boolean isLoaded=false;
	
	//이미지 상태
	private File idImgFile=null;	//원본 파일
	/**
	 * Account map from the last getAccInfo or save reply. Its ID_PIC_SEQ tells whether the server
	 * already holds an ID photo.
	 */
	private SkyDataMap info=new SkyDataMap();
	
	/**
	 * 생성자.
	 * @param base
	 */
	public pagePstOutInfo(CommonActivity base) {
		this.base=base;
		setUpLayout();
	}
	/**
	 * 화면 구성
	 */
	private void setUpLayout(){
		myView = LayoutInflater.from(base).inflate(R.layout.page_pstout_info, null);
		ivIdImg=(ImageView) myView.findViewById(R.id.ivIdImg);
		etPhono=(EditText) myView.findViewById(R.id.etPhono);
		etAccBnk=(EditText) myView.findViewById(R.id.etAccBnk);
		etAccNm=(EditText) myView.findViewById(R.id.etAccNm);
		etAccNo=(EditText) myView.findViewById(R.id.etAccNo);
		butSave=myView.findViewById(R.id.butSave);
		
		ivIdImg.setOnClickListener(this);
		butSave.setOnClickListener(this);
	}

	private void setUpData(){
		
	}
	
	@Override
	public void OnSkyEvent(SkyEvent se) {
		switch (se.obj.getId()) {	}
	}


	private void loadFromServer() {
		SkyDataMap wparam=doc.git().getBaseParam();
		SkyWebServiceCaller.webServiceAction(this, "cas", "getAccInfo", wparam, true);
	}

	/**
	 * 갱신
	 */
	@Override
	public void invalidate(){
		isLoaded=false;
	}
	
	@Override
	public void viewSelected() {
		if(!isLoaded){
			loadFromServer();
			isLoaded=true;
		}
	}
	
	@Override
	public void onClick(View v) {
		int tid=v.getId();
		if(tid==R.id.ivIdImg){
			SkyDataList menulist=new SkyDataList();
			menulist.add(MenuDialog.makeMenuItem(base,R.string.menu_camera));
			menulist.add(MenuDialog.makeMenuItem(base,R.string.menu_gallery));
			// The answer arrives in menuDialogCallback with resultIdx set to the chosen item's
			// string resource id.
			new MenuDialog(this,MENU_WHAT_PIC, menulist, null);
		}else if(tid==R.id.butSave){
			SkyDataMap wparam=doc.git().getBaseParam();
			wparam.put("ACC_NM", etAccNm.getText().toString());
			wparam.put("ACC_BNK", etAccBnk.getText().toString());
			wparam.put("ACC_NO", etAccNo.getText().toString());
			wparam.put("PHO_NO", etPhono.getText().toString());
			// An ID photo is required unless one is already on the server (ID_PIC_SEQ from
			// getAccInfo, which may send none) or a new file has been picked. This check runs before
			// the field check.
			if((info==null || !info.checkSt("ID_PIC_SEQ")) && idImgFile==null){
				Util.toastShort("신분증 사진을 지정하세요.");
				return;
			}
			
			// All four values must be non-empty. A single blank field aborts with one toast and
			// sends nothing.
			if(wparam.checkSt("ACC_NM") && wparam.checkSt("ACC_BNK") && wparam.checkSt("ACC_NO") && wparam.checkSt("PHO_NO")){
				// With no new photo, saveAccInfo sends no file. webResultCallback answers it as it
				// answers saveAccInfoFile.
				if(idImgFile==null){
					SkyWebServiceCaller.webServiceAction(this, "cas", "saveAccInfo", wparam, null, true);
				}else{
					// The picked file is not sent as is. generateImageFileForSend writes a copy
					// into the send temp file, and a null result is treated like an oversized one.
					File tofile=Util.getSendTmpFile(base);
					tofile=Util.generateImageFileForSend(idImgFile, tofile);
					
					//파일크기 오버 (7M)
					if(tofile==null||tofile.length()>(1024*1024*7)){
						Util.toastLong(R.string.senten_too_big_file);
						return;
					}
					SkyWebServiceCaller.webServiceAction(this, "cas", "saveAccInfoFile", wparam, tofile, true);
				}
			}else{
				Util.toastShort("입력되지 않은 필드가 있습니다.");
				return;
			}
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
	public void onDestroy() {

	}

	@Override
	public void webResultCallback(String module,String id, int resultcode,
			SkyDataMap result,SkyDataMap param) {
		if(id.equals("getAccInfo")){
			if(resultcode==1){
				// info is replaced wholesale, so setInfo and the photo check in onClick both read
				// the latest server state.
				info=result.getAsSkyMap("accinfo");
				setInfo();
			}else if(result!=null && result.checkSt("ErrSt") ){
				Util.toastShort(result.getAsString("ErrSt"));
			}else Util.toastShort(R.string.err_inet_com);
		}else if(id.equals("saveAccInfoFile") || id.equals("saveAccInfo")){
			if(resultcode==1){
				Util.toastShort("저장 되었습니다.");
				// A successful save resets the fields to the values the server returns.
				info=result.getAsSkyMap("accinfo");
				setInfo();
			}else if(result!=null && result.checkSt("ErrSt") ){
				Util.toastShort(result.getAsString("ErrSt"));
			}else Util.toastShort(R.string.err_inet_com);
		}
	}

	

	private void setInfo(){
		// A reply without an accinfo map leaves every field as it is.
		if(info!=null){
			etAccNm.setText(info.getAsString("ACC_NM"));
			etAccNo.setText(info.getAsString("ACC_NO"));
			etAccBnk.setText(info.getAsString("ACC_BNK"));
			etPhono.setText(info.getAsString("PHO_NO"));
			// The server image is fetched only when a sequence is present. Otherwise the view
			// keeps whatever preview it already shows.
			if(info.checkSt("ID_PIC_SEQ")){
				ChangImgLoader.getInstance().addToList(info.getAsString("ID_PIC_SEQ"), ivIdImg,R.string.IdImgUrl,DefaultChangImgHandler.getInstance());
			}
		}
	}
	
	/**
	 * 이미지 선택 결과 처리
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag,"onActivityResult("+requestCode+","+resultCode+","+data);
		if(requestCode==REQ_ACT_GALLERY && base.RESULT_OK == resultCode){//앨범으로 부터...		    
        	// data is read only for a RESULT_OK answer to the gallery request.
        	Uri selectedImageUri = data.getData();	
        	String selectedImagePath=Util.getImageMediaPath(base, selectedImageUri);
        	// Once idImgFile is set, the next save goes through saveAccInfoFile.
        	idImgFile=new File(selectedImagePath);
    		Bitmap bitmap=Util.getBitMapFromfileByLong(idImgFile,500);
			ivIdImg.setImageBitmap(bitmap);
		}else if(requestCode==REQ_ACT_CAMERA && base.RESULT_OK == resultCode){
			// The camera wrote its picture to the path handed over in menuDialogCallback, so the
			// file is looked up again with the same tmpCameraFile arguments. Changing "prf" in one
			// place breaks the other.
			idImgFile =Util.tmpCameraFile(this.base,"prf");
			Bitmap bitmap=Util.getBitMapFromfileByLong(idImgFile,500);
			ivIdImg.setImageBitmap(bitmap);
		}
		Log.d(tag, "onActivityResult handled by IABUtil.");
	}

	/**
	 * configuration 변경시 처리
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * 메뉴 다이얼 로그
	 * 
	 */
	
	@Override
	public void menuDialogCallback(int forwhat, int resultIdx, Object parameter) {
		if(forwhat==MENU_WHAT_PIC){
			if(resultIdx == R.string.menu_camera){
	        	Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        	File tmpfile=Util.tmpCameraFile(base,"prf");
	    		// Any leftover capture at that path is removed first, so onActivityResult reads
	    		// only the new picture.
	    		if(tmpfile.exists())tmpfile.delete();
	    		// The camera writes the full image to this file instead of returning it in the
	    		// result intent.
	    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));	    		
	        	base.startActivityForResult(intent, REQ_ACT_CAMERA);
			}
			if(resultIdx == R.string.menu_gallery){
		    	// 앨범 선택 앱으로 이동...
		    	Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    	base.startActivityForResult(galleryIntent, REQ_ACT_GALLERY);	    	
			}
		}
	}
	
	
	
}
