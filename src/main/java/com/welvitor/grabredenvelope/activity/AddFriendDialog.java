/*
 * Lets the user send a friend request with a greeting to another user, in a window with no title
 * bar. The target's nickname and id come from the intent. isOK checks the greeting, then
 * requestAddFriend shows a loading dialog and hands a Runnable to TaskUtil that calls the
 * add-friend endpoint. The result comes back to handler as a code: 110 success, 121 refused by the
 * server, 120 an empty or unreadable reply. handler dismisses the loading dialog for every code
 * and closes the window only on success.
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
import android.widget.EditText;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendDialog extends Activity {
	private TextView tvName;
	private EditText etContent;
	private Button btnCancel, btnSubmit;
	
	private Dialog progressDialog = null;
	private String nickname;
    private int userId;
	
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_friend_dialog);
		// initData runs before initView because the title text is built from nickname.
		initData();
		initView();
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
	
	private void initData() {
		nickname = this.getIntent().getStringExtra("NickName");
		userId = this.getIntent().getIntExtra("UserId", -1);
		// -1 is the default when the "UserId" extra is missing. finish only marks the activity to
		// close, so onCreate still goes on to initView.
		if (userId == -1) {
			UIUtil.toastShow(this, "数据获取失败");
			finish();
		} 
	}
	
	private void initView() {
		btnCancel = (Button)findViewById(R.id.addFriendDialog_btnCancel);
		btnCancel.setOnClickListener(viewClick);
		btnSubmit = (Button)findViewById(R.id.addFriendDialog_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		tvName = (TextView)findViewById(R.id.addFriendDialog_tvName);
		tvName.setText("您想对 " + nickname + " 说些什么");
		etContent = (EditText)findViewById(R.id.addFriendDialog_etContent);
		
	    progressDialog = UIUtil.createLoadingDialog(this, "正在添加...");
	}	
	
	/**
	 * Checks in order and reports only the first problem: first an id of 0 or below, then a
	 * greeting that is empty after StringUtil.trimSpace. It returns true only when both checks
	 * pass.
	 */
	private boolean isOK(int userId, String content) {
		boolean flag = false;
		if (userId <= 0) {
			UIUtil.toastShow(this, "用户ID获取失败，请重新添加");
		} else if (StringUtil.trimSpace(content).equals("")) {
			UIUtil.toastShow(this, "请输入问候语");
		} else {
			flag = true;
		}
		return flag;
	}
	
	public void requestAddFriend(int userId, String message) {
		// The loading dialog shown here is dismissed in handler when a result message arrives.
		progressDialog.show();
		TaskUtil.submit(new getAddFriendThread(userId, message));
	}
	
	class getAddFriendThread implements Runnable {
		private int userId;
		private String message;
        public getAddFriendThread(int userId, String message) {
        	this.userId = userId;
        	this.message = message;
        }
        @Override
        public void run() {
        	getAddFriend(userId, message);
        }
	}
	
	/**
	 * The greeting is URL-encoded and put with userId into the get_add_friend URL template. A
	 * reply whose "success" is true sends 110 and false sends 121. A missing "success" key or
	 * invalid JSON raises JSONException and sends 120, as does a null or empty reply.
	 */
	private void getAddFriend(int userId, String message) {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_add_friend, userId, StringUtil.urlEncode(message)), this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(response);
                boolean state = json.getBoolean("success");
                if(state) {
                	Message m = handler.obtainMessage(110);
                	handler.sendMessage(m);
                } else {
                	Message m = handler.obtainMessage(121);
                	handler.sendMessage(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(120);
            }
        } else {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        }
	}
	
    /**
     * Built as a field while the activity is constructed on the main thread, so the toasts and
     * finish run there. For 120 it shows no toast and only dismisses the dialog, which leaves the
     * window open for another try.
     */
    Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (110 == msg.what) {
    			UIUtil.toastShow(AddFriendDialog.this, "申请成功");
    			AddFriendDialog.this.finish();
    		} else if (121 == msg.what) {
    			UIUtil.toastShow(AddFriendDialog.this, "添加失败");
    		} 
    		progressDialog.dismiss();
    	}
    };
    
    View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.addFriendDialog_btnCancel:
				finish();
				break;
			case R.id.addFriendDialog_btnSubmit: 
				if (isOK(userId, etContent.getText().toString())) {
					requestAddFriend(userId, etContent.getText().toString());
				}
				break;
			default: break;
			}
		}
	};
}
