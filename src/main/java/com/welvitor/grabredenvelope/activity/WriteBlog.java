/*
 * Lets the user compose a post with text, up to three uploaded images, an optional place and a
 * visibility setting, then submits it as JSON. Tapping an image slot stores the slot in position
 * and opens SettingPhoto. Its result code starts the camera or the gallery, and the returned image
 * is resolved to a file path and uploaded on a worker thread. handlerImg then stores the server
 * path in url1..url3 and shows it. Place and visibility come back through onActivityResult.
 * Publishing validates the text, posts the JSON from getPostParameters off the UI thread and
 * finishes through submitHandler.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.AddressInfo;
import com.welvitor.grabredenvelope.common.PersistenceKey;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.service.HttpImgLoad;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteBlog extends Activity {
    private LinearLayout btnBack;
	private Button btnRight;
	private Dialog progressDialog = null;
	private TextView tvTitle,tvAddress,tvPermissionType;
	private ImageView ivImg1,ivImg2,ivImg3;
	private EditText etContent;
	private RelativeLayout rltShare,rltSelectAddress,rltWhoCanSee;
	private AddressInfo addressInfo;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * url1..url3 hold the server paths returned by the upload, which feed the "photos" array;
	 * localUrl1..localUrl3 keep the chosen local file path for each slot.
	 */
	private String url1="",url2="",url3="",localUrl1="",localUrl2="",localUrl3="";//动态看图地址
	private String photoBase64; 
	/**
	 * Image slot 1..3 set by the last image tap; with 0 the switches in getPath and setImage
	 * assign no slot.
	 */
	private int position = 0;
	/**
	 * True on the camera path, where getPath reuses the photoUri created in takePhoto instead of
	 * the result intent's data.
	 */
	private boolean isTakePhoto;
	private String picPath = "";//选择本地图片路径
	private String[] items = new String[] {"选择本地图片", "拍照"};
	private Uri photoUri;
	
	/**
	 * Values 0..3 map to labels in getPermissionType; for 2 listUserIds is sent as whiteList, for
	 * 3 as blackList.
	 */
	private int permissionType = 0;//权限控制
	private List<Integer> listUserIds = new ArrayList<Integer>();//权限控制用户id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_blog);
		
		initTitleBar();
		initView();
	}
	
	
	/**
	 * Forwards each touch event to the Bugtags SDK, paired with the onPause and onResume hooks
	 * below.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		
		return super.dispatchTouchEvent(event);
	}


	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}


	private void initTitleBar() {
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("发布");
		btnRight.setOnClickListener(viewClick);
		
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("发布动态");
	}
	
	private ImageLoader mImageLoader;
	private void initView() {
		mImageLoader = ImageLoader.getInstance();
		etContent = (EditText) findViewById(R.id.writeBlog_etContent);
		ivImg1 = (ImageView) findViewById(R.id.writeBlog_ivImg1);
		ivImg1.setOnClickListener(viewClick);
		ivImg2 = (ImageView) findViewById(R.id.writeBlog_ivImg2);
		ivImg2.setOnClickListener(viewClick);
		ivImg3 = (ImageView) findViewById(R.id.writeBlog_ivImg3);
		ivImg3.setOnClickListener(viewClick);
		rltSelectAddress = (RelativeLayout) findViewById(R.id.writeBlog_rltSelectAddress);
		rltSelectAddress.setOnClickListener(viewClick);
		rltShare = (RelativeLayout) findViewById(R.id.writeBlog_rltShare);
		rltShare.setOnClickListener(viewClick);
		rltWhoCanSee = (RelativeLayout) findViewById(R.id.writeBlog_rltWhoCanSee);
		rltWhoCanSee.setOnClickListener(viewClick);
		tvAddress = (TextView) findViewById(R.id.writeBlog_tvAddress);
		tvPermissionType = (TextView) findViewById(R.id.writeBlog_tvPermissionType);
		
		// One loading dialog is shared by the submit and upload flows; each handler dismisses it
		// when its message arrives.
		progressDialog = UIUtil.createLoadingDialog(this, "正在提交...");
	}
	
	/**
	 * The only required field is non-blank text; images, place and visibility are optional.
	 */
	private boolean isOK() {
        boolean isOK= true;
        if(StringUtil.trimSpace(etContent.getText().toString()).equals("")) {
        	UIUtil.toastShow(this, "请输入分享内容");
        	isOK = false;
        }
        
        return isOK;		
	}   	
		
	/***************************提交的内容************************************/
	public void requestSubmitBlog() {
		 
		// Shown on the UI thread before the background post; submitHandler dismisses it on every
		// outcome.
		progressDialog.show();
		
		 TaskUtil.submit(new postSubmitBlogThread());
}

	 /**
	  * Run through TaskUtil so the network post in postSubmitBlog does not block the UI thread.
	  */
	 class postSubmitBlogThread implements Runnable{
			@Override
			public void run() {
				postSubmitBlog();
			}
	}

	/**
	 * Runs on a worker thread and reports back through submitHandler. An empty reply or unparsable JSON
	 * sends 120, as a reply with success false does.
	 */
	private void postSubmitBlog() {
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_submit_blog), getPostParameters(), this);	
		if(!(response == null || response.equalsIgnoreCase(""))) {
			try {	
				JSONObject jsonObject = new JSONObject(response);
				// A missing "success" key throws JSONException, which also ends in message 120.
				boolean state = jsonObject.getBoolean("success");
				if (state) {
					Message m = submitHandler.obtainMessage(110);
					submitHandler.sendMessage(m);
				} else {
					Message m = submitHandler.obtainMessage(120);
					submitHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				submitHandler.sendEmptyMessage(120);
			}				
		} else {
			submitHandler.sendEmptyMessage(120);
		}
	}    
	
	/**
	 * Example: permissionType 2 with ids [5,7] gives
	 * {"permissionType":2,"whiteList":[5,7],"blackList":[]}. Both lists are always present and
	 * stay empty for types 0 and 1.
	 */
	private String getPostParameters() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", etContent.getText().toString());
			
			/************************权限控制方式************************************/
			JSONObject objPerMission = new JSONObject();
			objPerMission.put("permissionType", permissionType);
			JSONArray whiteList = new JSONArray();
			JSONArray blackList = new JSONArray();
			if(permissionType == 2) {
				for(int i=0; i<listUserIds.size(); i++) {
					whiteList.put(listUserIds.get(i));
				}				
			}else if(permissionType == 3) {
				for(int i=0; i<listUserIds.size(); i++) {
					blackList.put(listUserIds.get(i));
				}
			}
			objPerMission.put("whiteList", whiteList);
			objPerMission.put("blackList", blackList);
			
			jsonObject.put("perMission", objPerMission);
			// Without a chosen place, MainActivity's static coordinates are sent with an empty
			// poiName.
			if(addressInfo == null) {
				jsonObject.put("lng", MainActivity.myLongitude);
				jsonObject.put("lat", MainActivity.myLatitude);
				jsonObject.put("poiName", "");
			}
			else {
				jsonObject.put("lng", addressInfo.getLot());
				jsonObject.put("lat", addressInfo.getLat());
				jsonObject.put("poiName", addressInfo.getTitle());
			}
			 
			// Filled slots are packed to the front: j advances only on a write. With url1 "", url2
			// "a" and url3 "b" the array is ["a","b"]. Slots holding the text "null" are skipped
			// like empty ones.
			JSONArray photoArray = new JSONArray();
			int j = 0;//j是jsonArray的下标
			if(!this.url1.equals("") && !this.url1.equals("null")) photoArray.put(j++, this.url1);
			if(!this.url2.equals("") && !this.url2.equals("null")) photoArray.put(j++, this.url2);
			if(!this.url3.equals("") && !this.url3.equals("null")) photoArray.put(j, this.url3);
			jsonObject.put("photos", photoArray);
         
		} catch (JSONException e) {
			// On a JSON error the object built so far is still returned.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Converts the visibility code to its display label; any value other than 0, 1 or 2 gets the
	 * last label.
	 */
	private String getPermissionType(int permissionType) {
		if(permissionType==0) return "公开";
		else if(permissionType==1) return "私密";
		else if(permissionType==2) return "部分可见";
		else return "不给谁看";
	}
	 /**
	  * Created as a field on the UI thread, so handleMessage runs there. Code 110 shows a toast,
	  * returns result 212 to the caller and finishes; any other code only dismisses the dialog.
	  */
	 Handler submitHandler=new Handler(){          
	        public void handleMessage(Message msg) { 
	        	if(110 == msg.what) {	  
	        		UIUtil.toastShow(WriteBlog.this, "发布成功");
	        		setResult(212);
	        		WriteBlog.this.finish();
	        	}else {
	        		
	        	}	
	        	
	        	progressDialog.dismiss();
	        }          
	    }; 
	/*************************************************************************************************************/	    
	
	View.OnClickListener viewClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				 WriteBlog.this.finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				 if(isOK()) {
					    requestSubmitBlog();
				 }
				break;
			// The slot is recorded before SettingPhoto opens because the chosen image only arrives
			// later in onActivityResult.
			case R.id.writeBlog_ivImg1:				
				position=1;
				showSelectImgDialog();
				break;
			case R.id.writeBlog_ivImg2:
				position=2;
				showSelectImgDialog();
				break;
			case R.id.writeBlog_ivImg3:
				position=3;
				showSelectImgDialog();
				break;
			case R.id.writeBlog_rltSelectAddress:
				// Every child activity is started with request code 201, so onActivityResult tells
				// the replies apart by result code alone.
				intent = new Intent(WriteBlog.this, GaoDePoiSearch.class);
				startActivityForResult(intent, 201);
				break;
			case R.id.writeBlog_rltWhoCanSee:
				intent = new Intent(WriteBlog.this, WhoCanSee.class);
				intent.putExtra("PermissionType", permissionType);
				startActivityForResult(intent, 201);
				break;
			// Ends the screen with result 211 without submitting anything.
			case R.id.writeBlog_rltShare:
				setResult(211);
			    WriteBlog.this.finish();
				break;
			}
		}
	}; 

	/**************************图片上传*****************************************************************************************/
	public void showSelectImgDialog() {
		Intent intent = new Intent(this, SettingPhoto.class);
		intent.putExtra("Title", "上传图片");
		startActivityForResult(intent, 201);
	}

	/**
	 * Inserts an empty MediaStore row to get a URI and passes it as EXTRA_OUTPUT so the camera
	 * writes there. photoUri is kept for getPath. When external storage is not mounted, only a
	 * toast is shown.
	 */
	private void takePhoto() {
		String status=Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);    
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
			startActivityForResult(intent, 201);
		}else UIUtil.toastShow(WriteBlog.this, "内存卡不存在");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 211 comes from the place search with an AddressInfo; 212 comes from WhoCanSee with the
		// type and the "UserIds" list.
		if(resultCode==211) { 
			addressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
			tvAddress.setText(addressInfo.getTitle());
		}else if(resultCode==212) { 
			permissionType = data.getIntExtra("PermissionType", 0);
			listUserIds = (List<Integer>) data.getSerializableExtra("UserIds");
			tvPermissionType.setText(getPermissionType(permissionType));		
		}
		else if (resultCode==PersistenceKey.RESULT_CODE_TAKE_PHOTO) { //拍照
			 this.isTakePhoto = true; 
			 takePhoto();
		}
		else if(resultCode==PersistenceKey.RESULT_CODE_SELECT_IMG){ //选择本地图片	
			this.isTakePhoto = false;
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);			 
			startActivityForResult(intent, 201);
		}else if(resultCode!=0){
			getPath(data,requestCode);
		}  
		super.onActivityResult(requestCode, resultCode, data);
	}

	/******************************************选择本地图片************************************************************/
	private void getPath(Intent data,int requestCode) {	
		if(this.isTakePhoto==true){}
		else{	
			if(data==null){
				UIUtil.toastShow(WriteBlog.this, "回调数据为null");
				return;
			}
		    photoUri = data.getData(); 
			if(photoUri==null ){
				UIUtil.toastShow(WriteBlog.this, "选择图片文件出错");				
				return;
			}
		}
		String[] projection = {MediaStore.Images.Media.DATA};		
		// managedQuery ties the cursor's lifecycle to this activity.
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if(cursor!=null ){
			 int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			 cursor.moveToFirst();
			 picPath = cursor.getString(columnIndex);
		}	
		if(picPath!=null&& ( picPath.endsWith(".png")||picPath.endsWith(".PNG")||picPath.endsWith(".jpg")||picPath.endsWith(".JPG")) ){
			switch (this.position) {
			case 1:
				this.localUrl1=picPath;
				break;
			case 2:
				this.localUrl2=picPath;
				break;
			case 3:
				this.localUrl3=picPath;
				break;			 
			default:				 
				break;
			}
			// The local path is recorded first; the server path is stored only when handlerImg
			// receives message 100.
			postPhoto(picPath);
		}else{
			UIUtil.toastShow(WriteBlog.this, "选择图片文件不正确");
		}
	}

   /**
    * Message 100 carries the uploaded image's server path in obj. 101 marks a failed upload or
    * unreadable reply, and both codes dismiss the dialog.
    */
   Handler handlerImg=new Handler(){          
        public void handleMessage(Message msg) { 
        	if(100 == msg.what) {	  
        		String url = msg.obj.toString();
        		setImage(url);
        	}else if(101  == msg.what) {
        		UIUtil.toastShow(WriteBlog.this, "图片上传失败");
        	}		
        	progressDialog.dismiss();
        }          
    };

	public void postPhoto(String picPath) {
		progressDialog.show();
		 TaskUtil.submit(new postPhotoThread(picPath));		 
	}	
	class postPhotoThread implements Runnable{
		private String picPath;
		public postPhotoThread(String picPath) {
			this.picPath = picPath;
		}
		@Override
		public void run() {
			 requestPostPhoto(this.picPath);
		}
	}	
	
	private void requestPostPhoto(String picPath) {
		// The upload URL is a fixed host base plus the API path from the post_upload_photo
		// resource.
		String url="http://app.example:80/redenvelopeapp/rest"+ApiUtil.formatUrl(this, R.string.post_upload_photo);
		// A null reply counts as failure. Otherwise the "body" string is taken as the server path,
		// and a reply without it sends 101.
		String res = HttpImgLoad.uploadFile(new File(picPath), url, 2);
		if(res!=null ){
			try {
				JSONObject jsonObject = new JSONObject(res);
				String imgUrl = jsonObject. getString("body") ;
				Message m=handlerImg.obtainMessage(100, imgUrl);
				handlerImg.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m=handlerImg.obtainMessage(101);
				handlerImg.sendMessage(m);
			}
		}else{
			Message m=handlerImg.obtainMessage(101);
			handlerImg.sendMessage(m);
		}
	}	 
	
	/**
	 * Only logs image-loading progress; the loaded bitmap is not otherwise used.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener(){
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			System.out.println("onLoadingStarted...");
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			System.out.println("onLoadingFailed...");
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			System.out.println("onLoadingComplete...");
			
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			System.out.println("onLoadingCancelled...");
			
		}
	};
	/**
	 * position is read when the message is handled, not when the upload began. The stored path is
	 * relative, so the host base is prefixed only for display.
	 */
	private void setImage(String url) {
		switch (this.position) {
		case 1:
			this.url1=url;
			mImageLoader.displayImage("http://app.example"+this.url1, ivImg1,mImageLoadingListener);
			break;
		case 2:
			this.url2=url;
			mImageLoader.displayImage("http://app.example"+this.url2, ivImg2,mImageLoadingListener);
			break;
		case 3:
			this.url3=url;
			mImageLoader.displayImage("http://app.example"+this.url3, ivImg3,mImageLoadingListener);
			break;			 
		default:
			break;
		}
		 
	}

}
