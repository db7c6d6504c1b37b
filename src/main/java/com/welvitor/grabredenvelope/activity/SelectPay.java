/*
 * Shows a recharge checkout screen. It reads the RechargeItem passed in the launching Intent,
 * shows the current user name and the item's price, and lets the user pick one of three payment
 * methods. onCreate must call initData before initView, because initView reads the price from
 * rechargeItem. One click listener, viewClick, handles the back button, the three method rows and
 * the pay button. The method rows record the choice in selectPay and swap check images. The pay
 * button runs isOK, which only checks that a method was picked.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.RechargeItem;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.util.UserUtil;

/**
 * File: SelectPay.java
 */
public class SelectPay extends Activity {
	private LinearLayout btnBack;							// 返回按钮
	private TextView tvTitle;								// 标题

	private RelativeLayout rltAliPay;						// 支付宝
	private RelativeLayout rltWXPay;						// 微信
	private RelativeLayout rltBankPay;						// 银行卡

	private ImageView ivSelectAliPay;						// 是否选中支付宝
	private ImageView ivSelectWXPay;						// 是否选中微信
	private ImageView ivSelectBankPay;						// 是否选中银行卡

	private TextView tvPhone;								// 用户名
	private TextView tvMoney;								// 充值金额

	private Button btnPay;									// 支付按钮

	/**
	 * Stays 0 until a row is tapped. The listener only ever sets 1, 2 or 3, so once any row has
	 * been tapped, isOK passes.
	 */
	private int selectPay = 0;								// 选中了哪个支付方式	1:支付宝	2:微信	3:银行卡
	private RechargeItem rechargeItem;

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("充值");
	}

	/** 
	 * 初始化View控件
	 * @Method: initView 
	 * @return void
	 */
	private void initView() {
		rltAliPay = (RelativeLayout) findViewById(R.id.selectPay_rltAliPay);
		rltAliPay.setOnClickListener(viewClick);
		rltWXPay = (RelativeLayout) findViewById(R.id.selectPay_rltWXPay);
		rltWXPay.setOnClickListener(viewClick);
		rltBankPay = (RelativeLayout) findViewById(R.id.selectPay_rltBankPay);
		rltBankPay.setOnClickListener(viewClick);

		ivSelectAliPay = (ImageView) findViewById(R.id.selectPay_ivSelectAliPay);
		ivSelectWXPay = (ImageView) findViewById(R.id.selectPay_ivSelectWXPay);
		ivSelectBankPay = (ImageView) findViewById(R.id.selectPay_ivSelectBankPay);

		tvPhone = (TextView) findViewById(R.id.selectPay_tvPhone);
		tvMoney = (TextView) findViewById(R.id.selectPay_tvMoney);

		btnPay = (Button) findViewById(R.id.selectPay_btnPay);
		btnPay.setOnClickListener(viewClick);

		tvPhone.setText(UserUtil.getUserName(this));
		// Needs rechargeItem to be filled already, so initData must run before this method. For
		// example, a price of 50 shows as "50 枚 ".
		tvMoney.setText(rechargeItem.getprice() + " 枚 ");
	}

	/** 
	 * 初始化数据
	 * @Method: initData 
	 * @return void
	 */
	private void initData() {
		// The caller must put a Serializable RechargeItem in the Intent under the key
		// "RechargeItem".
		rechargeItem = (RechargeItem) getIntent().getSerializableExtra("RechargeItem");
	}

	/** 
	 * 按钮监听
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.selectPay_rltAliPay:
				// Each row case sets its own code and gives only its own image the "down"
				// drawable, so after a tap exactly one row shows as checked.
				selectPay = 1;
				ivSelectAliPay.setImageResource(R.drawable.check_single_down);
				ivSelectWXPay.setImageResource(R.drawable.check_single_up);
				ivSelectBankPay.setImageResource(R.drawable.check_single_up);
				break;
			case R.id.selectPay_rltWXPay:
				selectPay = 2;
				ivSelectAliPay.setImageResource(R.drawable.check_single_up);
				ivSelectWXPay.setImageResource(R.drawable.check_single_down);
				ivSelectBankPay.setImageResource(R.drawable.check_single_up);
				break;
			case R.id.selectPay_rltBankPay:
				selectPay = 3;
				ivSelectAliPay.setImageResource(R.drawable.check_single_up);
				ivSelectWXPay.setImageResource(R.drawable.check_single_up);
				ivSelectBankPay.setImageResource(R.drawable.check_single_down);
				break;
			case R.id.selectPay_btnPay:
				// The boolean from isOK is not used here. A failed check shows a toast, and a
				// passed check does nothing more.
				isOK();
				break;
			}
		}
	};

	/** 
	 * 输入是否正确
	 * @Method: isOK 
	 * @return boolean
	 */
	private boolean isOK() {
		// 0 means no row has been tapped since the screen opened.
		if (selectPay == 0) {
			UIUtil.toastShow(SelectPay.this, "请先选择支付方式");
			return false;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay);

		// Must run before initView, which reads rechargeItem.
		initData();
		initTitleBar();
		initView();
	}

}
