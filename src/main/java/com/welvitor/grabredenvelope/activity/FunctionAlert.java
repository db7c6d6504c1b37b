/*
 * Settings screen with four on/off switches drawn as images: comments, likes, friend posts and
 * red-envelope grabs, per the field comments. Each tap flips the matching boolean field and swaps
 * the image between button_open and button_close. The flags start false and live only in these
 * fields. The back button finishes the activity, and touch, pause and resume events are passed to
 * Bugtags.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;

/**
 * 功能提醒设置
 *
 */
public class FunctionAlert extends Activity {
    // 标题栏控件
    private LinearLayout btnBack;
    private TextView tvTitle;

    private ImageView ivCommentAlert; // 评论提醒
    private ImageView ivClickLike; // 赞提醒
    private ImageView ivFriendBlog; // 好友微博提醒
    private ImageView ivRedPackageAlert; // 抢红包提醒

    /**
     * All four start off. initView sets no image, so what the switches first show comes from the
     * function_alert layout.
     */
    private boolean commentAlertIsOpen = false;
    private boolean clickLikeIsOpen = false;
    private boolean friendBlogIsOpen = false;
    private boolean redPackageAlertIsOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_alert);

        initTitleBar();
        initView();


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Bugtags sees every touch event first; normal dispatch still decides the return value.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported to Bugtags after the framework callback has run; onResume below follows the
        // same order.
        Bugtags.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBar_btnBack: // 返回
                    finish();
                    break;
                // Example: with commentAlertIsOpen false, a tap sets it true and shows
                // button_open, and the next tap returns both to closed. The three cases below work
                // the same way.
                case R.id.functionAlert_ivCommentAlert: // 评论提醒
                    if (commentAlertIsOpen) {
                        commentAlertIsOpen = false;
                        ivCommentAlert.setImageResource(R.drawable.button_close);
                    } else {
                        commentAlertIsOpen = true;
                        ivCommentAlert.setImageResource(R.drawable.button_open);
                    }
                    break;
                case R.id.functionAlert_ivClickLike: // 赞提醒
                    if (clickLikeIsOpen) {
                        clickLikeIsOpen = false;
                        ivClickLike.setImageResource(R.drawable.button_close);
                    } else {
                        clickLikeIsOpen = true;
                        ivClickLike.setImageResource(R.drawable.button_open);
                    }
                    break;
                case R.id.functionAlert_ivFriendBlog: // 好友微博提醒
                    if (friendBlogIsOpen) {
                        friendBlogIsOpen = false;
                        ivFriendBlog.setImageResource(R.drawable.button_close);
                    } else {
                        friendBlogIsOpen = true;
                        ivFriendBlog.setImageResource(R.drawable.button_open);
                    }
                    break;
                case R.id.functionAlert_ivRedPackageAlert: // 抢红包提醒
                    if (redPackageAlertIsOpen) {
                        redPackageAlertIsOpen = false;
                        ivRedPackageAlert.setImageResource(R.drawable.button_close);
                    } else {
                        redPackageAlertIsOpen = true;
                        ivRedPackageAlert.setImageResource(R.drawable.button_open);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        // The back button and the four switches share one listener, which branches on the view id.
        btnBack.setOnClickListener(viewClick);
        tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
        tvTitle.setText("功能提醒");

    }

    /**
     * 初始化View控件
     */
    private void initView() {
        // Each switch gets the shared listener here; an image without it would never toggle.
        ivCommentAlert = (ImageView) findViewById(R.id.functionAlert_ivCommentAlert);
        ivCommentAlert.setOnClickListener(viewClick);
        ivClickLike = (ImageView) findViewById(R.id.functionAlert_ivClickLike);
        ivClickLike.setOnClickListener(viewClick);
        ivFriendBlog = (ImageView) findViewById(R.id.functionAlert_ivFriendBlog);
        ivFriendBlog.setOnClickListener(viewClick);
        ivRedPackageAlert = (ImageView) findViewById(R.id.functionAlert_ivRedPackageAlert);
        ivRedPackageAlert.setOnClickListener(viewClick);
    }


}
