/*
 * Shows one user's profile screen, for the caller's own profile, a friend or a stranger, chosen
 * from the "UserId" extra. Each network fetch runs as a Runnable on TaskUtil and reports back by
 * posting code 110 (parsed) or 120 (failed) to a Handler, which updates views on the main thread
 * or closes the screen. For another user the privacy fetch must finish first, and its handler then
 * starts the friend or stranger fetch; the own profile goes straight to the user-info fetch. The
 * grid-image request runs on its own. Fields such as friendInfo, privacyItem, listUrl and isSended
 * are written by worker threads and read later by handlers and click listeners.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.adapter.Img8ListAdapter;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.bean.Photo;
import com.welvitor.grabredenvelope.bean.Picture;
import com.welvitor.grabredenvelope.bean.PrivacyItem;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.GetInfoBgThread;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.Sec1MyFriendFragement;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity
{
	private LinearLayout btnBack;
	private TextView tvTitle;

	private GridView gvPhoto;
	private ImageView ivPhoto;
	private ImageView ivGender;
	private TextView tvUserName;
	private TextView tvDistance;
	private TextView tvArea;
	private TextView tvExplain;
	private ImageView ivPhoto1;
	private ImageView ivPhoto2;
	private ImageView ivPhoto3;
	private RelativeLayout rltPhoto;
	private ImageView ivUser;
	private TextView tvMore;

	private Button btnSendRed;
	private Button btnAdd;

	/**
	 * Filled by getFriendsInfo or getStrangerInfo and null until one of them runs, which is why
	 * the add-friend click checks it before use.
	 */
	private FriendInfo friendInfo;
	/**
	 * Set only by getSeePrivateMoney; its redCoin decides the details click path and its visible
	 * value decides whether the details link is hidden.
	 */
	private PrivacyItem privacyItem;
	/**
	 * Fixed once in initData from UserUtil.isFriend; privacyHandler and the details click read
	 * this value rather than asking again.
	 */
	public boolean isFriend;
	private Img8ListAdapter adapter8;
	//图片加载
	private ImageLoader mImageLoader;
	/**
	 * These callbacks only print progress to standard output; the same listener is passed to every
	 * displayImage call here, so it keeps no per-view state.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener()
	{
		
		@Override
		public void onLoadingStarted(String arg0, View arg1)
		{
			System.out.println("onLoadingStarted...");
		}
		
		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
		{
			System.out.println("onLoadingFailed...");
		}
		
		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
		{
			System.out.println("onLoadingComplete...");
		}
		
		@Override
		public void onLoadingCancelled(String arg0, View arg1)
		{
			System.out.println("onLoadingCancelled...");
		}
	};
	
	//请求变量
	private Dialog progressDialog = null;
	/**
	 * One request helper shared by every worker fetch on this screen.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Set only by getUserInfo on the own-profile path; setViewUserData and the own-profile details
	 * click read it.
	 */
	private UserData userData;

	/**
	 * Stays -1 when no "UserId" extra is passed, and initData treats that like the caller's own
	 * profile.
	 */
	private int userId = -1;
	/**
	 * Album photo paths appended by getFriendsInfo or getStrangerInfo in album order, so indexes 0
	 * to 2 match ivPhoto1 to ivPhoto3 and the image browser start positions.
	 */
	private ArrayList<String> listUrl = new ArrayList<String>();
	/**
	 * From the "IsFromNear" extra; together with a visible value of 1 it hides the details link.
	 */
	private boolean isFromNear = false;

	/**
	 * Filled by get8Img on a worker thread, then handed to the grid adapter by createPhoto.
	 */
	private List<Picture> picture8List = new ArrayList<Picture>();
	
    /**
     * -1 until getIsSendedRed parses a reply, then 0 for a false body and 1 for a true one;
     * sendedRedHandler branches on it.
     */
    private int isSended = -1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		
		mImageLoader = ImageLoader.getInstance();

		initTitleBar();
		initView();
		// initData must run before request8Img, because get8Img builds its URL from the userId
		// field that initData sets.
		initData();
		// Runs alongside the profile requests; its result fills the grid on its own through
		// img8Handler, whatever the profile requests do.
		request8Img();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Each touch goes to Bugtags first; the normal dispatch result is returned unchanged.
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Bugtags.onPause(this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Bugtags.onResume(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result codes come from screens started here with startActivityForResult; 213 is passed
		// on to this screen's own caller before closing.
		if (resultCode == 213)
		{
			setResult(213);
			finish();
		} else if (resultCode == 214)
		{
			// For 214 the returned "Remark" extra replaces the friend's mark name in memory and
			// sets the friend list fragment's refresh flag.
			friendInfo.setmarkName(data.getStringExtra("Remark"));
			Sec1MyFriendFragement.mustRefresh = true;
		} else if (resultCode == 211)
		{
			// For 211 the details screen opens with the same extras as the zero-redCoin path,
			// under request code 203.
			Intent intent = new Intent(UserInfo.this, UserDetailedInfo.class);
			intent.putStringArrayListExtra("ImgList", listUrl);
			intent.putExtra("UserId", userId);
			intent.putExtra("FriendInfo", friendInfo);

			intent.putExtra("PrivacyItem", privacyItem);
			startActivityForResult(intent, 203);
		}

	}
	
	//view点击事件
	View.OnClickListener viewClick = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				
				case R.id.titleBar_btnBack:
					finish();
					break;
				case R.id.userInfo_rltPhoto:
					// The blog screen gets the shown userId, which is -1 when the screen was
					// opened without an id.
					Intent intent = new Intent(UserInfo.this, MyBlog.class);
					intent.putExtra("UserId", userId);
					startActivity(intent);
					break;
				case R.id.userInfo_tvMore:
					// The own profile (-1 or the caller's own id) passes UserData with id -1, which
					// UserDetailedInfo reads as its own-profile case; any other id goes through the
					// friend check below.
					if (userId == -1 || UserUtil.isMySelf(userId, UserInfo.this))
					{
						Intent intent1 = new Intent(UserInfo.this, UserDetailedInfo.class);
						intent1.putStringArrayListExtra("ImgList", listUrl);
						intent1.putExtra("UserId", -1);
						intent1.putExtra("UserData", userData);

						startActivity(intent1);
					} else
					{
						if (isFriend)
						{
							// A zero redCoin opens details directly; otherwise the server is asked
							// whether a red envelope was already sent, and sendedRedHandler decides.
							if (privacyItem.getRedCoin() == 0)
							{
								Intent intent2 = new Intent(UserInfo.this, UserDetailedInfo.class);
								intent2.putStringArrayListExtra("ImgList", listUrl);
								intent2.putExtra("UserId", userId);
								intent2.putExtra("FriendInfo", friendInfo);

								intent2.putExtra("PrivacyItem", privacyItem);
								startActivityForResult(intent2, 203);
							} else
							{
								requestIsSendedRed(userId);
							}
						} else
						{
							UIUtil.toastShow(UserInfo.this, "你们还不是好友哦");
						}
					}
					break;
				case R.id.userInfo_btnSendRed:
					// Only the id is passed; this button is visible only for friends, since
					// initData hides it for the own profile and strangers.
					Intent send_Red = new Intent(UserInfo.this, SendRedEnvelope.class);
					send_Red.putExtra("UserId", userId);
					startActivity(send_Red);
					break;
				case R.id.userInfo_btnAdd:
					// friendInfo is null until the stranger fetch has parsed, so a tap before that
					// shows a toast instead of opening the dialog.
					if (friendInfo != null)
					{
						Intent intent2 = new Intent(UserInfo.this, AddFriendDialog.class);
						intent2.putExtra("NickName", friendInfo.getnickName());
						intent2.putExtra("UserId", friendInfo.getid());
						startActivity(intent2);
					} else
						UIUtil.toastShow(UserInfo.this, "用户信息获取失败");
					break;
				default:
					break;
			}
		}
	};
	
	private void initTitleBar()
	{
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("用户信息");
	}
	
	private void initView()
	{
		gvPhoto = (GridView) findViewById(R.id.userInfo_gvPhoto);

		ivPhoto = (ImageView) findViewById(R.id.userInfo_ivPhoto);
		ivGender = (ImageView) findViewById(R.id.userInfo_ivGender);
		tvUserName = (TextView) findViewById(R.id.userInfo_tvUserName);
		tvDistance = (TextView) findViewById(R.id.userInfo_tvDistance);
		tvArea = (TextView) findViewById(R.id.userInfo_tvArea);
		tvExplain = (TextView) findViewById(R.id.userInfo_tvExplain);
		ivPhoto1 = (ImageView) findViewById(R.id.userInfo_ivPhoto1);
		ivPhoto2 = (ImageView) findViewById(R.id.userInfo_ivPhoto2);
		ivPhoto3 = (ImageView) findViewById(R.id.userInfo_ivPhoto3);

		rltPhoto = (RelativeLayout) findViewById(R.id.userInfo_rltPhoto);
		rltPhoto.setOnClickListener(viewClick);

		ivUser = (ImageView) findViewById(R.id.userInfo_ivUser);
		tvMore = (TextView) findViewById(R.id.userInfo_tvMore);
		tvMore.setOnClickListener(viewClick);

		btnSendRed = (Button) findViewById(R.id.userInfo_btnSendRed);
		btnSendRed.setOnClickListener(viewClick);

		btnAdd = (Button) findViewById(R.id.userInfo_btnAdd);
		btnAdd.setOnClickListener(viewClick);
		
		// Created once here and reused; each request method except request8Img shows it and the
		// matching result handler dismisses it.
		progressDialog = UIUtil.createLoadingDialog(UserInfo.this, "正在加载...");
	}
	
	private void initData()
	{
		isFromNear = getIntent().getBooleanExtra("IsFromNear", false);
		userId = getIntent().getIntExtra("UserId", -1);
		// Read before any fetch, so the add and send buttons are hidden from this value and not
		// updated later.
		isFriend = UserUtil.isFriend(userId);
		if (userId == -1 || UserUtil.isMySelf(userId, this))
		{
			// The own profile hides the send, add and distance views and skips the privacy fetch.
			btnSendRed.setVisibility(View.GONE);
			btnAdd.setVisibility(View.GONE);
			tvDistance.setVisibility(View.GONE);
			requestUserInfo();
		} else
		{
			// Friends and strangers both fetch privacy settings first; privacyHandler then picks the
			// friend or stranger request from isFriend, which is read once here.
			if (isFriend)
			{
				btnAdd.setVisibility(View.GONE);
				requestSeePrivateMoney(userId);
			} else
			{
				btnSendRed.setVisibility(View.GONE);
				requestSeePrivateMoney(userId);
			}
		}
	}
	
	/**
	 * Fills the header for the own profile from userData; it touches views, so only the
	 * main-thread handler calls it after a 110 message.
	 */
	private void setViewUserData()
	{
		// The avatar path fills both the top image and the small portrait, each prefixed with the
		// server base.
		mImageLoader.displayImage("http://server.example" + userData.getavtor(), ivPhoto, mImageLoadingListener);
		mImageLoader.displayImage("http://server.example" + userData.getavtor(), ivUser, mImageLoadingListener);
		ivUser.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// A tap opens the image browser at position 0 on a one-item list holding the
				// avatar path.
				ArrayList<String> listUrl = new ArrayList<String>();
				listUrl.add(userData.getavtor());
				UIUtil.imageBrower(UserInfo.this, 0, listUrl);
			}
		});

		// Sex 1 picks the male icon; any other value, including 0, picks the female one.
		if (userData.getsex() == 1)
			ivGender.setImageResource(R.drawable.sex_male);
		else
			ivGender.setImageResource(R.drawable.sex_female);
		tvUserName.setText(userData.getnickName());
		tvDistance.setText("目前未获取到距离");
		
		// A zero province, city or district id leaves the area blank. Otherwise names are looked
		// up, and when the province and city names match the province is dropped: names A, A, B
		// give "A B", while A, C, B give "A C B".
		if(userData.getprovinceId() ==0||userData.getcityId() ==0||userData.getdistrict() ==0){
			tvArea.setText("");
		}else{
		   String provinceName = UserUtil.searchProvince(userData.getprovinceId(), this);
		   String cityName = UserUtil.searchCity(userData.getcityId(), this);
		   if(provinceName.equals(cityName)){
			   tvArea.setText(cityName+" "+UserUtil.searchDistricts(userData.getdistrict(), this));
		   }else{
			   tvArea.setText(provinceName+" "+cityName+" "+UserUtil.searchDistricts(userData.getdistrict(), this));
		   }
		}

	}

	/**
	 * Fills the header for a friend or stranger from friendInfo and privacyItem; friendInfoHandler
	 * and strangerInfoHandler call it on the main thread after a 110 message.
	 */
	private void setViewFriendData()
	{
		// The details link hides for visible 1 when opened from the nearby list, for visible 2
		// when UserUtil says the id is not a friend, and for visible 3 always; visible 0, or
		// visible 2 with a friend, leaves it shown.
		if (privacyItem.getVisible() == 1 && isFromNear)
			tvMore.setVisibility(View.GONE);
		else if (privacyItem.getVisible() == 2 && !UserUtil.isFriend(friendInfo.getid()))
			tvMore.setVisibility(View.GONE);
		else if (privacyItem.getVisible() == 3)
			tvMore.setVisibility(View.GONE);

		mImageLoader.displayImage("http://server.example" + friendInfo.getavator(), ivUser, mImageLoadingListener);
		ivUser.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				ArrayList<String> listUrl = new ArrayList<String>();
				listUrl.add(friendInfo.getavator());
				UIUtil.imageBrower(UserInfo.this, 0, listUrl);
			}
		});
		
		//判断是否需要获取背景图
		if (Common.INFO_BG.equals(""))
		{
			TaskUtil.submit(new GetInfoBgThread(handlerBg, this));
		}else
		{
			mImageLoader.displayImage("http://server.example" + Common.INFO_BG, ivPhoto, mImageLoadingListener);
		}

		if (friendInfo.getsex() == 1)
			ivGender.setImageResource(R.drawable.sex_male);
		else
			ivGender.setImageResource(R.drawable.sex_female);
		// A parsed nickname equal to the text "null" is shown as the unfilled placeholder.
		tvUserName.setText(friendInfo.getnickName().equals("null") ? "未填写" : friendInfo.getnickName());
		// Distance is appended as is with the unit, so a distance of 2.5 shows as "2.5KM".
		tvDistance.setText(friendInfo.getdistance() + "KM");
		
		// Same area rule as setViewUserData, using friendInfo's ids.
		if(friendInfo.getprovinceId() ==0||friendInfo.getcityId() ==0||friendInfo.getdistrict() ==0){
			tvArea.setText("");
		}else{
			String provinceName = UserUtil.searchProvince(friendInfo.getprovinceId(), this);
			String cityName = UserUtil.searchCity(friendInfo.getcityId(), this);
			if(provinceName.equals(cityName)){
				tvArea.setText(cityName+" "+UserUtil.searchDistricts(friendInfo.getdistrict(), this));
			}else{
				tvArea.setText(UserUtil.searchProvince(friendInfo.getprovinceId(), this)+" "+UserUtil.searchCity(friendInfo.getcityId(), this)+" "+UserUtil.searchDistricts(friendInfo.getdistrict(), this));
			}	
		}
		
		// Personal words use the same "null" text check as the nickname.
		tvExplain.setText(friendInfo.getpersonal_words().equals("null") ? "未填写" : friendInfo.getpersonal_words());
		// At most the first three album photos are shown; unused slots turn INVISIBLE so the row
		// keeps its layout, e.g. two photos fill slots 1 and 2 and hide slot 3.
		if (friendInfo.getalbum().size() >= 3)
		{
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(0).geturl(), ivPhoto1, mImageLoadingListener);
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(1).geturl(), ivPhoto2, mImageLoadingListener);
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(2).geturl(), ivPhoto3, mImageLoadingListener);
		} else if (friendInfo.getalbum().size() == 2)
		{
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(0).geturl(), ivPhoto1, mImageLoadingListener);
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(1).geturl(), ivPhoto2, mImageLoadingListener);
			ivPhoto3.setVisibility(View.INVISIBLE);
		} else if (friendInfo.getalbum().size() == 1)
		{
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(0).geturl(), ivPhoto1, mImageLoadingListener);
			ivPhoto2.setVisibility(View.INVISIBLE);
			ivPhoto3.setVisibility(View.INVISIBLE);
		} else
		{
			ivPhoto1.setVisibility(View.INVISIBLE);
			ivPhoto2.setVisibility(View.INVISIBLE);
			ivPhoto3.setVisibility(View.INVISIBLE);
		}
		// Each thumbnail opens the browser on the full listUrl at its slot index, so slot 3 starts
		// at the third album photo.
		ivPhoto1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				UIUtil.imageBrower(UserInfo.this, 0, listUrl);
			}
		});
		ivPhoto2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				UIUtil.imageBrower(UserInfo.this, 1, listUrl);
			}
		});
		ivPhoto3.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				UIUtil.imageBrower(UserInfo.this, 2, listUrl);
			}
		});
	}

	/**
	 * Result handler for getUserInfo: 110 fills the own profile, 120 closes the screen without a
	 * message, and the dialog is dismissed either way.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (110 == msg.what)
			{
				setViewUserData();
			} else if (120 == msg.what)
			{
				finish();
			}
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Result handler for getFriendsInfo; 120 shows a parse-failure toast and closes the screen.
	 */
	Handler friendInfoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (110 == msg.what)
			{
				setViewFriendData();
			} else if (120 == msg.what)
			{
				UIUtil.toastShow(UserInfo.this, "用户信息解析失败");
				finish();
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * Result handler for getIsSendedRed, reached only from the details click when redCoin is
	 * nonzero.
	 */
	Handler sendedRedHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			if (110 == msg.what)
			{
				// isSended was written by the worker before it posted 110, so the value read here
				// is the new one.
				if(isSended == 0){
					// The SeeMoreDialog result returns through onActivityResult under request code
					// 201.
					Intent intent = new Intent(UserInfo.this, SeeMoreDialog.class);
					intent.putExtra("UserId", userId);
					intent.putExtra("PrivacyItem", privacyItem);
					startActivityForResult(intent, 201); 
				}else if(isSended == 1){
					Intent intent = new Intent(UserInfo.this, UserDetailedInfo.class);
					intent.putStringArrayListExtra("ImgList", listUrl);
					intent.putExtra("UserId", userId);
					intent.putExtra("FriendInfo", friendInfo);
					intent.putExtra("PrivacyItem", privacyItem);
					startActivityForResult(intent, 203);
				}
				else{
					UIUtil.toastShow(UserInfo.this, "未知状态");
				}
			} else if (120 == msg.what)
			{
				UIUtil.toastShow(UserInfo.this, "用户信息解析失败");
				finish();
			}
			progressDialog.dismiss();
		}
	};
	

	
	/**
	 * Result handler for getStrangerInfo; it mirrors friendInfoHandler but its failure toast names
	 * a fetch failure.
	 */
	Handler strangerInfoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (110 == msg.what)
			{
				setViewFriendData();
			} else if (120 == msg.what)
			{
				UIUtil.toastShow(UserInfo.this, "用户信息获取失败");
				finish();
			}
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Result handler for getSeePrivateMoney: 110 chains to the friend or stranger fetch, 120 shows
	 * a toast and closes the screen.
	 */
	Handler privacyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			if (110 == msg.what)
			{
				if (isFriend)
					requestFriendsInfo(userId);
				else
					requestStrangerInfo();
			} else if (120 == msg.what)
			{
				UIUtil.toastShow(UserInfo.this, "获取隐私设置失败");
				finish();
			}
			progressDialog.dismiss();
		}
	};
	
	//获取背景图处理
	Handler handlerBg = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{			
			if(110 == msg.what)//成功
			{
				// The message object carries the background path; once stored, setViewFriendData
				// can skip the fetch.
				Common.INFO_BG = msg.obj.toString();
				mImageLoader.displayImage("http://server.example" + Common.INFO_BG, ivPhoto, mImageLoadingListener);
			}
			else if(120 == msg.what)//失败
			{
				UIUtil.toastShow(UserInfo.this, "背景图获取失败");
			}
		}
	};

	/**
	 * Result handler for get8Img; 110 builds the grid and 120 does nothing, leaving the grid
	 * empty.
	 */
	Handler img8Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (110 == msg.what)
			{
				createPhoto();
			} else if (120 == msg.what)
			{
				
			}
		}
	};
	
	public void requestUserInfo()
	{
		// The dialog is shown before the worker starts, so handler always has a shown dialog to
		// dismiss.
		progressDialog.show();
		TaskUtil.submit(new getUserInfoThread());
	}
	
	private void getUserInfo()
	{
		// No user id is passed to the URL format here, unlike the other fetches.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_user_info), this);
		// A null or empty response counts as failure and returns before any parsing.
		if (response == null || response.equalsIgnoreCase(""))
		{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
			return;
		}
		try
		{
			// Every key is required: a missing or mistyped one makes the JSON getter throw, so a
			// single bad field fails the whole parse and sends 120.
			userData = new UserData();
			JSONObject jsonObj = new JSONObject(response).getJSONObject("body");
			userData.setid(jsonObj.getInt("id"));
			userData.setavtor(jsonObj.getString("avtor"));
			userData.setcityId(jsonObj.getInt("cityId"));
			userData.setdistrict(jsonObj.getInt("district"));
			userData.setemail(jsonObj.getString("email"));
			userData.setemailBound(jsonObj.getBoolean("emailBound"));
			userData.setmobile(jsonObj.getString("mobile"));
			userData.setmobileBound(jsonObj.getBoolean("mobileBound"));
			userData.setnickName(jsonObj.getString("nickName"));
			userData.setprovinceId(jsonObj.getInt("provinceId"));
			userData.setsex(jsonObj.getInt("sex"));
			userData.setuserName(jsonObj.getString("userName"));

			Message m = handler.obtainMessage(110);
			handler.sendMessage(m);
		} catch (JSONException e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(120);
		}
	}

	class getUserInfoThread implements Runnable
	{	
		@Override
		public void run()
		{
			getUserInfo();
		}

	}

	public void requestFriendsInfo(int userId)
	{
		progressDialog.show();
		TaskUtil.submit(new getFriendsInfoThread(userId));
	}
	
	private void getFriendsInfo(int userId)
	{
		// The friend id goes into the URL through ApiUtil.formatUrl.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_friend_info, userId), this);
		if (response == null || response.equalsIgnoreCase(""))
		{
			friendInfoHandler.sendEmptyMessage(120);
			return;
		}

		try
		{
			friendInfo = new FriendInfo();
			JSONObject jsonObj = new JSONObject(response).getJSONObject("body");
			friendInfo.setid(jsonObj.getInt("id"));
			friendInfo.setnickName(jsonObj.getString("nickName"));
			friendInfo.setavator(jsonObj.getString("avator"));
			// Each album entry is stored both as a Photo and as its url in listUrl; listUrl is
			// only appended to here and in getStrangerInfo.
			JSONArray jsonArray = jsonObj.getJSONArray("album");
			List<Photo> photos = new ArrayList<Photo>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Photo photo = new Photo();
				photo.setid(jsonArray.getJSONObject(i).getInt("id"));
				photo.setuserId(jsonArray.getJSONObject(i).getInt("userId"));
				photo.setmoodId(jsonArray.getJSONObject(i).getInt("moodId"));
				photo.seturl(jsonArray.getJSONObject(i).getString("url"));
				photo.setadd_time(jsonArray.getJSONObject(i).getLong("add_time"));
				photos.add(photo);
				listUrl.add(jsonArray.getJSONObject(i).getString("url"));
			}
			friendInfo.setalbum(photos);
			friendInfo.setactive_time(jsonObj.getLong("active_time"));
			// distance, lng and lat arrive as doubles and are narrowed to float.
			friendInfo.setdistance((float) jsonObj.getDouble("distance"));
			friendInfo.setpersonal_words(jsonObj.getString("personal_words"));
			friendInfo.setuserName(jsonObj.getString("userName"));
			friendInfo.setmobile(jsonObj.getString("mobile"));
			friendInfo.setmarkName(jsonObj.getString("markName"));
			friendInfo.setsex(jsonObj.getInt("sex"));
			friendInfo.setlng((float) jsonObj.getDouble("lng"));
			friendInfo.setlat((float) jsonObj.getDouble("lat"));
			friendInfo.setpoiName(jsonObj.getString("poiName"));
			friendInfo.setprovinceId(jsonObj.getInt("provinceId"));
			friendInfo.setcityId(jsonObj.getInt("cityId"));
			friendInfo.setdistrict(jsonObj.getInt("district"));
			friendInfo.setemail(jsonObj.getString("email"));
			friendInfo.setQq(jsonObj.getString("qq"));
			friendInfo.setWeixin(jsonObj.getString("weixin"));
			friendInfo.setDescs(jsonObj.getString("descs"));
			friendInfo.setAffection(jsonObj.getInt("affection"));
			friendInfo.setHobby(jsonObj.getString("hobby"));
			friendInfo.setbirthday(jsonObj.getString("birthday"));

			Message m = friendInfoHandler.obtainMessage(110);
			friendInfoHandler.sendMessage(m);
		} catch (JSONException e)
		{
			e.printStackTrace();
			Message m = friendInfoHandler.obtainMessage(120);
			friendInfoHandler.sendMessage(m);
		}
	}

	/**
	 * Runnable that keeps the id given at construction and runs getFriendsInfo on the TaskUtil
	 * worker.
	 */
	class getFriendsInfoThread implements Runnable
	{
		private int userId;

		public getFriendsInfoThread(int userId)
		{
			this.userId = userId;
		}

		@Override
		public void run()
		{
			getFriendsInfo(userId);
		}

	}
	
	public void requestIsSendedRed(int userId)
	{
		progressDialog.show();		
		TaskUtil.submit(new getIsSendedRedThread(userId));
		
	}
	
	/**
	 * Runs on a worker thread; the outcome reaches the UI only through sendedRedHandler.
	 */
	private void getIsSendedRed(int userId){		
		// A null or empty response takes the same 120 path as a parse failure.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_is_sended_red, userId), this);
		if (response == null || response.equalsIgnoreCase(""))
		{
			sendedRedHandler.sendEmptyMessage(120);
			return;
		}
		try
		{					
			// The body is a plain boolean here; e.g. {"body":true} sets isSended to 1 before the
			// 110 message is sent.
			boolean state = new JSONObject(response).getBoolean("body");
			isSended = state == false?0:1;
			Message m = sendedRedHandler.obtainMessage(110);
			sendedRedHandler.sendMessage(m);
		} catch (JSONException e)
		{
			e.printStackTrace();
			Message m = sendedRedHandler.obtainMessage(120);
			sendedRedHandler.sendMessage(m);
		}		
	}

	/**
	 * Runnable that keeps the id given at construction and runs getIsSendedRed on the worker.
	 */
	class  getIsSendedRedThread implements Runnable{
		private int userId;
		public getIsSendedRedThread (int userId){
			this.userId = userId;
		}
		@Override
		public void run()
		{
			getIsSendedRed(userId);
		}
	}
	
	public void requestStrangerInfo()
	{
		// Avoids showing the dialog on an activity that is already closing, since privacyHandler may
		// call this after finish().
		if (!this.isFinishing())
        {
            progressDialog.show();
        }
		TaskUtil.submit(new getStrangerThread());
	}

	/**
	 * Same flow as getFriendsInfo but parses fewer fields: province, city, district, email,
	 * contact and profile fields are not read from this response.
	 */
	private void getStrangerInfo()
	{
		// The id comes from the userId field, not from a parameter.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_stranger_info, userId), this);
		if (response == null || response.equalsIgnoreCase(""))
		{
			Message m = strangerInfoHandler.obtainMessage(120);
			strangerInfoHandler.sendMessage(m);
			return;
		}

		try
		{
			friendInfo = new FriendInfo();
			JSONObject jsonObj = new JSONObject(response).getJSONObject("body");
			friendInfo.setid(jsonObj.getInt("id"));
			friendInfo.setnickName(jsonObj.getString("nickName"));
			friendInfo.setavator(jsonObj.getString("avator"));
			JSONArray jsonArray = jsonObj.getJSONArray("album");
			List<Photo> photos = new ArrayList<Photo>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Photo photo = new Photo();
				photo.setid(jsonArray.getJSONObject(i).getInt("id"));
				photo.setuserId(jsonArray.getJSONObject(i).getInt("userId"));
				photo.setmoodId(jsonArray.getJSONObject(i).getInt("moodId"));
				photo.seturl(jsonArray.getJSONObject(i).getString("url"));
				photo.setadd_time(jsonArray.getJSONObject(i).getLong("add_time"));
				photos.add(photo);
				listUrl.add(jsonArray.getJSONObject(i).getString("url"));
			}
			friendInfo.setalbum(photos);
			friendInfo.setactive_time(jsonObj.getLong("active_time"));
			friendInfo.setdistance((float) jsonObj.getDouble("distance"));
			friendInfo.setpersonal_words(jsonObj.getString("personal_words"));
			friendInfo.setuserName(jsonObj.getString("userName"));
			friendInfo.setmobile(jsonObj.getString("mobile"));
			friendInfo.setmarkName(jsonObj.getString("markName"));
			friendInfo.setsex(jsonObj.getInt("sex"));
			friendInfo.setlng((float) jsonObj.getDouble("lng"));
			friendInfo.setlat((float) jsonObj.getDouble("lat"));
			friendInfo.setpoiName(jsonObj.getString("poiName"));

			Message m = strangerInfoHandler.obtainMessage(110);
			strangerInfoHandler.sendMessage(m);
		} catch (JSONException e)
		{
			e.printStackTrace();
			strangerInfoHandler.sendEmptyMessage(120);
		}
	}

	/**
	 * Runnable with no state; getStrangerInfo reads the userId field itself.
	 */
	class getStrangerThread implements Runnable
	{

		@Override
		public void run()
		{
			getStrangerInfo();
		}
	}

	public void requestSeePrivateMoney(int userId)
	{
		progressDialog.show();
		TaskUtil.submit(new getSeePrivateMoneyThread(userId));		
	}

	/**
	 * Results go to privacyHandler, which starts the friend or stranger request.
	 */
	private void getSeePrivateMoney(int userId)
	{
		// The privacy flags are read from body.privacy, while visible is read from body itself.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_my_friend_province, userId), this);
		if (response == null || response.equalsIgnoreCase(""))
		{
			Message m = privacyHandler.obtainMessage(120);
			privacyHandler.sendMessage(m);
			return;
		}

		try
		{
			JSONObject jsonObj = new JSONObject(response).getJSONObject("body");
			privacyItem = new PrivacyItem();
			// redCoin arrives as a double and is narrowed to float; the details click compares it
			// with 0.
			privacyItem.setRedCoin((float) jsonObj.getJSONObject("privacy").getDouble("redCoin"));
			privacyItem.setmobile(jsonObj.getJSONObject("privacy").getBoolean("mobile"));
			privacyItem.setsex(jsonObj.getJSONObject("privacy").getBoolean("sex"));
			privacyItem.setlocation(jsonObj.getJSONObject("privacy").getBoolean("location"));
			privacyItem.setemail(jsonObj.getJSONObject("privacy").getBoolean("email"));
			privacyItem.setbirthday(jsonObj.getJSONObject("privacy").getBoolean("birthday"));
			privacyItem.setQq(jsonObj.getJSONObject("privacy").getBoolean("qq"));
			privacyItem.setWeixin(jsonObj.getJSONObject("privacy").getBoolean("weixin"));
			privacyItem.setAffection(jsonObj.getJSONObject("privacy").getBoolean("affection"));
			privacyItem.setVisible(jsonObj.getInt("visible"));
			Message m = privacyHandler.obtainMessage(110);
			privacyHandler.sendMessage(m);
		} catch (JSONException e)
		{
			e.printStackTrace();
			privacyHandler.sendEmptyMessage(120);
		}
	}

	/**
	 * Runnable that keeps the id given at construction and runs getSeePrivateMoney on the worker.
	 */
	class getSeePrivateMoneyThread implements Runnable
	{
		private int userId;

		public getSeePrivateMoneyThread(int userId)
		{
			this.userId = userId;
		}

		@Override
		public void run()
		{
			getSeePrivateMoney(userId);
		}
	}

	public void request8Img()
	{
		// Unlike the other requests it shows no dialog, and img8Handler dismisses none.
		TaskUtil.submit(new get8ImgThread());		
	}

	private void get8Img()
	{
		// Uses the userId field, which is -1 when the screen was opened without an id.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_friend_eight_img, userId), this);
		if (response == null || response.equalsIgnoreCase(""))
		{
			Message m = img8Handler.obtainMessage(120);
			img8Handler.sendMessage(m);
			return;
		}

		try
		{
			JSONArray jsonArray = new JSONObject(response).getJSONArray("body");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Picture picture = new Picture();
				// Each item's id is stored as its sort number.
				picture.setSortNum(jsonArray.getJSONObject(i).getInt("id"));
				picture.setUrl(jsonArray.getJSONObject(i).getString("url"));
				picture8List.add(picture);
			}
			Message m = img8Handler.obtainMessage(110);
			img8Handler.sendMessage(m);
		} catch (JSONException e)
		{
			// A parse failure here posts no message, so the grid stays empty; items parsed before
			// the failure stay in picture8List without being shown.
			e.printStackTrace();
		}
	}

	/**
	 * Runnable with no state that runs get8Img on the worker.
	 */
	class get8ImgThread implements Runnable
	{

		@Override
		public void run()
		{
			get8Img();
		}
	}
	
	private void createPhoto()
	{
		// Called from img8Handler on the UI thread after picture8List is filled, because setAdapter
		// must run on the main thread.
		adapter8 = new Img8ListAdapter(this, picture8List);
		gvPhoto.setAdapter(adapter8);
	}
}
