/*
 * Lets the user edit the nickname and sex, then saves both by posting the full profile as JSON.
 * The UserData extra seeds sex and the text field. The two rows switch sex between 1 and 0 and
 * swap the check images. Save first requires a non-blank nickname, then shows the loading dialog
 * and submits a Runnable to TaskUtil. That Runnable's POST result reaches handler as 110, 121 or
 * 120. On 110 the edited nickname and sex are written into userData, returned with result code
 * 215, and the activity finishes.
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
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.UserData;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.StringUtil;
import com.welvitor.grabredenvelope.util.TaskUtil;
import com.welvitor.grabredenvelope.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickName extends Activity {
    private Dialog progressDialog = null;
    private LinearLayout btnBack;
    private TextView tvTitle;
    private Button btnRight;
    private EditText etNickName;
    private UserData userData;
    private ImageView ivMale, ivFemale;
    private LinearLayout lltMale, lltFemale;
    /**
     * 1 means the male row is checked and 0 means the female row is checked.
     */
    private int sex;
    private ReqBakColation reqBakColation = new ReqBakColation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname);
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
        // The launching Intent must carry a UserData extra, because the next line dereferences it.
        userData = (UserData) this.getIntent().getSerializableExtra("UserData");
        sex = userData.getsex();
    }

    private void initView() {
        etNickName = (EditText) findViewById(R.id.modifyNickName_etSignature);
        // Both a null nickname and the literal text "null" show as an empty field. Saving then
        // fails isOK until a name is typed.
        etNickName.setText("null".equals(userData.getnickName()) ? "" : userData.getnickName() == null ? "" : userData.getnickName());

        lltMale = (LinearLayout) findViewById(R.id.modifyNickName_lltMale);
        lltMale.setOnClickListener(viewClick);
        ivMale = (ImageView) findViewById(R.id.modifyNickName_ivMale);
        lltFemale = (LinearLayout) findViewById(R.id.modifyNickName_lltFemale);
        lltFemale.setOnClickListener(viewClick);
        ivFemale = (ImageView) findViewById(R.id.modifyNickName_ivFemale);
        // Only 0 checks the female row, and any other value checks the male row. For example, a
        // stored sex of 2 shows male checked but is posted as 2 unless a row is tapped.
        if (sex == 0) {
            ivMale.setImageResource(R.drawable.check_box_up);
            ivFemale.setImageResource(R.drawable.check_box_down);
        } else {
            ivMale.setImageResource(R.drawable.check_box_down);
            ivFemale.setImageResource(R.drawable.check_box_up);
        }
        // The loading dialog is built once with a fixed label and reused for each save.
        progressDialog = UIUtil.createLoadingDialog(this, "正在发送...");
    }

    View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.modifyNickName_lltMale:
                    // Tapping the row that is already selected changes nothing. A tap on the other
                    // row flips sex and swaps both images.
                    if (sex != 1) {
                        sex = 1;
                        ivMale.setImageResource(R.drawable.check_box_down);
                        ivFemale.setImageResource(R.drawable.check_box_up);
                    }
                    break;
                case R.id.modifyNickName_lltFemale:
                    if (sex != 0) {
                        sex = 0;
                        ivMale.setImageResource(R.drawable.check_box_up);
                        ivFemale.setImageResource(R.drawable.check_box_down);
                    }
                    break;
                case R.id.titleBarTwoBtn_btnBack:
                    finish();
                    break;
                case R.id.titleBarTwoBtn_btnRight:
                    // If the nickname is blank, isOK shows a toast and no dialog or request is
                    // started.
                    if (isOK()) {
                        requestMofify();
                    }
                    break;
            }
        }
    };

    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBarTwoBtn_btnBack);
        btnBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBarTwoBtn_tvTitle);
        tvTitle.setText("修改昵称和性别");
        btnRight = (Button) findViewById(R.id.titleBarTwoBtn_btnRight);
        btnRight.setText("保存");
        btnRight.setOnClickListener(viewClick);
    }

    private boolean isOK() {
        boolean b = true;
        // Only this check trims the text. getPostParameters and the handler use the untrimmed
        // field text, so leading or trailing spaces are saved as typed.
        if (StringUtil.trimSpace(etNickName.getText().toString()).equals("")) {
            UIUtil.toastShow(ModifyNickName.this, "昵称不能为空 ");
            b = false;
        }
        return b;
    }

    public void requestMofify() {
        // The dialog is shown before the task is submitted and is dismissed only in handler once a
        // result code arrives.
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
     * Uses the same message codes as the marital status screen: 120 for an empty response, 110 for
     * success, 121 for a refusal. A JSONException is printed and sends 120 as well.
     */
    private void postMofify() {

        String results = reqBakColation.readContentFromPost(ApiUtil.formatUrl(ModifyNickName.this,
                R.string.post_modify_userInfo), getPostParameters(), ModifyNickName.this);
        if (results == null || results.equalsIgnoreCase("")) {
            Message m = handler.obtainMessage(120);
            handler.sendMessage(m);
        } else {
            try {
                JSONObject json = new JSONObject(results);
                boolean state = json.getBoolean("success");
                if (state) {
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
     * This handler is bound to the Looper of the thread that creates the activity, so it can
     * update views and finish when postMofify sends it a code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 120 has no branch of its own. An empty or unparseable response just dismisses
            // the dialog and leaves the screen open without a toast.
            if (110 == msg.what) {
                UIUtil.toastShow(ModifyNickName.this, "修改成功");
                // The nickname is read from the field again here, and both edited values go into
                // userData only on success.
                userData.setnickName(etNickName.getText().toString());
                userData.setsex(sex);
                Intent intent = new Intent();
                intent.putExtra("UserData", userData);
                setResult(215, intent);
                finish();
            } else if (121 == msg.what) {
                UIUtil.toastShow(ModifyNickName.this, "修改失败");
            }
            progressDialog.dismiss();
        }
    };

    /**
     * Every profile field is sent. nickName and sex come from this screen's editor state, and the
     * rest come from userData, with null strings replaced by "".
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
            js.put("nickName", etNickName.getText().toString());
            js.put("provinceId", userData.getprovinceId());
            js.put("sex", sex);
            js.put("personalWords", userData.getPersonalWords());
            js.put("userName", userData.getuserName() == null ? "" : userData.getuserName());
            js.put("qq", userData.getQq() == null ? "" : userData.getQq());
            js.put("weixin", userData.getWeixin() == null ? "" : userData.getWeixin());
            js.put("descs", userData.getDescs() == null ? "" : userData.getDescs());
            // A null affection is sent as the empty string rather than as a number.
            js.put("affection", userData.getAffection() == null ? "" : userData.getAffection());
            js.put("hobby", userData.getHobby() == null ? "" : userData.getHobby());
            js.put("birthday", userData.getbirthday() == null ? "" : userData.getbirthday());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }
}
