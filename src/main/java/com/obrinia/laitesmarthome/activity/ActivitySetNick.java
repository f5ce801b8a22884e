/*
 * Edits the nickname stored under "nick" in the private "config" preferences. initViews loads the
 * saved value into the field. Confirm trims the input and saves it if it is non-empty; otherwise
 * it shows a toast and keeps the screen open. Resume and pause are also forwarded to
 * MobclickAgent.
 */
package com.obrinia.laitesmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置昵称
 */
@ContentView(R.layout.activity_set_nick)
public class ActivitySetNick extends BaseActivity {

    @ViewInject(R.id.et_nick)
    private EditText mETNick;// 文本框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // A missing key yields an empty field.
        String nick = getSharedPreferences("config", MODE_PRIVATE).getString("nick", "");
        mETNick.setText(nick);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause each forward to MobclickAgent, so the two calls stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 取消
     */
    @OnClick(R.id.tv_cancel)
    public void cancle(View v) {
        finish();
    }

    /**
     * 确定
     */
    @OnClick(R.id.tv_confirm)
    public void ok(View v) {
        String nick = mETNick.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected without closing the screen.
        if (nick == null || nick.equals("")) {
            showShortToast("名字不能为空");
        } else {
            // The trimmed value is what gets stored, so leading and trailing spaces are dropped.
            getSharedPreferences("config", MODE_PRIVATE).edit().putString("nick", nick).commit();
            finish();
        }
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void networkAvailable() {
    }

    @Override
    protected void networkUnavailable() {
    }

}
