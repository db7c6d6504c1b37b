/*
 * Shows and edits the signed-in user's profile. onCreate wires the views and starts two TaskUtil
 * jobs: one fetches the profile JSON into userData, the other fetches the gallery pictures into
 * picture8List, and each posts a Message to a main-thread Handler that fills the views or rebuilds
 * the grid. Each field is edited in a child activity started for result, and onActivityResult
 * dispatches mostly on resultCode, keeps the returned UserData and copies key fields into
 * Common.USER. Avatar changes go crop, then upload, then requestMofify, which posts the whole
 * profile; gallery uploads go by file path and then reload the list. progressDialog is shared and
 * replaced by each request, so handlers dismiss whichever dialog is current.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.MyImg8ListAdapter;
import com.welvitor.grabredenvelope.bean.Photo;
import com.welvitor.grabredenvelope.bean.Picture;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.GetInfoBgThread;
import com.welvitor.grabredenvelope.common.PersistenceKey;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.service.HttpImgLoad;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.ImgUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料
 * 
 * @ClassName: MyDetailedInfo
 */

public class MyDetailedInfo extends Activity {

	/* 请求识别码 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Gallery, camera and crop codes used by the switch at the end of onActivityResult, which is
	 * reached only when resultCode matches none of the earlier branches.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;

	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "headImage.png";

	private ImageLoader mImageLoader;

	private LinearLayout btnBack;
	private RelativeLayout rltMaritalStatus;
	private RelativeLayout rltWeixin;
	private RelativeLayout rltQQ;
	private RelativeLayout rltBirthday;
	private RelativeLayout rltHobby;
	private RelativeLayout rltRemark;
	private RelativeLayout rltBlog;
	private RelativeLayout rltPhone;
	private RelativeLayout rltArea;
	private RelativeLayout rltName;
	private RelativeLayout rltEmail;

	private TextView tvTitle;
	private TextView tvMaritalStatus;
	private TextView tvWeixin;
	private TextView tvQQ;
	private TextView tvBirthday;
	private TextView tvHobby;
	private TextView tvRemark;
	private TextView tvPhone;
	private TextView tvArea;
	private TextView tvNickName;
	private TextView tvEmail;

	private TextView tvUserName;
	private TextView tvInviteCode;

	private ImageView ivPhoto;
	private ImageView ivSex;

	private GridView gvPhoto;
	private ImageView ivPhoto1;
	private ImageView ivPhoto2;
	/**
	 * setViewData reads at most the first two entries to fill the two thumbnails.
	 */
	private List<Photo> photos = new ArrayList<Photo>();

	private ImageView ivBg;
	
	private ArrayList<String> listUrl = new ArrayList<String>();

	private Bitmap photo;
	private MyImg8ListAdapter adapter8;

	/**
	 * Sent as "avtor" by getPostParameters and copied into userData by handlerModify on success;
	 * set from the upload result in handlerImg or from the current avatar before an area save.
	 */
	private String photoUrl;
	/**
	 * Names returned by the area picker; onActivityResult looks them up to ids before saving.
	 */
	private String myProvines;
	private String myCity;
	private String myDistrict;
	/**
	 * Replaced by every request method, so a handler's dismiss closes the most recently created
	 * dialog.
	 */
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();// 封装get/post请求

	/**
	 * Null until getUserInfo parses a response; most editor results replace the whole object with
	 * the copy they return.
	 */
	private UserData userData;
	private Drawable drawable;
	private String[] items = new String[] { "选择本地图片", "拍照" };

	private String picPath = "";
	/**
	 * Set by takePhoto to an inserted MediaStore row before the camera starts, or by getPath from
	 * the picked intent's data.
	 */
	private Uri photoUri;
	private List<Picture> picture8List = new ArrayList<Picture>();

