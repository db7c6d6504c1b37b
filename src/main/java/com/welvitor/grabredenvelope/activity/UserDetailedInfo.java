/*
 * Shows a profile page, either for the signed-in user or for a friend, depending on the "UserId"
 * extra. A value of -1 means a UserData extra is read; any other value means a FriendInfo and a
 * PrivacyItem are read. onCreate must run initData before initView, because initView picks the
 * fill path from the fields that initData sets. For a friend, each contact row is first shown or
 * hidden by its privacy flag, and then the texts, avatar and up to two album images are filled in.
 * A remark edited in a child screen is stored in mustRefresh and handed back to the caller when
 * the page closes through finishThisPage.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.FriendInfo;
import com.welvitor.grabredenvelope.bean.PrivacyItem;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class UserDetailedInfo extends Activity {

	private LinearLayout btnBack;
	private Button btnRight;
	private TextView tvTitle;

	private ImageLoader mImageLoader;

	private ImageView ivPhoto;
	private ImageView ivSex;
	private TextView tvNickName1;
	private TextView tvUserName;
	private TextView tvNickName2;
	private TextView tvArea;
	private ImageView ivPhoto1;
	private ImageView ivPhoto2;
	private TextView tvPhone;
	private Button btnSendRed;

	private TextView tvRemark;
	private RelativeLayout rltRemark;
	private RelativeLayout rltBlog;

	private TextView tvWeixin;
	private LinearLayout lltWeixin;
	private TextView tvQQ;
	private LinearLayout lltQQ;
	private TextView tvEmail;
	private LinearLayout lltEmail;
	private LinearLayout lltPhone;
	private LinearLayout lltArea;
	private LinearLayout lltBirthday;
	private TextView tvBirthday;
	private TextView tvMaritalStatus;
	private LinearLayout lltMaritalStatus;

	/**
	 * privacyItem and friendInfo are only read in friend mode, and userData only in own mode;
	 * initData sets at most one of friendInfo and userData.
	 */
	private PrivacyItem privacyItem;
	private FriendInfo friendInfo;
	private UserData userData;

	/**
	 * -1 marks the own-profile mode; any other value is a friend's id, which is also forwarded to
	 * the red-envelope and blog screens.
	 */
	private int userId = -1;
	/**
	 * Replaced in initData by the "ImgList" extra and passed whole to the image browser when an
	 * album thumbnail is tapped; the thumbnails themselves are loaded from the friend's album, not
	 * from this list.
	 */
	private ArrayList<String> listUrl = new ArrayList<String>();

	/**
	 * Set when a remark edit returns with result 214; finishThisPage then reports 214 with the new
	 * remark instead of closing with the default result.
	 */
	private boolean mustRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detailed_info);

		initData();
		initTitleBar();
		initView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Gives every touch to Bugtags before normal dispatch; the return value still comes from
		// super, so touch handling is unchanged.
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Bugtags lifecycle hook, paired with the one in onResume.
		Bugtags.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 213 from a child screen is passed on unchanged to this screen's caller, and the
		// page closes.
		if (resultCode == 213) {
			setResult(213);
			finish();
		} else if (resultCode == 214) {
			// Result 214 carries the edited remark in the "Remark" extra. The branch tests only
			// resultCode, not whether request 201 or 203 started the child.
			tvRemark.setText(data.getStringExtra("Remark"));
			mustRefresh = true;
		}
	}

	/**
	 * As an instance field initializer this runs before onCreate, even though it is declared below
	 * it, so it exists by the time the fill methods call displayImage.
	 */
	private SilentImageLoadingListener mImageLoadingListener = new SilentImageLoadingListener();

	private void initData() {

		mImageLoader = ImageLoader.getInstance();

		privacyItem = (PrivacyItem) getIntent().getSerializableExtra("PrivacyItem");
		listUrl = (ArrayList<String>) getIntent().getSerializableExtra("ImgList");

		userId = getIntent().getIntExtra("UserId", -1);

		// With no id the own UserData is read, otherwise the FriendInfo; the other object stays
		// null.
		if (userId == -1) {
			userData = (UserData) getIntent().getSerializableExtra("UserData");
		} else {
			friendInfo = (FriendInfo) getIntent().getSerializableExtra("FriendInfo");
		}

		// finish() does not end onCreate, so initTitleBar and initView still run; initView then
		// fills nothing, because the object its branch needs is null.
		if (userData == null && friendInfo == null) {
			UIUtil.toastShow(this, "用户数据获取失败");
			finish();
		}

	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("详细资料");
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setOnClickListener(viewClick);
		btnRight.setText("···");
		// setTextSize(float) uses scaled pixels, so 28 follows the user's font-size setting.
		btnRight.setTextSize(28);
	}

	private void initView() {
		ivPhoto = (ImageView) findViewById(R.id.userDetailedInfo_ivPhoto);
		ivSex = (ImageView) findViewById(R.id.userDetailedInfo_ivSex);
		tvNickName1 = (TextView) findViewById(R.id.userDetailedInfo_tvNickName1);
		tvUserName = (TextView) findViewById(R.id.userDetailedInfo_tvUserName);
		tvNickName2 = (TextView) findViewById(R.id.userDetailedInfo_tvNickName2);
		tvArea = (TextView) findViewById(R.id.userDetailedInfo_tvArea);
		ivPhoto1 = (ImageView) findViewById(R.id.userDetailedInfo_ivPhoto1);
		ivPhoto2 = (ImageView) findViewById(R.id.userDetailedInfo_ivPhoto2);
		tvPhone = (TextView) findViewById(R.id.userDetailedInfo_tvPhone);
		btnSendRed = (Button) findViewById(R.id.userDetailedInfo_btnSendRed);
		btnSendRed.setOnClickListener(viewClick);

		tvRemark = (TextView) findViewById(R.id.userDetailedInfo_tvRemark);
		rltRemark = (RelativeLayout) findViewById(R.id.userDetailedInfo_rltRemark);
		rltRemark.setOnClickListener(viewClick);
		rltBlog = (RelativeLayout) findViewById(R.id.userDetailedInfo_rltBlog);
		rltBlog.setOnClickListener(viewClick);
		tvWeixin = (TextView) findViewById(R.id.userDetailedInfo_tvWeixin);
		lltWeixin = (LinearLayout) findViewById(R.id.userDetailedInfo_lltWeixin);
		tvQQ = (TextView) findViewById(R.id.userDetailedInfo_tvQQ);
		lltQQ = (LinearLayout) findViewById(R.id.userDetailedInfo_lltQQ);
		tvEmail = (TextView) findViewById(R.id.userDetailedInfo_tvEmail);
		lltEmail = (LinearLayout) findViewById(R.id.userDetailedInfo_lltEmail);
		lltPhone = (LinearLayout) findViewById(R.id.userDetailedInfo_lltPhone);
		lltArea = (LinearLayout) findViewById(R.id.userDetailedInfo_lltArea);
		lltBirthday = (LinearLayout) findViewById(R.id.userDetailedInfo_lltBirthday);
		tvBirthday = (TextView) findViewById(R.id.userDetailedInfo_tvBirthday);
		tvMaritalStatus = (TextView) findViewById(R.id.userDetailedInfo_tvMaritalStatus);
		lltMaritalStatus = (LinearLayout) findViewById(R.id.userDetailedInfo_lltMaritalStatus);

		// Friend mode needs privacyItem before anything else, because setViewFriendData reads its
		// flags first; without it the toast shows, the page stays open, and the views keep their
		// layout defaults.
		if (userId == -1) {
			if (userData != null) {
				setViewUserData();
			}
		} else {
			if (privacyItem == null) {
				UIUtil.toastShow(this, "好友权限获取失败");
				return;
			}
			if (friendInfo != null) {
				setViewFriendData();
			} else {
				UIUtil.toastShow(this, "UserInfo获取为null");
				finish();
			}

		}

	}

	/**
	 * Fills the page for the own profile and hides the red-envelope button and the remark row.
	 * Fields equal to the literal text "null" show the "未填写" placeholder.
	 */
	private void setViewUserData() {

		// 加载UserData中的头像
		mImageLoader.displayImage("http://server.example" + userData.getavtor(), ivPhoto, mImageLoadingListener);
		btnSendRed.setVisibility(View.GONE);
		tvNickName1.setText(userData.getnickName().equals("null") ? "未填写" : userData.getnickName());
		tvNickName2.setText("昵称：" + (userData.getnickName().equals("null") ? "未填写" : userData.getnickName()));
		tvUserName.setText("账号：" + (userData.getmobile().equals("null") ? "未填写" : userData.getmobile()));
		// The region is built only when all three ids are non-zero: for example, province and city
		// set with district 0 still gives the placeholder. The names come from UserUtil lookups,
		// joined by spaces.
		if (userData.getprovinceId() != 0 && userData.getcityId() != 0 && userData.getdistrict() != 0) {
			tvArea.setText(UserUtil.searchProvince(userData.getprovinceId(), this) + " " + UserUtil.searchCity(userData.getcityId(), this)+" "
					+ UserUtil.searchDistricts(userData.getdistrict(), this));
		} else {
			tvArea.setText("未填写");
		}
		// Unlike tvUserName, this shows the mobile value as it is, without the "null" placeholder
		// check.
		tvPhone.setText(userData.getmobile());
		// Sex 0 selects the female icon; every other value selects the male one.
		if (userData.getsex() == 0) {
			ivSex.setImageResource(R.drawable.sex_female);
		} else {
			ivSex.setImageResource(R.drawable.sex_male);
		}

		rltRemark.setVisibility(View.GONE);
	}

	/**
	 * Maps affection codes 0 to 4 to a label each; any other code leaves the view's current text
	 * in place.
	 */
	private void setState() {
		switch (friendInfo.getAffection()) {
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
	 * Each of the seven contact rows is made VISIBLE or GONE by its own privacy flag. Hidden rows
	 * still get their texts filled below; they just aren't shown.
	 */
	private void setViewFriendData() {
		// 显示已经获取到的权限
		if (privacyItem.ismobile()) {
			lltPhone.setVisibility(LinearLayout.VISIBLE);
		} else {
			lltPhone.setVisibility(LinearLayout.GONE);
		}
		if (privacyItem.isAffection()) {
			lltMaritalStatus.setVisibility(LinearLayout.VISIBLE);
		} else {
			lltMaritalStatus.setVisibility(LinearLayout.GONE);
		}
		if (privacyItem.islocation()) {
			lltArea.setVisibility(LinearLayout.VISIBLE);
		} else {
			lltArea.setVisibility(LinearLayout.GONE);
		}
		if (privacyItem.isemail()) {
			lltEmail.setVisibility(LinearLayout.VISIBLE);
		} else {
			lltEmail.setVisibility(LinearLayout.GONE);
		}
		if (privacyItem.isbirthday()) {
			lltBirthday.setVisibility(LinearLayout.VISIBLE);
		} else {
			lltBirthday.setVisibility(LinearLayout.GONE);
		}
		if (privacyItem.isQq()) {
			lltQQ.setVisibility(LinearLayout.VISIBLE);
		} else {
			lltQQ.setVisibility(LinearLayout.GONE);
		}
		if (privacyItem.isWeixin()) {
			lltWeixin.setVisibility(LinearLayout.VISIBLE);
		} else {
			lltWeixin.setVisibility(LinearLayout.GONE);
		}

		setState();

		mImageLoader.displayImage("http://server.example" + friendInfo.getavator(), ivPhoto, mImageLoadingListener);

		tvNickName1.setText(friendInfo.getnickName().equals("null") ? "未填写" : friendInfo.getnickName());
		tvNickName2.setText("昵称：" + (friendInfo.getnickName().equals("null") ? "未填写" : friendInfo.getnickName()));
		tvUserName.setText("账号：" + (friendInfo.getmobile().equals("null") ? "未填写" : friendInfo.getmobile()));
		// The province/city/district block further down always overwrites tvArea, so that block
		// decides the area that is shown, not poiName.
		tvArea.setText(friendInfo.getpoiName().equals("null") ? "未填写" : friendInfo.getpoiName());
		tvPhone.setText(friendInfo.getmobile().equals("null") ? "未填写" : friendInfo.getmobile());
		// An empty remark shows nothing here, while the other fields show the "未填写" placeholder.
		tvRemark.setText(friendInfo.getmarkName().equals("null") ? "" : friendInfo.getmarkName());
		tvEmail.setText(friendInfo.getemail().equals("null") ? "未填写" : friendInfo.getemail());
		tvQQ.setText(friendInfo.getQq().equals("null") ? "未填写" : friendInfo.getQq());
		tvWeixin.setText(friendInfo.getWeixin().equals("null") ? "未填写" : friendInfo.getWeixin());
		// Birthday is a string of seconds. Appending "000" turns it into milliseconds as text, for
		// example "86400" becomes 86400000, before formatting as yyyy-MM-dd. Null or "0" means
		// unset.
		if (friendInfo.getbirthday() == null || friendInfo.getbirthday().equals("0")) {
			tvBirthday.setText("未填写");
		} else {
			tvBirthday.setText(Common.getFormatTime(Long.parseLong(friendInfo.getbirthday() + "000"), "yyyy-MM-dd"));
		}
		if (friendInfo.getsex() == 0) {
			ivSex.setImageResource(R.drawable.sex_female);
		} else {
			ivSex.setImageResource(R.drawable.sex_male);
		}

		if (friendInfo.getprovinceId() != 0 && friendInfo.getcityId() != 0 && friendInfo.getdistrict() != 0) {
			tvArea.setText(UserUtil.searchProvince(friendInfo.getprovinceId(), this) + " " + UserUtil.searchCity(friendInfo.getcityId(), this)+" "
					+ UserUtil.searchDistricts(friendInfo.getdistrict(), this));
		} else {
			tvArea.setText("未填写");
		}

		// 设置相册图片
		if (friendInfo.getalbum().size() >= 2) {
			// Only the first two album entries are shown: three entries load indexes 0 and 1 and
			// skip the third. With one entry the second view is hidden, and with none both are.
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(0).geturl(), ivPhoto1, mImageLoadingListener);
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(1).geturl(), ivPhoto2, mImageLoadingListener);
		} else if (friendInfo.getalbum().size() == 1) {
			mImageLoader.displayImage("http://server.example" + friendInfo.getalbum().get(0).geturl(), ivPhoto1, mImageLoadingListener);
			ivPhoto2.setVisibility(View.GONE);
		} else {
			ivPhoto1.setVisibility(View.GONE);
			ivPhoto2.setVisibility(View.GONE);
		}

		// Index 0 or 1 selects the starting image in listUrl. The listeners are attached even to
		// views hidden above, which can't be tapped.
		ivPhoto1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIUtil.imageBrower(UserDetailedInfo.this, 0, listUrl);
			}
		});
		ivPhoto2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIUtil.imageBrower(UserDetailedInfo.this, 1, listUrl);
			}
		});

	}

	/**
	 * One handler serves the title bar and the body rows, chosen by view id. Remark edits start
	 * with request 201 and friend settings with 203; onActivityResult acts on result codes only.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				finishThisPage();
				break;
			case R.id.userDetailedInfo_rltRemark:
				intent = new Intent(UserDetailedInfo.this, SettingRemark.class);
				intent.putExtra("FriendInfo", friendInfo);
				startActivityForResult(intent, 201);
				break;
			case R.id.titleBarTwoBtn_btnRight:
				intent = new Intent(UserDetailedInfo.this, SettingFriend.class);
				intent.putExtra("FriendInfo", friendInfo);
				startActivityForResult(intent, 203);
				break;
			// The red-envelope and blog entries pass userId, which is -1 in own mode. The send
			// button is hidden there, but the blog row stays visible.
			case R.id.userDetailedInfo_btnSendRed:
				intent = new Intent(UserDetailedInfo.this, SendRedEnvelope.class);
				intent.putExtra("UserId", userId);
				startActivity(intent);
				break;
			case R.id.userDetailedInfo_rltBlog:
				intent = new Intent(UserDetailedInfo.this, MyBlog.class);
				intent.putExtra("UserId", userId);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Every callback is empty, so a failed load leaves the ImageView showing its layout image,
	 * with no message.
	 */
	private class SilentImageLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled here, routed through
		// finishThisPage so a changed remark is still returned. Returning true stops the default
		// finish; repeats from a held key fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishThisPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns result 214 with the current remark text only if it changed during this visit.
	 * Otherwise the page closes with the default result, which the caller receives as
	 * RESULT_CANCELED.
	 */
	private void finishThisPage() {
		if (mustRefresh) {
			Intent intent = new Intent();
			intent.putExtra("Remark", tvRemark.getText().toString());
			setResult(214, intent);
			finish();
		} else {
			finish();
		}
	}

}
