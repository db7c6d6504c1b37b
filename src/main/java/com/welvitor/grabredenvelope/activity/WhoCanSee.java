/*
 * Lets the user pick a visibility choice held in permissionType: 0 public, 1 private, 2 for the
 * white row and 3 for the black row. The starting choice comes from the "PermissionType" extra,
 * and setView marks the chosen row's check image. The white and black choices take effect only
 * after SelectFriend returns a non-empty id list. The "完成" button returns result 212 with the
 * choice and the id list; the back button closes without one.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友权限设置
 */
public class WhoCanSee extends Activity {

	private LinearLayout btnBack;
	private Button btnRight;
	private TextView tvTitle;

	private RelativeLayout rltPublic;
	private RelativeLayout rltPrivate;
	private RelativeLayout rltWhite;
	private RelativeLayout rltBlack;

	private ImageView ivPublic;
	private ImageView ivPrivate;
	private ImageView ivWhite;
	private ImageView ivBlack;

	/**
	 * 0 to 3 follow the row order public, private, white, black; setView ignores any other value.
	 */
	private int permissionType = 0;
	/**
	 * Filled only by SelectFriend results. It is sent back with whatever choice is current, so a
	 * list picked earlier is still returned after switching to public or private.
	 */
	private List<Integer> listUserIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_can_see);

		initData();
		initTitleBar();
		initView();
		// Must follow initView, because setView writes to the four check images that initView
		// looks up.
		setView(permissionType);
	}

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes come from SelectFriend, which both rows start with request 201: 211 gives
		// choice 2 and 212 gives choice 3. The list field is replaced even when the returned list
		// is null or empty, and in that case the choice stays as it was.
		if (resultCode == 211) {
			listUserIds = (List<Integer>) data.getSerializableExtra("UserIds");
			if (listUserIds != null && listUserIds.size() > 0) {
				permissionType = 2;
				setView(permissionType);
			}
		} else if (resultCode == 212) {
			listUserIds = (List<Integer>) data.getSerializableExtra("UserIds");
			if (listUserIds != null && listUserIds.size() > 0) {
				permissionType = 3;
				setView(permissionType);
			}
		}
	}

	private void initData() {
		// A missing extra defaults to 0, the public choice.
		permissionType = getIntent().getIntExtra("PermissionType", 0);
	}

	private void initTitleBar() {
		btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("完成");
		btnRight.setOnClickListener(viewClick);
		btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("谁可以看");
	}

	private void initView() {
		rltPublic = (RelativeLayout) findViewById(R.id.whoCanSee_rltPublic);
		rltPublic.setOnClickListener(viewClick);
		rltPrivate = (RelativeLayout) findViewById(R.id.whoCanSee_rltPrivate);
		rltPrivate.setOnClickListener(viewClick);
		rltWhite = (RelativeLayout) findViewById(R.id.whoCanSee_rltWhite);
		rltWhite.setOnClickListener(viewClick);
		rltBlack = (RelativeLayout) findViewById(R.id.whoCanSee_rltBlack);
		rltBlack.setOnClickListener(viewClick);

		ivPublic = (ImageView) findViewById(R.id.whoCanSee_ivPublic);
		ivPrivate = (ImageView) findViewById(R.id.whoCanSee_ivPrivate);
		ivWhite = (ImageView) findViewById(R.id.whoCanSee_ivWhite);
		ivBlack = (ImageView) findViewById(R.id.whoCanSee_ivBlack);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				intent = new Intent();
				intent.putExtra("PermissionType", permissionType);
				// The cast selects the Serializable overload of putExtra, because List itself is
				// not declared Serializable; the list created in the field initializer is an
				// ArrayList.
				intent.putExtra("UserIds", (Serializable) listUserIds);
				setResult(212, intent);
				finish();
				break;
			case R.id.whoCanSee_rltPublic:
				permissionType = 0;
				setView(permissionType);
				break;
			case R.id.whoCanSee_rltPrivate:
				permissionType = 1;
				setView(permissionType);
				break;
			// The white and black rows don't set the choice here; they open SelectFriend with type
			// 2 or 3, and onActivityResult applies it.
			case R.id.whoCanSee_rltWhite:
				intent = new Intent(WhoCanSee.this, SelectFriend.class);
				intent.putExtra("PermissionType", 2);
				startActivityForResult(intent, 201);
				break;
			case R.id.whoCanSee_rltBlack:
				intent = new Intent(WhoCanSee.this, SelectFriend.class);
				intent.putExtra("PermissionType", 3);
				startActivityForResult(intent, 201);
				break;
			}
		}
	};

	/**
	 * The parameter shadows the field. Each case sets exactly one image to check_single_down and
	 * the other three to check_single_up.
	 */
	private void setView(int permissionType) {
		switch (permissionType) {
		case 0:
			ivPublic.setImageResource(R.drawable.check_single_down);
			ivPrivate.setImageResource(R.drawable.check_single_up);
			ivWhite.setImageResource(R.drawable.check_single_up);
			ivBlack.setImageResource(R.drawable.check_single_up);
			break;
		case 1:
			ivPublic.setImageResource(R.drawable.check_single_up);
			ivPrivate.setImageResource(R.drawable.check_single_down);
			ivWhite.setImageResource(R.drawable.check_single_up);
			ivBlack.setImageResource(R.drawable.check_single_up);
			break;
		case 2:
			ivPublic.setImageResource(R.drawable.check_single_up);
			ivPrivate.setImageResource(R.drawable.check_single_up);
			ivWhite.setImageResource(R.drawable.check_single_down);
			ivBlack.setImageResource(R.drawable.check_single_up);
			break;
		case 3:
			ivPublic.setImageResource(R.drawable.check_single_up);
			ivPrivate.setImageResource(R.drawable.check_single_up);
			ivWhite.setImageResource(R.drawable.check_single_up);
			ivBlack.setImageResource(R.drawable.check_single_down);
			break;
		}
	}

}
