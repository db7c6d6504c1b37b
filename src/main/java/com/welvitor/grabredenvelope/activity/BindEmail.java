/*
 * Shows which email is bound to the account and opens ModifyEmail to change it. On creation it
 * loads the user's profile from the get_user_info endpoint in a Runnable handed to TaskUtil. It
 * parses the "body" object into a new UserData and signals handler with 110, or with 120 when the
 * reply is empty or cannot be parsed. The handler shows the address, or a notice that no email is
 * bound, and writes a valid address into Common.USER. A reply from ModifyEmail with result code
 * 216 carries an updated UserData, which is shown the same way.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmail extends Activity {
	private TextView tvTitle, tvEmail, tvTextEmail;
	private LinearLayout btnBack;
	private Button btnModify;
	/**
	 * Set by the background parse or by ModifyEmail's result, and read by handler and by the
	 * modify button; it stays null until a load succeeds.
	 */
	private UserData userData;
	
	private Dialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_email);
		initTitleBar();
		initView();
		// Runs last because its handler writes to tvEmail and tvTextEmail, which initView must
		// have found first.
		requestUserInfo();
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
		// Only result code 216 is handled; the request code 206 is not checked. Any other result,
		// such as returning with back, leaves the shown email as it was.
		if (resultCode == 216) {
			userData = (UserData)data.getSerializableExtra("UserData");
			// Same rule as handler case 110: a valid address shows the label and the address and
			// updates Common.USER. Anything else hides the label and shows the unbound notice, and
			// in that case Common.USER is left as it was.
			if (userData.getemail() != null && StringUtil.isEmail(userData.getemail())) {
				tvTextEmail.setVisibility(View.VISIBLE);
				tvEmail.setText(userData.getemail());
				Common.USER.setemail(userData.getemail());
			} else {
				tvTextEmail.setVisibility(View.GONE);
				tvEmail.setText("当前账号未绑定邮箱");
			}
		}
	}
	
	private void initTitleBar() {
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("绑定邮箱");
	}
	
	private void initView() {
		tvTextEmail = (TextView)findViewById(R.id.bindEmail_tvTextEmail);
		tvEmail = (TextView)findViewById(R.id.bindEmail_tvEmail);
		btnModify = (Button)findViewById(R.id.bindEmail_btnModify);
		btnModify.setOnClickListener(viewClick);
	    progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it;
			switch(v.getId()) {
			case R.id.titleBar_btnBack:
				BindEmail.this.finish();
				break;
			case R.id.bindEmail_btnModify: 
				it = new Intent(BindEmail.this, ModifyEmail.class);
				it.putExtra("UserData", userData);
				// The current UserData goes along as an extra for ModifyEmail. The reply comes
				// back through onActivityResult.
				BindEmail.this.startActivityForResult(it, 206);
				break;
			default: break;
			}
		}
	};
	
    public void requestUserInfo() {
		progressDialog = UIUtil.createLoadingDialog(this, "正在加载...");
		// Shown before the task is submitted, so it stays up until handler dismisses it.
		progressDialog.show();
		TaskUtil.submit(new getUserInfoThread());
	}
	
	class getUserInfoThread implements Runnable {

        @Override
        public void run() {
        	getUserInfo();
        }

	}
	
    private void getUserInfo() {
        // The get_user_info template is filled with no arguments; a null or empty reply sends 120.
        String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_user_info), this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                // A fresh UserData per response. getString, getInt and getBoolean throw
                // JSONException on a missing key, which sends 120 as an empty reply does; only
                // affection tolerates a null, defaulting to 0.
                userData = new UserData();
                JSONObject json = new JSONObject(response);
                JSONObject jsonObj = json.getJSONObject("body");
                userData.setid(jsonObj.getInt("id"));
                userData.setnickName(jsonObj.getString("nickName"));
                userData.setavtor(jsonObj.getString("avtor"));
                userData.setcityId(jsonObj.getInt("cityId"));
                userData.setdistrict(jsonObj.getInt("district"));
                userData.setemail(jsonObj.getString("email"));
                userData.setemailBound(jsonObj.getBoolean("emailBound"));
                userData.setmobile(jsonObj.getString("mobile"));
                userData.setmobileBound(jsonObj.getBoolean("mobileBound"));
                userData.setprovinceId(jsonObj.getInt("provinceId"));
                userData.setsex(jsonObj.getInt("sex"));
                userData.setPersonalWords(jsonObj.getString("personalWords"));
                userData.setuserName(jsonObj.getString("userName"));
                userData.setQq(jsonObj.getString("qq"));
                userData.setWeixin(jsonObj.getString("weixin"));
                userData.setDescs(jsonObj.getString("descs"));
                userData.setAffection(!jsonObj.isNull("affection")?jsonObj.getInt("affection"):0);
                userData.setHobby(jsonObj.getString("hobby"));
                userData.setinviteCode(jsonObj.getString("inviteCode"));
                userData.setGroupid(jsonObj.getInt("groupid"));
                userData.setbirthday(jsonObj.getString("birthday"));
                
                // Sent only after every field has been read, so case 110 in handler sees a fully
                // filled object.
                Message m = handler.obtainMessage(110);
                handler.sendMessage(m);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(120));
            }
        } else {
        	Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        }

    }
    
    /**
     * Runs on the main thread. 110 shows the address and copies a valid one into Common.USER,
     * which AccountAndSecurity reads on resume; 120, a null, empty or unreadable response, closes
     * the screen.
     */
    Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (110 == msg.what) {
    			if (userData.getemail() != null && StringUtil.isEmail(userData.getemail())) {
    				tvTextEmail.setVisibility(View.VISIBLE);
    				tvEmail.setText(userData.getemail());
    				Common.USER.setemail(userData.getemail());
    			} else {
    				tvTextEmail.setVisibility(View.GONE);
    				tvEmail.setText("当前账号未绑定邮箱");
    			}
    		} else if(120 == msg.what) {
    			BindEmail.this.finish();
    		}
    		// Dismissed for every code, including ones handler does not test, so the loading
    		// dialog closes once any reply arrives.
    		progressDialog.dismiss();
    	}
    };

}
