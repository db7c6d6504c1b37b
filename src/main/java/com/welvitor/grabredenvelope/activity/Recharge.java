/*
 * Shows the user's coin balances and tops up coins through the BeeCloud payment SDK, and also
 * opens the exchange, cash-out and transaction-record screens. A top-up runs as a chain: the pay
 * button checks the input with isOK, and requeatSubmitInfo then fetches an order on a TaskUtil
 * worker. The order handler sets up BeeCloud with the order's credentials and calls pay, and the
 * SDK answers through bcCallback. On success that callback starts requestIsPaySuccess, and its
 * handler then reloads the balances with requestMyMoney. Balances live in the static
 * FragmentPage3.wallet, which other screens share; FragmentPage3.mustRefresh decides whether
 * onResume reuses that wallet or fetches it again. Workers hand results to the UI thread by
 * posting 110 (success) or 120 (failure) to a Handler.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.OrderInfo;
import com.welvitor.grabredenvelope.bean.Wallet;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.fragement.FragmentPage3;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends Activity{

	
	 //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //基础功能函数
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	//标题栏
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Button btnRight;
	
	//控件
	private Button btnPay,btnExchange,btnCash;
	private RelativeLayout rltAliPay,rltWXPay,rltBankPay;
	private ImageView ivSelectAliPay,ivSelectWXPay,ivSelectBankPay;
	private TextView tvMyGoldCoin,tvMyRedCoin,tvMyVirtualCoin;
	private EditText etMoney;
	
	/**
	 * Created in initView and shared by the balance, order, confirmation and payment steps, so
	 * whichever step finishes last is the one that closes it.
	 */
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	//数据
	private int selectPay = 0;//0未选择,1微信,2支付宝,3银联
	/**
	 * Set by getSubmitInfo on a worker thread and read by initBeeCloud, pay and getIsPaySuccess;
	 * it stays null until an order request succeeds.
	 */
	private OrderInfo orderInfo;

	//点击事件
	View.OnClickListener viewClick = new View.OnClickListener(){
		public void onClick(View view){
			Intent intent;
			switch(view.getId()){
			case R.id.titleBarTwoBtn_btnBack:
				finish();
				break;
			case R.id.titleBarTwoBtn_btnRight:
				intent = new Intent(Recharge.this,TransactionRecord.class);
				startActivity(intent);
				break;
			case R.id.recharge_btnPay:
				// The order request starts only after the amount and channel checks pass.
				if(isOK()){
					requeatSubmitInfo();
				}
				break;
			case R.id.recharge_btnExchange:
				intent = new Intent(Recharge.this,Exchange.class);
				// Exchange and ToCash share request code 201; onActivityResult branches on the
				// result code alone.
				startActivityForResult(intent, 201);
				break;
			case R.id.recharge_btnCash:
				intent = new Intent(Recharge.this,ToCash.class);
				startActivityForResult(intent, 201);
				break;
			case R.id.recharge_rltAliPay:
				// Each payment row sets selectPay and marks only its own check image as down, so
				// exactly one channel appears chosen.
				selectPay = 2;
				ivSelectAliPay.setImageResource(R.drawable.check_single_down);
				ivSelectWXPay.setImageResource(R.drawable.check_single_up);
				ivSelectBankPay.setImageResource(R.drawable.check_single_up);
				break;
			case R.id.recharge_rltWXPay:
				selectPay = 1;
				ivSelectAliPay.setImageResource(R.drawable.check_single_up);
				ivSelectWXPay.setImageResource(R.drawable.check_single_down);
				ivSelectBankPay.setImageResource(R.drawable.check_single_up);
				break;
			case R.id.recharge_rltBankPay:
				selectPay = 3;
				ivSelectAliPay.setImageResource(R.drawable.check_single_up);
				ivSelectWXPay.setImageResource(R.drawable.check_single_up);
				ivSelectBankPay.setImageResource(R.drawable.check_single_down);
				break;
			}
		}
	};  
	
	//Hanlder通信
	Handler moneyHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg)   
        {
			switch(msg.what){
				case 110:
					// A 110 message means getMyMoney has just stored a fresh wallet, so clearing
					// the flag lets later onResume calls reuse it.
					FragmentPage3.mustRefresh = false;
					setViewValue();
					break;
				case 120:
					UIUtil.toastShow(Recharge.this,"获取失败");
					break;
			}
			// This runs for every message, so the dialog shown by requestMyMoney closes on both
			// success and failure.
			progressDialog.dismiss();
        }
	};
	
	Handler handler = new Handler(){
		@Override  
        public void handleMessage(Message msg)   
        {   
			switch(msg.what){
			case 110:
				//获取成功
				initBeeCloud();
				pay(selectPay);
				break;
			case 120:
				//获取失败
				progressDialog.dismiss();
				break;
			}
        }   
	};
	
	Handler paySuccessHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg)   
        {
			switch(msg.what){
			case 110:
				//获取成功
				UIUtil.toastShow(Recharge.this,"支付成功");
				// Once the server has confirmed the payment, the balances are fetched again and
				// moneyHandler later updates the labels.
				requestMyMoney();
				break;
			default:
				
				break;
			}
			progressDialog.dismiss();
        }
	};
	
	//beecloud通信
	BCCallback bcCallback = new BCCallback() {

		@Override
		public void done(final BCResult bcResult) {
			// The cast relies on the SDK handing back a BCPayResult for payment requests.
			final BCPayResult bcPayResult = (BCPayResult) bcResult;
			// The SDK result is moved onto the UI thread before any toast or view change.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
	
					// 根据支付结果(bcPayResult.getResult())来给用户友好提示
					if (bcPayResult.getResult().equals("SUCCESS")) {
						// 用户支付成功,请根据业务情况对用户进行友好提示
						progressDialog.dismiss();
						UIUtil.toastShow(Recharge.this,"用户支付成功");
						etMoney.setText("");
						
						// The client-side success is then checked with the server for orderInfo's
						// id; the dialog closed above is shown again by requestIsPaySuccess.
						requestIsPaySuccess();
					
					} else if (bcPayResult.getResult().equals("CANCEL")) {
						// 用户取消支付，请根据业务情况对用户进行友好提示
						UIUtil.toastShow(Recharge.this,"用户取消支付");
						progressDialog.dismiss();
					} else if (bcPayResult.getResult().equals("FAIL")) {
						// 支付失败，请根据业务情况对用户进行友好提示
						UIUtil.toastShow(Recharge.this,"系统正在升级中");
						progressDialog.dismiss();
					}
					bcPayResult.getId();
				}
			});
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);	
		
		initTitleBar();
		initView();
		
	}
	
	/**
	 * Bugtags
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 211 carries the chosen cash-out channel in "SelectPay", which is passed on to
		// ToCash2 under request code 202; 0 means the extra was missing.
		if(resultCode==211){
			int selectPayChannel = data.getIntExtra("SelectPay", 0);
			if(selectPayChannel != 0){
				Intent intent = new Intent(Recharge.this,ToCash2.class);
				intent.putExtra("SelectPay", selectPayChannel);
				startActivityForResult(intent, 202);
			}else{
				UIUtil.toastShow(Recharge.this,"导出方式获取失败");
			}
		}else if(resultCode == 212){
			// Result 212 means a step that changes balances has finished, so the wallet is fetched
			// again.
			requestMyMoney();
			
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The cached wallet is reused only when it exists and is not flagged; on a first visit the
		// wallet is null, so requestMyMoney runs.
		if(FragmentPage3.wallet!=null && !FragmentPage3.mustRefresh){
			setViewValue();
		}else{
			requestMyMoney();
		}
		Bugtags.onResume(this);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBarTwoBtn_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBarTwoBtn_tvTitle);
		tvTitle.setText("我的钱包");
		btnRight = (Button)findViewById(R.id.titleBarTwoBtn_btnRight);
		btnRight.setText("交易记录");
		btnRight.setOnClickListener(viewClick);
	}
	

	/**
	 * 初始化界面
	 */
	private void initView(){
		btnPay = (Button)findViewById(R.id.recharge_btnPay);
		btnPay.setOnClickListener(viewClick);
		btnExchange = (Button)findViewById(R.id.recharge_btnExchange);
		btnExchange.setOnClickListener(viewClick);
		btnCash = (Button)findViewById(R.id.recharge_btnCash);
		btnCash.setOnClickListener(viewClick);
		rltAliPay = (RelativeLayout)findViewById(R.id.recharge_rltAliPay);
		rltAliPay.setOnClickListener(viewClick);
		rltWXPay = (RelativeLayout)findViewById(R.id.recharge_rltWXPay);
		rltWXPay.setOnClickListener(viewClick);
		rltBankPay = (RelativeLayout)findViewById(R.id.recharge_rltBankPay);
		rltBankPay.setOnClickListener(viewClick);
		ivSelectAliPay = (ImageView)findViewById(R.id.recharge_ivSelectAliPay);
		ivSelectWXPay = (ImageView)findViewById(R.id.recharge_ivSelectWXPay);
		ivSelectBankPay = (ImageView)findViewById(R.id.recharge_ivSelectBankPay);
		tvMyGoldCoin = (TextView)findViewById(R.id.recharge_tvMyGoldCoin);
		tvMyRedCoin = (TextView)findViewById(R.id.recharge_tvMyRedCoin);
		tvMyVirtualCoin = (TextView)findViewById(R.id.recharge_tvMyVirtualCoin);
		etMoney = (EditText)findViewById(R.id.recharge_etMoney);
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}
		
	/**
	 * Needs FragmentPage3.wallet to be non-null; each float is shown with a trailing space.
	 */
	private void setViewValue(){
		tvMyGoldCoin.setText(FragmentPage3.wallet.getgoldCoin()+" ");
		tvMyRedCoin.setText(FragmentPage3.wallet.getredCoin()+" ");
		tvMyVirtualCoin.setText(FragmentPage3.wallet.getvirtualCoin()+" ");
	}
	
	private boolean isOK(){
		// Checks run in order: empty amount, amount below 10, then no channel. For example "5"
		// fails the minimum check, and "20" with selectPay 0 asks for a payment method.
		int money = StringUtil.toInt(etMoney.getText().toString());
		if(StringUtil.trimSpace(etMoney.getText().toString()).equals("")){
			UIUtil.toastShow(Recharge.this,"请输入充值数量");
			return false;
		}else if(money<10){
			UIUtil.toastShow(Recharge.this,"充值数量至少是10哟");
			return false;
		}else if(selectPay==0){
			UIUtil.toastShow(Recharge.this,"请先选择支付方式");
			return false;
		}else{
			return true;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //请求获取钱包信息
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	//提交请求
	public void requestMyMoney(){	
		progressDialog.show();
		TaskUtil.submit(new getMyMoneyThread());	
	}
	class getMyMoneyThread implements Runnable {  
	    public void run() { 
	    	getMyMoney();
	    } 
	 } 
	
	//请求
	private void getMyMoney(){
		// Runs on a TaskUtil worker as a blocking GET; a null or empty reply counts as failure and
		// posts 120.
		String result = reqBakColation.readContentFromGet(ApiUtil.formatUrl(Recharge.this,R.string.get_my_money),Recharge.this);
		if (result!=null && !result.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObj=jsonObject.getJSONObject("body");
				
				// The shared wallet is replaced, not updated, so any other screen reading
				// FragmentPage3.wallet sees the new object. A missing key makes getDouble or
				// getInt throw, which posts 120.
				FragmentPage3.wallet = new Wallet();
				// The server's doubles are narrowed to float to fit the Wallet setters.
				FragmentPage3.wallet.setgoldCoin((float)jsonObj.getDouble("goldCoin"));
				FragmentPage3.wallet.setredCoin((float)jsonObj.getDouble("redCoin"));
				FragmentPage3.wallet.setvirtualCoin((float)jsonObj.getDouble("virtualCoin"));
				FragmentPage3.wallet.setfirstGoldCoin((float)jsonObj.getDouble("firstGoldCoin"));
				FragmentPage3.wallet.setsecondGoldCoin((float)jsonObj.getDouble("secondGoldCoin"));
				FragmentPage3.wallet.setthirdGoldCoin((float)jsonObj.getDouble("thirdGoldCoin"));
				FragmentPage3.wallet.setfirstRedCoin((float)jsonObj.getDouble("firstRedCoin"));
				FragmentPage3.wallet.setsecondRedCoin((float)jsonObj.getDouble("secondRedCoin"));
				FragmentPage3.wallet.setthirdRedCoin((float)jsonObj.getDouble("thirdRedCoin"));
				FragmentPage3.wallet.setfirstVirtualCoin((float)jsonObj.getDouble("firstVirtualCoin"));
				FragmentPage3.wallet.setsecondVirtualCoin((float)jsonObj.getDouble("secondVirtualCoin"));
				FragmentPage3.wallet.setthirdVirtualCoin((float)jsonObj.getDouble("thirdVirtualCoin"));
			
				FragmentPage3.wallet.setMinRedcoin(jsonObj.getInt("minRedcoin"));
				FragmentPage3.wallet.setVirtualRate((float)jsonObj.getDouble("virtualRate"));
				FragmentPage3.wallet.setMemberRedcoin(jsonObj.getInt("memberRedcoin"));
				FragmentPage3.wallet.setVipRedcoin(jsonObj.getInt("vipRedcoin"));
				
				Message m = moneyHandler.obtainMessage(110);   
		        moneyHandler.sendMessage(m);   
		        
			} catch (JSONException e) {
				e.printStackTrace();
				moneyHandler.sendMessage(moneyHandler.obtainMessage(120));
			}
		}else{
			//获取失败
			Message m = moneyHandler.obtainMessage(120);   
	        moneyHandler.sendMessage(m);   
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //提交orderinfo
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
	
	//提交请求
	public void requeatSubmitInfo(){	
		progressDialog.show();
		TaskUtil.submit(new getSubmitInfoThread());	
	}
	class getSubmitInfoThread implements Runnable {  
	    public void run() { 
	    	getSubmitInfo();
	    } 
	 } 
	
	//请求
	private void getSubmitInfo(){
		// The trimmed amount text and the selectPay code fill the order URL template.
		String result = reqBakColation.readContentFromGet(ApiUtil.formatUrl(Recharge.this,R.string.get_submit_order,
				StringUtil.trimSpace(etMoney.getText().toString()),selectPay),Recharge.this);
		if (result!=null && !result.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonOject=jsonObject.getJSONObject("body");
				
				// Besides the title and price, the reply supplies the appId and appSecret used by
				// initBeeCloud and the pay_sn passed to the SDK as the bill number.
				orderInfo = new OrderInfo();
				orderInfo.setid(jsonOject.getLong("id"));
				orderInfo.settitle(jsonOject.getString("title"));
				orderInfo.settotalPrice((float)jsonOject.getDouble("totalPrice"));
				orderInfo.setpay_sn(jsonOject.getString("pay_sn"));
				orderInfo.setappId(jsonOject.getString("appId"));
				orderInfo.setappSecret(jsonOject.getString("appSecret"));
				orderInfo.setpay_channel(jsonOject.getString("pay_channel"));
				
				
				Message m = handler.obtainMessage(110);   
		        handler.sendMessage(m);   
		        
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}else{
			//获取失败
			Message m = handler.obtainMessage(120);   
	        handler.sendMessage(m);   
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //获取IsPaySuccess
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void initBeeCloud(){
		// Sends payments in live mode rather than sandbox mode.
		BeeCloud.setSandbox(false);   //是否使用沙盒模式

		BeeCloud.setAppIdAndSecret(orderInfo.getappId(), orderInfo.getappSecret());

	}
	
	//提交请求
	public void requestIsPaySuccess(){	
		progressDialog.show();
		TaskUtil.submit(new getIsPaySuccessThread());	
	}
	class getIsPaySuccessThread implements Runnable {  
	    public void run() { 
	    	getIsPaySuccess();
	    } 
	 } 
	
	//请求
	private void getIsPaySuccess(){
		// The order id tells the server which payment to confirm. Any non-empty reply that parses
		// as JSON counts as success; its fields are not read.
		String result = reqBakColation.readContentFromGet(ApiUtil.formatUrl(Recharge.this,R.string.get_is_pay_success,
				orderInfo.getid()),Recharge.this);
		if (result!=null && !result.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				
				Message m = paySuccessHandler.obtainMessage(110);   
		        paySuccessHandler.sendMessage(m);   
		        
			} catch (JSONException e) {
				e.printStackTrace();
				paySuccessHandler.sendMessage(paySuccessHandler.obtainMessage(120));
			}
		}else{
			//获取失败
			Message m = paySuccessHandler.obtainMessage(120);   
	        paySuccessHandler.sendMessage(m);   
		}
	}
	
	/**
	 * 微信方法
	 */
	private void initPay() {
        //若需要使用微信支付，不要忘记在此处填写你的微信app id
        String rs = BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
        // A non-null return is shown as the init error, but pay still goes on to the client
        // support check.
        if (rs != null) {
        	
            Toast.makeText(this, "微信初始化失败：" + rs, Toast.LENGTH_LONG).show();
        }

	}
	//订单
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.CHINA);
	public String genBillNum() {
		return simpleDateFormat.format(new Date());
	}

	/**
	 * 支付
	 * 
	 * @param type
	 */
	private void pay(int type) {

		// The SDK takes the amount in cents: a totalPrice of 12.5 gives 1250. The int cast
		// truncates, so any fraction of a cent is dropped.
		int price = (int)(orderInfo.gettotalPrice()*100);
		// 选填订单的附加信息
		Map<String, String> mapOptional = new HashMap<String, String>();
		// Optional extra data that is sent along with the payment request.
		mapOptional.put("testkey1", "测试value值1");
		switch (type) {

		case 1:
			// 微信支付
			initPay();
			
			// The dialog stays up while the SDK works and is closed by bcCallback or by the else
			// branch below.
			progressDialog.show();
			// 判断手机是否安装微信客户端
			if (BCPay.isWXAppInstalledAndSupported() &&
					// 判断手机微信的版本是否支持微信支付
					BCPay.isWXPaySupported()) {
				BCPay.getInstance(this).reqWXPaymentAsync(orderInfo.gettitle(), price,
						orderInfo.getpay_sn(), mapOptional, bcCallback);
			} else {

				UIUtil.toastShow(Recharge.this,"您尚未安装微信或者安装的微信版本不支持");
				progressDialog.dismiss();
			}
			break;
		// Alipay is requested with no client check; bcCallback closes the dialog when the result
		// comes back.
		case 2:
			// 支付宝支付
			BCPay.getInstance(this).reqAliPaymentAsync(orderInfo.gettitle(), price,
					orderInfo.getpay_sn(), mapOptional, bcCallback);
			break;
		// Any other code, including 3, sends no payment request and only closes the dialog.
		default:
			progressDialog.dismiss();
			break;
		}

	}

}
