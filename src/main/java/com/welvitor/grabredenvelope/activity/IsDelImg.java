/*
 * A dialog-styled confirmation page deletes one image by the id passed in the "Id" extra.
 * Confirming shows a loading dialog and runs getDelImg on a worker thread, which sends a GET
 * request and posts 110 if the JSON "success" flag is true, or 120 otherwise. handler dismisses
 * the dialog, shows a toast and finishes the page. Only a successful delete sets result code 99
 * for the caller.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片删除确认弹框页面
 **/
public class IsDelImg extends Activity {
	private TextView tvTitle;
	private TextView tvContent;
	private Button btnCancel;
	private Button btnSubmit;
	private int imgId;
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.see_more_dialog);
		
		// Reads imgId before the views are wired up; if the extra is missing, imgId is -1 and that
		// value is still put into the delete URL.
		initData();
		initView();
	}
	
	/**
	 * 将触摸事件交给Bugtags处理
	 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 通知Bugtags页面暂停
	 **/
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
	
	/**
     * 初始化数据
     **/
	private void initData(){
		imgId = this.getIntent().getIntExtra("Id", -1);
	}
	
	/**
     * 加载界面元素
     **/
	private void initView(){
		btnCancel = (Button)findViewById(R.id.seeMoreDialog_btnCancel);
		btnCancel.setOnClickListener(viewClick);
		
		btnSubmit = (Button)findViewById(R.id.seeMoreDialog_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		
		tvContent = (TextView)findViewById(R.id.seeMoreDialog_tvContent);
		tvContent.setText("确认删除这张图片？");
		
		tvTitle = (TextView)findViewById(R.id.seeMoreDialog_tvTitle);
		tvTitle.setText("提示");
		
		progressDialog = UIUtil.createLoadingDialog(this, "正在删除...");
	}
	
	/**
	 * 请求执行删除图片操作
	 **/
	public void requestDelImg() {
		progressDialog.show();
		TaskUtil.submit(new getDelImgThread());
	}
	
	/**
	 * 执行删除图片操作
	 **/
	private void getDelImg(){
		// The image id is formatted into the request URL; a null or empty response is treated as a
		// failed delete.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_del_eight_img, imgId), this);
		if(response != null && !response.equalsIgnoreCase("")){
			try {
				JSONObject jsonObj = new JSONObject(response);
				// A response that parses but has "success" set to false also counts as failure.
				if(jsonObj.getBoolean("success")){
					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);
				}else{
					Message m = handler.obtainMessage(120);
					handler.sendMessage(m);
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	class getDelImgThread implements Runnable { 
		@Override
		public void run() { getDelImg(); } 
	}
	
	/** 页面单击事件处理 **/ 
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.seeMoreDialog_btnSubmit:
					requestDelImg();
					break;
				case R.id.seeMoreDialog_btnCancel:
					// Cancel finishes without setting a result, so the caller cannot tell it apart
					// from a failed delete.
					finish();
					break;
				default: break;
			}
		}
	};
	/**
	 * Bound to the UI thread when the activity is created; the dialog is dismissed before the
	 * result is acted on, whichever message arrives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if(110 == msg.what){
				UIUtil.toastShow(IsDelImg.this, "删除成功");
				// 99 is the only result code this page sets, and it marks a completed delete.
				setResult(99);
				finish();
			}
			else if(120==msg.what){
				UIUtil.toastShow(IsDelImg.this, "删除失败");
				finish();
			}
		}
	};
}
