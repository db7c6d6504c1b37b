/*
 * Confirms sending another user a red envelope of privacyItem's red-coin amount so more of their
 * privacy settings can be seen. onCreate checks the "UserId" and "PrivacyItem" extras first and
 * builds views only if that check did not finish the page. Confirming opens InputPayPassword for a
 * result. A returned password triggers a JSON POST on a TaskUtil worker, whose outcome goes to
 * handler on the UI thread. On success, handler flags FragmentPage3 to refresh, sets result 211
 * and closes the page.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.PrivacyItem;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeMoreDialog extends Activity
{
	// 定义头部和控件变量
	private TextView tvContent;
	private Button btnCancel, btnSubmit;
	// 定义加载数据变量
	private ReqBakColation reqBakColation = new ReqBakColation();
	private Dialog progressDialog = null;
	/**
	 * Filled only by onActivityResult just before the send, so it stays null until the password
	 * page returns 219.
	 */
	private String payPassword;
	// 接收数据变量
	private int userId;
	private PrivacyItem privacyItem;

	/**
	 * 页面创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.see_more_dialog);
		initData();
		// 数据获取失败时页面已关闭，不再初始化控件
		if (isFinishing()) {
			// finish only schedules closing, and initView reads privacyItem, so initView must be
			// skipped when initData has already finished the page.
			return;
		}
		initView();
	}

	/**
	 * 启用bugtags
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 启用bugtags
	 */
	protected void onPause()
	{
		super.onPause();
		Bugtags.onPause(this);
	}

	/**
	 * 启用bugtags
	 */
	protected void onResume()
	{
		super.onResume();
		Bugtags.onResume(this);
	}
	
	/**
	 * 处理支付密码页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 219 from InputPayPassword triggers the send; requestCode 209 is not
		// checked. The password entered there goes in the request body.
		if (resultCode == 219) {
			payPassword = data.getStringExtra("PayPassword");
			// 发送红包
			requestSendRedEnvelope();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		userId = getIntent().getIntExtra("UserId", -1);
		privacyItem = (PrivacyItem) getIntent().getSerializableExtra("PrivacyItem");
		// -1 is the default when "UserId" is absent; either missing extra shows a toast and
		// finishes the page.
		if (userId == -1 || privacyItem == null) {
			UIUtil.toastShow(this, "相关数据获取失败");
			finish();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		// 设置取消按钮赋值
		btnCancel = (Button) findViewById(R.id.seeMoreDialog_btnCancel);
		// 设置确定按钮赋值
		btnSubmit = (Button) findViewById(R.id.seeMoreDialog_btnSubmit);
		// 按钮添加监听器
		btnCancel.setOnClickListener(viewClick);
		btnSubmit.setOnClickListener(viewClick);
		// 内容
		tvContent = (TextView) findViewById(R.id.seeMoreDialog_tvContent);
		// The amount is inserted as is; for example, a red coin of 5 reads "给ta发送5红钻红包，…".
		tvContent.setText("给ta发送" + privacyItem.getRedCoin() + "红钻红包，可以查看更多隐私设置。\n是否发红包？");
		// 等待提示窗
		progressDialog = CustomProgressDialog.createDialog(this);
		// 初始化滚动条
		progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
	}

	/**
	 * 请求发送红包
	 */
	public void requestSendRedEnvelope() {
		// 显示等待滚动条
		progressDialog.show();
		// 加入线程池
		TaskUtil.submit(new postSendRedEnvelopeThread());
	}
	
	/**
	 * 线程，发送红包
	 *
	 */
	class postSendRedEnvelopeThread implements Runnable {

		public void run() {
			// 线程要处理的操作
			postSendRedEnvelope();
		}
	}
	
	/**
	 * 发送红包
	 */
	private void postSendRedEnvelope() {
		// Runs on the worker. The URL takes no format arguments, and the body is the JSON string
		// from getPostParameters.
		String resultsTemp = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_send_to_friend_to_see_more), 
				getPostParameters(), this);
		// 判断获取数据是否成功
		if (resultsTemp == null || resultsTemp.equalsIgnoreCase("")) {
			// 解析出错，发送消息
			Message m = handler.obtainMessage(120);
			// 发送消息到handler中
			handler.sendMessage(m);
		} else {
			try {
				// 把json传递给对象
				JSONObject jsonObj = new JSONObject(resultsTemp);
				// 赋值给对象
				boolean state = jsonObj.getBoolean("success");
				// 判断是否发送成功
				if (state) {
					// 发送消息，成功
					Message m = handler.obtainMessage(110);
					// 发送消息到handler中
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(121);
					// 发送消息到handler中
					handler.sendMessage(m);
				}
			}
			// 捕获异常
			catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}
	}
	
	/**
	 * 组装参数
	 */
	private String getPostParameters() {
		// A failed put is only printed, so whatever JSON was built so far is still returned and
		// sent.
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("payPassword", payPassword);
			params.put("coin", privacyItem.getRedCoin());
			params.put("payType", 1);
			params.put("wishies", "支付红钻查看隐私信息");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * 控件事件监听器
	 */
	View.OnClickListener viewClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			// 点击取消
			case R.id.seeMoreDialog_btnCancel:
				finish();
				break;
			// 点击确定
			case R.id.seeMoreDialog_btnSubmit:
				Intent intent = new Intent(SeeMoreDialog.this, InputPayPassword.class);
				startActivityForResult(intent, 209);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 线程操作结束更新UI操作
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			// 判断信息是成功还是失败
			if (110 == msg.what) {
				// 成功，弹出提示窗
				UIUtil.toastShow(SeeMoreDialog.this, "发红包成功");
				// 通知页面刷新
				FragmentPage3.mustRefresh = true;
				// Result 211 goes to whichever activity started this page. The dialog is still
				// dismissed after finish in this same call.
				setResult(211);
				finish();
			} else if (121 == msg.what) {
				// 失败，弹出提示窗
				UIUtil.toastShow(SeeMoreDialog.this, "发红包失败");
			}
			// 关闭等待滚动条
			progressDialog.dismiss();
		}
	};
}