	/**
	 * Tells getPath whether photoUri already came from takePhoto or must be read from the result
	 * intent.
	 */
	private boolean isTakePhoto;
	/**
	 * Id of the gallery picture being edited; 0 means a new slot. It picks the SettingPhoto title
	 * and is sent with uploads and deletes.
	 */
	private int imgId = 0; // 图片ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detailed_info);
		// Views and the first dialog must exist before the two requests, because their handlers
		// touch both.
		initTitleBar();
		initView();
		requestUserInfo();
		request8Img();
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every touch to Bugtags before normal dispatch, and the result of the normal
		// dispatch is returned unchanged.
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 203 comes back from the delete confirmation; resultCode 99 clears the list before
		// reloading, because get8Img appends to it.
		if (requestCode == 203) { // 删除图片
			if (resultCode == 99) {
				picture8List.clear();
				request8Img();
			}
		} else if (requestCode == 202) {
			// requestCode 202 is shared by the SettingPhoto menu and by the camera or picker
			// launched from it, so resultCode decides: the three PersistenceKey codes are menu
			// choices, 0 is a cancel, and any other code is an image result passed to getPath.
			if (resultCode == PersistenceKey.RESULT_CODE_DEL_PHOTO) {
				Intent intent = new Intent(MyDetailedInfo.this, IsDelImg.class);
				intent.putExtra("Id", imgId);
				// The confirmation is started with 203, so a confirmed delete returns to the
				// reload branch above.
				startActivityForResult(intent, 203);
			} else if (resultCode == PersistenceKey.RESULT_CODE_TAKE_PHOTO) {
				isTakePhoto = true;
				takePhoto();
			} else if (resultCode == PersistenceKey.RESULT_CODE_SELECT_IMG) {
				isTakePhoto = false;
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The picker reuses 202 so its result falls into the final else of this branch and
				// reaches getPath with isTakePhoto false.
				startActivityForResult(intent, 202);
			} else if (resultCode == 0) {

			} else {
				getPath(data, requestCode);
			}
		} else if (resultCode == 212) {
			// 签名
			userData = (UserData) data.getSerializableExtra("UserData");
			// From here on the branch is chosen by resultCode alone, whatever requestCode started
			// the editor; each editor branch takes its edited UserData copy from the "UserData"
			// extra and refreshes one view.
			tvRemark.setText(userData.getPersonalWords());
		} else if (resultCode == 211) {
			// 区域
			myProvines = data.getStringExtra("ProviceName");
			myCity = data.getStringExtra("CityName");
			myDistrict = data.getStringExtra("DistrictName");

			tvArea.setText(myProvines + " " + myCity + " " + myDistrict);
			// Each name is mapped back to its numeric id through UserUtil, because the server
			// stores ids.
			userData.setprovinceId(UserUtil
					.searchProvinceId(myProvines, this));
			userData.setcityId(UserUtil.searchCityId(myCity, this));
			userData.setdistrict(UserUtil.searchDistrictsId(myDistrict, this));
			// photoUrl is loaded with the current avatar before saving, because getPostParameters
			// sends photoUrl as "avtor" and handlerModify writes it back as the avatar on success.
			// Without this, an area change would overwrite the avatar.
			photoUrl = userData.getavtor();
			requestMofify();
		} else if (resultCode == 213) {
			// 手机
			userData = (UserData) data.getSerializableExtra("UserData");
			tvPhone.setText(userData.getmobile());
		} else if (resultCode == 214) {
			// 爱好
			userData = (UserData) data.getSerializableExtra("UserData");
			tvHobby.setText(userData.getHobby());
		} else if (resultCode == 215) {
			// 昵称
			userData = (UserData) data.getSerializableExtra("UserData");
			tvNickName.setText(userData.getnickName());
			// A sex value of 0 shows the female icon, and any other value shows the male icon.
			if (userData.getsex() == 0) {
				ivSex.setImageResource(R.drawable.sex_female);
			} else {
				ivSex.setImageResource(R.drawable.sex_male);
			}

		} else if (resultCode == 216) {
			// 邮箱
			userData = (UserData) data.getSerializableExtra("UserData");
			tvEmail.setText(userData.getemail());
		} else if (resultCode == 217) {
			// QQ
			userData = (UserData) data.getSerializableExtra("UserData");
			tvQQ.setText(userData.getQq());
		} else if (resultCode == 218) {
			// 微信
			userData = (UserData) data.getSerializableExtra("UserData");
			tvWeixin.setText(userData.getWeixin());
		} else if (resultCode == 219) {
			// 生日
			userData = (UserData) data.getSerializableExtra("UserData");
			// The birthday is kept as a seconds string; appending "000" makes milliseconds, so
			// "1500000000" parses to 1500000000000 before it is formatted as yyyy-MM-dd.
			tvBirthday.setText(Common.getFormatTime(
					Long.parseLong(userData.getbirthday() + "000"), "yyyy-MM-dd"));
		} else if (resultCode == 220) {
			// 婚姻状态
			userData = (UserData) data.getSerializableExtra("UserData");
			// setState turns the affection code into its label.
			setState();
		} else if (resultCode == PersistenceKey.RESULT_CODE_SELECT_IMG) {
			// The avatar paths: SettingPhoto opened by showAvatarDialog with 201 returns these
			// menu codes, and the chosen source then comes back with IMAGE_REQUEST_CODE or
			// CAMERA_REQUEST_CODE.
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery,
					IMAGE_REQUEST_CODE);
		} else if (resultCode == PersistenceKey.RESULT_CODE_TAKE_PHOTO) {
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With a card present, the camera writes to DCIM/headImage.png, the same file that the
			// CAMERA_REQUEST_CODE case reopens for cropping; without a card no output file is set.
			if (Common.isExistSDCard()) {
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
		} else if (resultCode == 0) {
		} else {

			// Gallery and camera results both go to the crop screen, and the crop result goes to
			// getImageToView.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Common.isExistSDCard()) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					UIUtil.toastShow(this, "未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {

					getImageToView(data);
				}
				break;
			}
		}
		// Runs after every result, cancelled ones included, so Common.USER follows the latest
		// non-null email, mobile, nickname and avatar.
		if (userData != null) {
			if (userData.getemail() != null) {
				Common.USER.setemail(userData.getemail());
			}
			if (userData.getmobile() != null) {
				Common.USER.setmobile(userData.getmobile());
			}
			if (userData.getnickName() != null) {
				Common.USER.setnickName(userData.getnickName());
			}
			if (userData.getavtor() != null) {
				Common.USER.setavtor(userData.getavtor());
			}
		}

		// Set on every result so FragmentPage3 reloads the user info.
		FragmentPage3.mustRefreshUserInfo = true;
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		// The back button shares viewClick, whose switch finishes the activity for this id.
		tvTitle.setText("我的资料");
	}

	private void initView() {
		mImageLoader = ImageLoader.getInstance();
		ivBg = (ImageView) findViewById(R.id.myDetailedInfo_ivBg);
		gvPhoto = (GridView) findViewById(R.id.myDetailedInfo_gvPhoto);
		ivPhoto = (ImageView) findViewById(R.id.myDetailedInfo_ivPhoto);
		ivPhoto.setOnClickListener(viewClick);
		ivSex = (ImageView) findViewById(R.id.myDetailedInfo_ivSex);
		tvNickName = (TextView) findViewById(R.id.myDetailedInfo_tvNickName1);
		tvUserName = (TextView) findViewById(R.id.myDetailedInfo_tvUserName);
		tvInviteCode = (TextView) findViewById(R.id.myDetailedInfo_tvNickName2);
		tvArea = (TextView) findViewById(R.id.myDetailedInfo_tvArea);
		ivPhoto1 = (ImageView) findViewById(R.id.myDetailedInfo_ivPhoto1);
		ivPhoto2 = (ImageView) findViewById(R.id.myDetailedInfo_ivPhoto2);

		tvPhone = (TextView) findViewById(R.id.myDetailedInfo_tvPhone);
		tvRemark = (TextView) findViewById(R.id.myDetailedInfo_tvRemark);
		tvHobby = (TextView) findViewById(R.id.myDetailedInfo_tvHobby);
		tvEmail = (TextView) findViewById(R.id.myDetailedInfo_tvEmail);
		tvBirthday = (TextView) findViewById(R.id.myDetailedInfo_tvBirthday);
		tvQQ = (TextView) findViewById(R.id.myDetailedInfo_tvQQ);
		tvWeixin = (TextView) findViewById(R.id.myDetailedInfo_tvWeixin);
		tvMaritalStatus = (TextView) findViewById(R.id.myDetailedInfo_tvMaritalStatus);

		rltMaritalStatus = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltMaritalStatus);
		rltMaritalStatus.setOnClickListener(viewClick);
		rltWeixin = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltWeixin);
		rltWeixin.setOnClickListener(viewClick);
		rltQQ = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltQQ);
		rltQQ.setOnClickListener(viewClick);
		rltBirthday = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltBirthday);
		rltBirthday.setOnClickListener(viewClick);
		rltHobby = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltHobby);
		rltHobby.setOnClickListener(viewClick);
		rltRemark = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltRemark);
		rltRemark.setOnClickListener(viewClick);
		rltBlog = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltBlog);
		rltBlog.setOnClickListener(viewClick);
		rltPhone = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltPhone);
		rltPhone.setOnClickListener(viewClick);
		rltArea = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltArea);
		rltArea.setOnClickListener(viewClick);
		rltName = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltName);
		rltName.setOnClickListener(viewClick);
		rltEmail = (RelativeLayout) findViewById(R.id.myDetailedInfo_rltEmail);
		rltEmail.setOnClickListener(viewClick);

		// Created early so handlers always have a dialog object; requestUserInfo replaces it at
		// once.
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}

	private void setState() {
		// Codes 0 to 4 map to the five labels; any other value leaves the current text.
		switch (userData.getAffection()) {
		case 0:
			tvMaritalStatus.setText("保密");
			break;
		case 1:
			tvMaritalStatus.setText("单身");
			break;
		case 2:
			tvMaritalStatus.setText("恋爱中");
			break;
		case 3:
			tvMaritalStatus.setText("已婚");
			break;
		case 4:
			tvMaritalStatus.setText("未婚");
			break;
		default:
			break;
		}
	}

	/**
	 * Needs a parsed userData and is reached through handler message 110 after getUserInfo.
	 */
	private void setViewData() {
		// The background path is cached in Common.INFO_BG; while it is empty, GetInfoBgThread
		// fetches it and handlerBg receives the result.
		if (Common.INFO_BG.equals("")) {
			TaskUtil.submit(new GetInfoBgThread(handlerBg, this));
		} else {
			mImageLoader.displayImage("http://server.example" + Common.INFO_BG,
					ivBg, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}

		setState();
		// The avatar is loaded from the fixed server prefix plus the stored path, and add_pic
		// shows while it loads and on failure.
		mImageLoader.displayImage("http://server.example" + userData.getavtor(),
				ivPhoto, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view).setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						((ImageView) view).setImageResource(R.drawable.add_pic);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		// org.json getString turns a JSON null into the text "null", so that text is treated as
		// empty here and in the fields below.
		tvNickName.setText(userData.getnickName().equals("null") ? "脉钻会员"
				: userData.getnickName());
		tvInviteCode.setText("邀请码：" + userData.getinviteCode());
		tvUserName.setText("账号：" + userData.getmobile());
		// An id of 0 means unset, so the area text shows only when province, city and district are
		// all set.
		if (userData.getprovinceId() != 0 && userData.getcityId() != 0
				&& userData.getdistrict() != 0) {
			tvArea.setText(UserUtil.searchProvince(userData.getprovinceId(),
					this)
					+ " "
					+ UserUtil.searchCity(userData.getcityId(), this)
					+ " "
					+ UserUtil.searchDistricts(userData.getdistrict(), this));
		} else {
			tvArea.setText("");
		}
		tvPhone.setText(userData.getmobile());
		tvRemark.setText(userData.getPersonalWords().equals("null") ? "" : userData.getPersonalWords());
		tvHobby.setText(userData.getHobby().equals("null") ? "" : userData.getHobby());
		tvEmail.setText(userData.getemail().equals("null") ? "" : userData.getemail());
		tvQQ.setText(userData.getQq().equals("null") ? "" : userData.getQq());
		tvWeixin.setText(userData.getWeixin().equals("null") ? "" : userData.getWeixin());
		// A null or "0" birthday shows empty; other values go through the seconds-to-milliseconds
		// conversion.
		if (userData.getbirthday() == null || userData.getbirthday().equals("0")) {
			tvBirthday.setText("");
		} else {
			tvBirthday.setText(Common.getFormatTime(Long.parseLong(userData
					.getbirthday() + "000"), "yyyy-MM-dd"));
		}
		if (userData.getsex() == 0) {
			ivSex.setImageResource(R.drawable.sex_female);
		} else {
			ivSex.setImageResource(R.drawable.sex_male);
		}
		// Two or more photos fill both thumbnails, one photo hides the second, and none hides
		// both.
		if (photos.size() >= 2) {
			Common.setImageView(ivPhoto1, photos.get(0).geturl());
			Common.setImageView(ivPhoto2, photos.get(1).geturl());
		} else if (photos.size() == 1) {
			Common.setImageView(ivPhoto1, photos.get(0).geturl());
			ivPhoto2.setVisibility(View.GONE);
		}else{
			ivPhoto1.setVisibility(View.GONE);
			ivPhoto2.setVisibility(View.GONE);
		}
		// Each thumbnail opens the image browser at its own index, 0 or 1, in listUrl.
		ivPhoto1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.imageBrower(
						MyDetailedInfo.this, 
						0, listUrl);	
			}
		});
		ivPhoto2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.imageBrower(
						MyDetailedInfo.this, 
						1, listUrl);	
			}
		});
	}

	public void requestUserInfo() {
		// A fresh dialog is shown before the job runs; handler dismisses it on either message.
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
		progressDialog.show();
		TaskUtil.submit(new getUserInfoThread());
	}

	/**
	 * Runs on a TaskUtil thread. A non-empty response is parsed from its "body" object and message
	 * 110 is posted, which leads to setViewData; an empty or null response posts 120, which closes
	 * the screen.
	 */
	private void getUserInfo() {
		String url = ApiUtil.formatUrl(this, R.string.get_user_info);
		String response = reqBakColation.readContentFromGet(url, this);// 返回结果
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				userData = new UserData();
				JSONObject jsonObj = new JSONObject(response)
						.getJSONObject("body");
				userData.setid(jsonObj.getInt("id"));
				userData.setnickName(jsonObj.getString("nickName"));
				userData.setavtor(jsonObj.getString("avtor"));
				userData.setcityId(jsonObj.getInt("cityId"));
				userData.setdistrict(jsonObj.getInt("district"));
				userData.setemail(jsonObj.getString("email"));
				userData.setemailBound(jsonObj.getBoolean("emailBound"));
				userData.setmobile(jsonObj.getString("mobile"));
				userData.setmobileBound(jsonObj.getBoolean("mobileBound"));
				userData.setprovinceId(jsonObj.getInt("provinceId"));
				userData.setsex(jsonObj.getInt("sex"));
				userData.setPersonalWords(jsonObj.getString("personalWords"));
				userData.setuserName(jsonObj.getString("userName"));
				userData.setQq(jsonObj.getString("qq"));
				userData.setWeixin(jsonObj.getString("weixin"));
				userData.setDescs(jsonObj.getString("descs"));
				// Affection may be JSON null, which is stored as 0 ("保密"); the other keys must be
				// present or getInt and getString throw.
				userData.setAffection(jsonObj.isNull("affection") ? 0
						: jsonObj.getInt("affection"));
				userData.setHobby(jsonObj.getString("hobby"));
				userData.setinviteCode(jsonObj.getString("inviteCode"));
				userData.setGroupid(jsonObj.getInt("groupid"));
				userData.setbirthday(jsonObj.getString("birthday"));

				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e) {
				// On a parse error userData keeps whatever fields were set before the failure, no
				// message is posted, and the dialog stays up.
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	private void showAvatarDialog() {
		// Started with 201; its menu choices return as resultCode SELECT_IMG or TAKE_PHOTO and
		// reach the avatar branches of onActivityResult.
		Intent intent = new Intent(MyDetailedInfo.this, SettingPhoto.class);
		intent.putExtra("Title", "设置头像");
		startActivityForResult(intent, 201);
	}

	private void showPictureDialog() {
		Intent intent = new Intent(MyDetailedInfo.this, SettingPhoto.class);
		// imgId 0 means an empty slot, titled "设置图片"; a nonzero id opens "编辑" and passes "Del" so
		// a delete choice is offered.
		if (imgId == 0) {
			intent.putExtra("Title", "设置图片");
		} else {
			intent.putExtra("Title", "编辑");
			intent.putExtra("Del", true);
		}
		startActivityForResult(intent, 202);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop screen for a 1:1 square of 90 by 90 pixels, with return-data true
		// so the bitmap comes back in the "data" extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);

		intent.putExtra("return-data", true);

	 startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// The cropped bitmap is wrapped in a BitmapDrawable, which requestPostPhoto turns into a
		// stream for upload; postPhoto runs only when extras are present.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			 FileOutputStream fos = null;
			 try {
				 // Mode 0 is the private app file mode; the finally block flushes and closes the
				 // stream.
				 fos = openFileOutput(IMAGE_FILE_NAME, 0);
				 drawable = new BitmapDrawable(this.getResources(), photo);
				 } catch (FileNotFoundException e) {
				 } finally {
				 // 事后一定要记得关闭open的stream
				 if (fos != null) {
				 try {
				 fos.flush();
	
				 fos.close();
				 } catch (IOException e) {
				 }
				 }
				 }
			postPhoto();
		}
	}

	public void postPhoto() {
		// Shows the upload dialog, then uploads off the main thread; handlerImg dismisses it.
		progressDialog = UIUtil.createLoadingDialog(this, "正在上传图片...");
		progressDialog.show();
		TaskUtil.submit(new postPhotoThread());
	}

	private void requestPostPhoto() {
		// The upload URL is the fixed server prefix plus the formatted upload path.
		String url = "http://server.example:80/redenvelopeapp/rest"
				+ ApiUtil.formatUrl(this, R.string.post_upload_photo);
		// Uploads the avatar drawable with type 1; the response "body" string is the stored image
		// path, sent as message 100, and any failure sends 101.
		String res = HttpImgLoad.uploadFile(
				ImgUtil.getInstance().Drawable2InputStream(drawable), url, 1);// 返回结果

		if (res != null) {
			try {
				String imgUrl = new JSONObject(res).getString("body");
		
				Message m = handlerImg.obtainMessage(100, imgUrl);
				handlerImg.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handlerImg.obtainMessage(101);
				if (handlerImg != null && m != null) {
					handlerImg.sendMessage(m);
				}
			}
		} else {
			Message m = handlerImg.obtainMessage(101);
			handlerImg.sendMessage(m);
		}
	}

	Handler handlerImg = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// On 100 the uploaded path becomes photoUrl and the whole profile is posted, so the
			// avatar change reaches the server only through requestMofify.
			progressDialog.dismiss();
			if (msg.what == 100) {
				photoUrl = msg.obj.toString();
				requestMofify();
			} else if (msg.what == 101) {
				UIUtil.toastShow(MyDetailedInfo.this, "图片上传失败");
			}
		}
	};

	public void requestMofify() {
		// Shared by avatar upload and area change; handlerModify dismisses this dialog.
		progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
		progressDialog.show();
		TaskUtil.submit(new postMofifyThread());
	}

	/**
	 * Sends 110 when "success" is true, 121 when it is false, and 120 on an empty response
	 * (handlerModify only dismisses the dialog for 120). On JSONException no message is sent and the
	 * dialog stays up.
	 */
	private void postMofify() {
		String url = ApiUtil.formatUrl(this, R.string.post_modify_userInfo);
		String response = reqBakColation.readContentFromPost(url,
				getPostParameters(), this);// 返回结果
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				boolean state = new JSONObject(response)
						.getBoolean("success");
				if (state) {
					Message m = handlerModify.obtainMessage(110);
					handlerModify.sendMessage(m);
				} else {
					Message m = handlerModify.obtainMessage(121);
					handlerModify.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message m = handlerModify.obtainMessage(120);
			handlerModify.sendMessage(m);
		}
	}

	/**
	 * Serialises every profile field into one JSON body; "avtor" comes from photoUrl, not
	 * userData, so callers must set photoUrl first.
	 */
	private String getPostParameters() {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("avtor", photoUrl);
			parameters.put("cityId", userData.getcityId());
			parameters.put("district", userData.getdistrict());
			// Null strings are sent as empty text for most fields; mobile and personalWords are
			// put as they are.
			parameters.put("email",
					userData.getemail() == null ? "" : userData.getemail());
			parameters.put("emailBound", userData.isemailBound());
			parameters.put("mobile", userData.getmobile());
			parameters.put("mobileBound", userData.ismobileBound());
			parameters.put("nickName",
					userData.getnickName() == null ? "" : userData
							.getnickName());
			parameters.put("provinceId", userData.getprovinceId());
			parameters.put("sex", userData.getsex());
			parameters
					.put("personalWords", userData.getPersonalWords());
			parameters.put("userName",
					userData.getuserName() == null ? "" : userData.getuserName());
			parameters.put("qq", userData.getQq() == null ? "" : userData.getQq());
			parameters.put("weixin",
					userData.getWeixin() == null ? "" : userData.getWeixin());
			parameters.put("descs",
					userData.getDescs() == null ? "" : userData.getDescs());
			// A null affection is sent as empty text instead of a number.
			parameters.put(
					"affection",
					userData.getAffection() == null ? ""
							: userData.getAffection());
			parameters.put("hobby",
					userData.getHobby() == null ? "" : userData.getHobby());
			parameters.put("birthday",
					userData.getbirthday() == null ? "" : userData.getbirthday());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException here only stops adding keys; the fields put so far are still sent.
		return parameters.toString();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the loading dialog first; 110 fills the views and 120 closes the screen
			// when the profile could not be loaded.
			progressDialog.dismiss();
			if (110 == msg.what) {
				setViewData();
			} else if (120 == msg.what) {
				finish();
			}
		}
	};

	Handler handlerModify = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the avatar is set from photoUrl, redrawn, copied to Common.USER, and
			// FragmentPage3 is flagged for refresh.
			if (110 == msg.what) {
				UIUtil.toastShow(MyDetailedInfo.this, "修改成功");
				userData.setavtor(photoUrl);
				Common.setImageView(ivPhoto, userData.getavtor());
				Common.USER.setavtor(userData.getavtor());
				FragmentPage3.mustRefreshUserInfo = true;
			} else if (121 == msg.what) {
				UIUtil.toastShow(MyDetailedInfo.this, "修改失败");
			}
			// The dialog is dismissed after every message, including the empty-response code 120,
			// which shows no toast.
			progressDialog.dismiss();
		}
	};

	Handler handler8ImgList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 110 builds the grid; the 120 sent on an empty response is ignored, so the grid
			// stays as it was.
			if (110 == msg.what) {
				createPhoto();
			}
		}
	};

	Handler handler8Img = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A successful gallery upload clears the list before refetching, because get8Img
			// appends to picture8List.
			if (100 == msg.what) {
				picture8List.clear();
				request8Img();
			} else if (101 == msg.what) {
				UIUtil.toastShow(MyDetailedInfo.this, "图片上传失败");
			}
			progressDialog.dismiss();
		}
	};

	public void request8Img() {
		// Runs get8Img on a TaskUtil thread; its result reaches handler8ImgList.
		TaskUtil.submit(new get8ImgThread());
	}

	class get8ImgThread implements Runnable {

		@Override
		public void run() {
			get8Img();
		}
	}

	private void get8Img() {
		// Appends one Picture per body entry, storing the server id as the sort number. The list
		// is not cleared here, so callers clear it first; the first call in onCreate starts from
		// an empty list.
		String url = ApiUtil.formatUrl(this, R.string.get_my_eight_img);
		String response = reqBakColation.readContentFromGet(url, this);// 返回结果
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				JSONArray jsonArray = jsonObj.getJSONArray("body");
				for (int i = 0; i < jsonArray.length(); i++) {
					Picture picture = new Picture();
					picture.setSortNum(jsonArray.getJSONObject(i).getInt("id"));
					picture.setUrl(jsonArray.getJSONObject(i).getString("url"));
					picture8List.add(picture);
				}
				Message m = handler8ImgList.obtainMessage(110);
				handler8ImgList.sendMessage(m);
			} catch (JSONException e) {
				// A parse error posts nothing, so the grid is not rebuilt.
				e.printStackTrace();
			}
		} else {
			Message m = handler8ImgList.obtainMessage(120);
			handler8ImgList.sendMessage(m);
		}
	}

	private void createPhoto() {
		// 不足8张时追加一个添加按钮
		if (picture8List.size() < 8) {
			Picture picture = new Picture();
			picture.setSortNum(-1);
			picture8List.add(picture);
		}
		// The adapter is rebuilt on every load rather than refreshed.
		adapter8 = new MyImg8ListAdapter(this, picture8List);
		gvPhoto.setAdapter(adapter8);
	}

	/**
	 * 添加照片
	 * 
	 * @param id
	 *            照片id
	 */
	public void add8Photo(int id) {
		// Records which picture is being edited before opening the menu; 0 means an empty slot.
		imgId = id;
		showPictureDialog();
	}

	private void takePhoto() {
		// The camera writes into a new MediaStore row whose Uri is kept in photoUri; the result
		// returns with 202, and getPath uses that Uri because isTakePhoto is true.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 202);
		} else {
			UIUtil.toastShow(this, "内存卡不存在");
		}
	}

	/**
	 * Resolves photoUri to a file path through the MediaStore DATA column and uploads it; picked
	 * images take their Uri from the result intent first.
	 */
	private void getPath(Intent data, int requestCode) {
		if (!isTakePhoto) {
			if (data == null) {
				UIUtil.toastShow(this, "回调数据为null");
				return;
			}

			photoUri = data.getData();
			if (photoUri == null) {
				UIUtil.toastShow(this, "选择图片文件出错");
				return;
			}
		}

		String[] pojo = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
		}

		// Only paths ending in .png, .PNG, .jpg or .JPG pass; for example "a.jpeg" is rejected
		// with a toast.
		if (picPath == null
				|| (!picPath.endsWith(".png") && !picPath.endsWith(".PNG")
						&& !picPath.endsWith(".jpg") && !picPath
						.endsWith(".JPG"))) {
			UIUtil.toastShow(this, "选择图片文件不正确");
			return;
		}

		post8Photo(picPath);
	}

	class getUserInfoThread implements Runnable {

		@Override
		public void run() {
			getUserInfo();
		}
	}

	class postMofifyThread implements Runnable {

		@Override
		public void run() {
			postMofify();
		}
	}

	class postPhotoThread implements Runnable {

		@Override
		public void run() {
			requestPostPhoto();
		}
	}

	public void post8Photo(String picPath) {
		// Shows the upload dialog, which handler8Img dismisses after the upload result.
		progressDialog = UIUtil.createLoadingDialog(this, "正在上传图片...");
		progressDialog.show();
		TaskUtil.submit(new post8PhotoThread(picPath));
	}

	/**
	 * Holds the path so the TaskUtil job uploads the file chosen at submit time.
	 */
	class post8PhotoThread implements Runnable {
		private String picPath;

		public post8PhotoThread(String picPath) {
			this.picPath = picPath;
		}

		@Override
		public void run() {
			request8PostPhoto(picPath);
		}
	}

	private void request8PostPhoto(String picPath) {
		String url = "http://server.example:80/redenvelopeapp/rest"
				+ ApiUtil.formatUrl(this, R.string.post_8_img);

		File imgFile = new File(picPath);

		// Sends the file with imgId, so the server gets which slot is edited; the body value is
		// posted with 100, but handler8Img uses only the message code.
		String res = HttpImgLoad.uploadMy8File(imgFile, url, imgId, picPath);// 返回结果

		if (res != null) {
			try {
				String imgUrl = new JSONObject(res).getString("body");
				
				Message m = handler8Img.obtainMessage(100, imgUrl);
				handler8Img.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler8Img.obtainMessage(101);
				handler8Img.sendMessage(m);
			}
		} else {
			Message m = handler8Img.obtainMessage(101);
			handler8Img.sendMessage(m);
		}
	}

	View.OnLongClickListener viewLongClick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Opens the delete confirmation with imgId under "Position", using 203 so a confirmed
			// delete reloads the grid.
			Intent intent = new Intent(MyDetailedInfo.this, IsDelImg.class);
			intent.putExtra("Position", imgId);
			startActivityForResult(intent, 203);

			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each editor receives the current userData under "UserData"; request codes differ per
			// row, but onActivityResult matches editor results by resultCode.
			switch (v.getId()) {
			case R.id.myDetailedInfo_rltMaritalStatus:
				Intent intent8 = new Intent(MyDetailedInfo.this,
						ModifyMaritalStatus.class);
				intent8.putExtra("UserData", userData);
				startActivityForResult(intent8, 210);
				break;
			case R.id.myDetailedInfo_rltWeixin:
				Intent intent7 = new Intent(MyDetailedInfo.this,
						ModifyWeixin.class);
				intent7.putExtra("UserData", userData);
				startActivityForResult(intent7, 208);
				break;
			case R.id.myDetailedInfo_rltQQ:
				Intent intent6 = new Intent(MyDetailedInfo.this,
						ModifyQQ.class);
				intent6.putExtra("UserData", userData);
				startActivityForResult(intent6, 207);
				break;
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.myDetailedInfo_ivPhoto:
				showAvatarDialog();
				break;
			case R.id.myDetailedInfo_rltEmail:
				Intent intent = new Intent(MyDetailedInfo.this,
						ModifyEmail.class);
				intent.putExtra("UserData", userData);
				startActivityForResult(intent, 206);
				break;
			case R.id.myDetailedInfo_rltName:
				Intent intent3 = new Intent(MyDetailedInfo.this,
						ModifyNickName.class);
				intent3.putExtra("UserData", userData);
				startActivityForResult(intent3, 205);
				break;
			case R.id.myDetailedInfo_rltBirthday:
				Intent intent5 = new Intent(MyDetailedInfo.this,
						ModifyBirthday.class);
				intent5.putExtra("UserData", userData);
				startActivityForResult(intent5, 209);
				break;
			case R.id.myDetailedInfo_rltHobby:
				Intent intent4 = new Intent(MyDetailedInfo.this,
						ModifyHobby.class);
				intent4.putExtra("UserData", userData);
				startActivityForResult(intent4, 204);
				break;
			case R.id.myDetailedInfo_rltArea:
				// The area picker gets no UserData; its names come back with resultCode 211 and
				// are saved at once.
				Intent intent10 = new Intent(MyDetailedInfo.this,
						SelectAddress.class);
				startActivityForResult(intent10, 201);
				break;
			case R.id.myDetailedInfo_rltBlog:
				Intent intent1 = new Intent(MyDetailedInfo.this,
						MyBlog.class);
				// The blog screen is opened with UserId -1 and no result is expected.
				intent1.putExtra("UserId", -1);
				startActivity(intent1);
				break;
			case R.id.myDetailedInfo_rltPhone:
				Intent intent9 = new Intent(MyDetailedInfo.this,
						ModifyPhone.class);
				intent9.putExtra("UserData", userData);
				startActivityForResult(intent9, 201);
				break;
			case R.id.myDetailedInfo_rltRemark:
				Intent intent2 = new Intent(MyDetailedInfo.this,
						ModifySignature.class);
				intent2.putExtra("UserData", userData);
				startActivityForResult(intent2, 201);
				break;
			default:
				break;
			}
		}
	};

	Handler handlerBg = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// On 110 the fetched path is cached in Common.INFO_BG, so later setViewData calls load
			// it directly without a new fetch.
			if (110 == msg.what) {
				Common.INFO_BG = msg.obj.toString();
				Common.setImageView(ivBg, Common.INFO_BG, R.drawable.photo_default);
			} else if (120 == msg.what) {
				UIUtil.toastShow(MyDetailedInfo.this, "背景图获取失败");
			}
		}
	};
}
