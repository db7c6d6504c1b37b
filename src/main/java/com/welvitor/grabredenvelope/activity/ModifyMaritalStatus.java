/*
 * Lets the user pick one of five affection states, numbered 0 to 4, and saves the choice by
 * posting the whole profile as JSON. The UserData extra from the launching Intent seeds state.
 * Clicks on the five rows change state and the check images. The save button shows the progress
 * dialog and submits a Runnable to TaskUtil, which does the POST and reports back to handler with
 * a message code. On code 110 the handler writes state into userData, returns it with result code
 * 220 and finishes. The dialog is dismissed for every code.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;
import com.welvitor.grabredenvelope.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMaritalStatus extends Activity {
    private CustomProgressDialog progressDialog = null;
    private LinearLayout btnBack;
    private TextView tvTitle;
    private Button btnRight;
    private UserData userData;
    /**
     * The selected affection value, 0 to 4 for the five rows. setState and getPostParameters read
     * it, and it is copied into userData only after a successful save.
     */
    private int state;
    private ImageView ivSecrecy, ivSingle, ivLove, ivMarried, ivUnmarried;
    private LinearLayout lltSecrecy, lltSingle, lltLove, lltMarried, lltUnmarried;
    private ReqBakColation reqBakColation = new ReqBakColation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_marital_status);
        // initData must run before initView, because initView calls setState, which reads the
        // state that initData sets.
        initData();
        initTitleBar();
        initView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event); // 必须调用该方法
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);     // 必须调用该方法
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);    // 必须调用该方法
    }

    private void initData() {
        // The launching Intent must carry a UserData extra under this key, because the next line
        // dereferences it at once.
        userData = (UserData) this.getIntent().getSerializableExtra("UserData");
        // A null affection becomes 0, so the ivSecrecy row starts checked.
        state = userData.getAffection() == null ? 0 : userData.getAffection();
    }

    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
        btnBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
        tvTitle.setText("修改情感状态");
        btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
        btnRight.setText("保存");
        btnRight.setOnClickListener(viewClick);
    }

    private void initView() {
        ivSecrecy = (ImageView) findViewById(R.id.modifyMaritalStatus_ivSecrecy);
        lltSecrecy = (LinearLayout) findViewById(R.id.modifyMaritalStatus_lltSecrecy);
        lltSecrecy.setOnClickListener(viewClick);

        ivSingle = (ImageView) findViewById(R.id.modifyMaritalStatus_ivSingle);
        lltSingle = (LinearLayout) findViewById(R.id.modifyMaritalStatus_lltSingle);
        lltSingle.setOnClickListener(viewClick);

        ivLove = (ImageView) findViewById(R.id.modifyMaritalStatus_ivLove);
        lltLove = (LinearLayout) findViewById(R.id.modifyMaritalStatus_lltLove);
        lltLove.setOnClickListener(viewClick);

        ivMarried = (ImageView) findViewById(R.id.modifyMaritalStatus_ivMarried);
        lltMarried = (LinearLayout) findViewById(R.id.modifyMaritalStatus_lltMarried);
        lltMarried.setOnClickListener(viewClick);

        ivUnmarried = (ImageView) findViewById(R.id.modifyMaritalStatus_ivUnmarried);
        lltUnmarried = (LinearLayout) findViewById(R.id.modifyMaritalStatus_lltUnmarried);
        lltUnmarried.setOnClickListener(viewClick);

        // setState only sets the image for the current state and leaves the other four images as
        // the layout defines them.
        setState();

        // The dialog is created once here and reused for every save. requestMofify sets its
        // message each time it shows it.
        progressDialog= CustomProgressDialog.createDialog(this);
    }

    private void setState() {
        // Each value from 0 to 4 checks exactly one row. Any other value hits default, so nothing
        // is checked. For example, an affection of 7 from userData shows no check, but 7 is still
        // posted if the user saves without tapping a row.
        switch(state){
            case 0 :
                ivSecrecy.setImageResource(R.drawable.check_box_down);
                break;
            case 1 :
                ivSingle.setImageResource(R.drawable.check_box_down);
                break;
            case 2 :
                ivLove.setImageResource(R.drawable.check_box_down);
                break;
            case 3 :
                ivMarried.setImageResource(R.drawable.check_box_down);
                break;
            case 4 :
                ivUnmarried.setImageResource(R.drawable.check_box_down);
                break;
            default:
                break;
        }
    }

    /**
     * One listener serves the five rows and both title bar buttons and dispatches on the view id.
     * Each row case resets all five images, so exactly one stays checked whatever the previous
     * state was.
     */
    View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.modifyMaritalStatus_lltSecrecy:
                    state=0;
                    ivSecrecy.setImageResource(R.drawable.check_box_down);
                    ivSingle.setImageResource(R.drawable.check_box_up);
                    ivLove.setImageResource(R.drawable.check_box_up);
                    ivMarried.setImageResource(R.drawable.check_box_up);
                    ivUnmarried.setImageResource(R.drawable.check_box_up);
                    break;
                case R.id.modifyMaritalStatus_lltSingle:
                    state=1;
                    ivSecrecy.setImageResource(R.drawable.check_box_up);
                    ivSingle.setImageResource(R.drawable.check_box_down);
                    ivLove.setImageResource(R.drawable.check_box_up);
                    ivMarried.setImageResource(R.drawable.check_box_up);
                    ivUnmarried.setImageResource(R.drawable.check_box_up);
                    break;
                case R.id.modifyMaritalStatus_lltLove:
                    state=2;
                    ivSecrecy.setImageResource(R.drawable.check_box_up);
                    ivSingle.setImageResource(R.drawable.check_box_up);
                    ivLove.setImageResource(R.drawable.check_box_down);
                    ivMarried.setImageResource(R.drawable.check_box_up);
                    ivUnmarried.setImageResource(R.drawable.check_box_up);
                    break;
                case R.id.modifyMaritalStatus_lltMarried:
                    state=3;
                    ivSecrecy.setImageResource(R.drawable.check_box_up);
                    ivSingle.setImageResource(R.drawable.check_box_up);
                    ivLove.setImageResource(R.drawable.check_box_up);
                    ivMarried.setImageResource(R.drawable.check_box_down);
                    ivUnmarried.setImageResource(R.drawable.check_box_up);
                    break;
                case R.id.modifyMaritalStatus_lltUnmarried:
                    state=4;
                    ivSecrecy.setImageResource(R.drawable.check_box_up);
                    ivSingle.setImageResource(R.drawable.check_box_up);
                    ivLove.setImageResource(R.drawable.check_box_up);
                    ivMarried.setImageResource(R.drawable.check_box_up);
                    ivUnmarried.setImageResource(R.drawable.check_box_down);
                    break;
                case R.id.titleBarTwoBtn_btnBack:
                    // Going back sets no result, so the caller keeps its unchanged UserData.
                    finish();
                    break;
                case R.id.titleBarTwoBtn_btnRight:
                    // The save is not validated and is sent even when state still equals the
                    // original affection.
                    requestMofify();
                    break;
            }
        }
    };

    public void requestMofify() {
        // The dialog is shown before the task is submitted and is dismissed only in handler, so it
        // stays up for the whole network round trip.
        progressDialog.setMessage("正在发送...");
        progressDialog.show();
        TaskUtil.submit(new postMofifyThread());
    }

    class postMofifyThread implements Runnable {

        @Override
        public void run() {
            postMofify();
        }
    }

    /**
     * Runs inside the Runnable passed to TaskUtil.submit and reports back only through handler.
     * 120 means a null or empty response, 110 means "success" was true, and 121 means it was
     * false. A JSONException, including a missing "success" key, is printed and sends 120 as
     * well.
     */
    private void postMofify() {

        // The URL comes from a string resource through ApiUtil.formatUrl, and the body is the full
        // profile JSON from getPostParameters.
        String results = reqBakColation.readContentFromPost(ApiUtil.formatUrl(ModifyMaritalStatus.this,
                R.string.post_modify_userInfo), getPostParameters(), ModifyMaritalStatus.this);
        if (results == null || results.equalsIgnoreCase("")) {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        } else {
            try {
                JSONObject json = new JSONObject(results);
                boolean success = json.getBoolean("success");
                if (success) {
                    Message m = handler.obtainMessage(110);
                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage(121);
                    handler.sendMessage(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(120));
            }
        }
    }

    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that
     * creates the activity. That lets handleMessage show toasts, set the result and finish, even
     * though postMofify posts to it from the submitted task.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 120 has no branch of its own. An empty or unparseable response therefore only
            // dismisses the dialog, with no toast, and the screen stays open.
            if (110 == msg.what) {
                UIUtil.toastShow(ModifyMaritalStatus.this, "修改成功");
                // userData is changed only on success, so after a failure the stored affection
                // still holds the original value.
                userData.setAffection(state);
                Intent intent = new Intent();
                intent.putExtra("UserData", userData);
                // The caller must match result code 220 to read the returned UserData. The
                // nickname screen uses 215 instead.
                setResult(220, intent);
                finish();
            } else if (121 == msg.what) {
                UIUtil.toastShow(ModifyMaritalStatus.this, "修改失败");
            }
            progressDialog.dismiss();
        }
    };

    /**
     * The POST body carries the whole profile, not just affection. Every field is copied from
     * userData, null strings become "", and affection is taken from state rather than from
     * userData. Fields without a null guard, such as cityId, district, mobile and personalWords,
     * are dropped from the object if their getter returns null, because JSONObject.put with a null
     * value removes the key.
     */
    private String getPostParameters() {
        JSONObject js = new JSONObject();
        try {
            js.put("avtor", userData.getavtor() == null ? "" : userData.getavtor());
            js.put("cityId", userData.getcityId());
            js.put("district", userData.getdistrict());
            js.put("email", userData.getemail() == null ? "" : userData.getemail());
            js.put("emailBound", userData.isemailBound());
            js.put("mobile", userData.getmobile());
            js.put("mobileBound", userData.ismobileBound());
            js.put("nickName", userData.getnickName() == null ? "" : userData.getnickName());
            js.put("provinceId", userData.getprovinceId());
            js.put("sex", userData.getsex());
            js.put("personalWords", userData.getPersonalWords());
            js.put("userName", userData.getuserName() == null ? "" : userData.getuserName());
            js.put("qq", userData.getQq() == null ? "" : userData.getQq());
            js.put("weixin", userData.getWeixin() == null ? "" : userData.getWeixin());
            js.put("descs", userData.getDescs() == null ? "" : userData.getDescs());
            js.put("affection", state);
            js.put("hobby", userData.getHobby() == null ? "" : userData.getHobby());
            js.put("birthday", userData.getbirthday() == null ? "" : userData.getbirthday());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

}
