/*
 * Shows the result of one grab. It reads a GrapInfo and an IsGrabed flag from the launching
 * Intent, then writes the amount with its coin label and a message. onCreate calls initData and
 * initView before setData, because setData needs both the data and the views. Both the back image
 * and the OK button simply finish.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.GrapInfo;

import java.text.DecimalFormat;

/**
 * 抢红包结果页面
 */
public class RobResult extends Activity{
	
	private ImageView ivBack; // 返回键
	private TextView tvMoney; // 钱数
	private Button btnOK; // 确定
	/**
	 * Null when the Intent carries no "GrapInfo" extra; setData then leaves the amount and message
	 * as the layout has them.
	 */
	private GrapInfo grapInfo;
	/**
	 * Defaults to false when the "IsGrabed" extra is missing, which selects the congratulation
	 * text.
	 */
	private boolean isGrabed; // 是否已经抢过
	private TextView tvInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rob_result);
		initData();
		initView();
		setData();
	}
	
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

	private void initData() {
		grapInfo = (GrapInfo) getIntent().getSerializableExtra("GrapInfo");
		isGrabed = getIntent().getBooleanExtra("IsGrabed", false);
	}
	
	private void initView() {
		ivBack = (ImageView)findViewById(R.id.robResult_ivBack);
		ivBack.setOnClickListener(viewClick);
		tvMoney = (TextView)findViewById(R.id.robResult_tvMoney);
		tvInfo = (TextView)findViewById(R.id.robResult_tvInfo);
		btnOK = (Button)findViewById(R.id.robResult_btnOK);
		btnOK.setOnClickListener(viewClick);
	}
	
	private void setData() {
		if(null != grapInfo){
			// "##0.00" always prints two decimals and at least one integer digit. For example,
			// coin 3.5 with coinType 1 shows "3.50 红钻".
			DecimalFormat fnum = new DecimalFormat("##0.00");
			tvMoney.setText(fnum.format(grapInfo.getcoin()) + getType());
			if(isGrabed){
				tvInfo.setText("您已经抢到过了");
			}else{
				tvInfo.setText("恭喜您获得");
			}
		}
	}

	/**
	 * Coin types 1 and 2 get a label with a leading space; any other value returns an empty
	 * string, so only the number is shown.
	 */
	private String getType(){
		String type = "";
		if(grapInfo.getcoinType() == 1){
			type = " 红钻";
		}else if (grapInfo.getcoinType() == 2) {
			type = " 积分";
		}
		return type;
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.robResult_ivBack:{
				finish();
				break;
			}
			case R.id.robResult_btnOK:{
				finish();
				break;
			}
			default:break;
			}
		}
	};
}
