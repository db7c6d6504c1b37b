/*
 * Displays the result of claiming a friend's red envelope, using the FriendRedEnvelope passed as a
 * serializable extra. onCreate reads the extra, initView binds the views and an OK button that
 * finishes, then setData fills in the sender name, wish text and amount. The order matters because
 * setData writes into views that initView looks up.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.FriendRedEnvelope;

import java.text.DecimalFormat;

/**
 * 领取好友红包结果页面
 */
public class GetRedResout extends Activity {

	private TextView tvUserName;
	private TextView tvMoney;
	private TextView tvWish;
	private Button btnOK;
	private FriendRedEnvelope friendRedEnvelope;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_red_resout);
		// Null when the extra is absent; setData then leaves the views as the layout defines them.
		friendRedEnvelope = (FriendRedEnvelope) getIntent().getSerializableExtra("FriendRedEnvelope");
		initView();
		setData();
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

	private void initView() {
		tvUserName = (TextView) findViewById(R.id.getRedResult_tvUserName);
		tvMoney = (TextView) findViewById(R.id.getRedResult_tvMoney);
		tvWish = (TextView) findViewById(R.id.getRedResult_tvWish);
		btnOK = (Button) findViewById(R.id.getRedResult_btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setData() {
		if (null != friendRedEnvelope) {
			tvUserName.setText(friendRedEnvelope.getNickName() + " 的红包");
			tvWish.setText(friendRedEnvelope.getWishies());
			// The pattern "##0.00" always prints two decimals and at least one integer digit: 5
			// becomes "5.00" and 0.5 becomes "0.50".
			DecimalFormat fnum = new DecimalFormat("##0.00");
			// payType 2 is labelled as points (积分); every other value is labelled as red diamonds
			// (红钻).
			tvMoney.setText(fnum.format(friendRedEnvelope.getcoin())
					+ (friendRedEnvelope.getPayType() == 2 ? " 积分" : " 红钻"));
		}
	}
}
