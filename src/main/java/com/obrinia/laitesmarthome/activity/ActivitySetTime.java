/*
 * Edits a delay in milliseconds stored under "time" in the private "config" preferences, with a
 * default of 400. Confirm rejects empty input, non-integer input and values under 100. Otherwise
 * it writes the preference and also sets the static SocketService.sleepTime, so the new value
 * takes effect without rereading preferences.
 */
package com.obrinia.laitesmarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.socket.SocketService;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置延时
 */
@ContentView(R.layout.activity_set_time)
public class ActivitySetTime extends BaseActivity {

    @ViewInject(R.id.et_time)
    private EditText mETSetTime;// 文本框

    @Override
    protected void initViews() {
        // Falls back to 400 when no value has ever been saved.
        int sleepTime = getSharedPreferences("config", MODE_PRIVATE).getInt("time", 400);
        mETSetTime.setText(sleepTime + "");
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
    }

    /**
     * 设置
     */
    @OnClick(R.id.tv_confirm)
    public void Ok(View v) {
        int time;
        // The text is not trimmed, so input such as " 200" fails parseInt and shows the format
        // error.
        String sTime = mETSetTime.getText().toString();
        if (TextUtils.isEmpty(sTime)) {
            showShortToast("延时不能为空");
        } else {
            try {
                // Any parse failure, including values beyond int range such as 3000000000, lands
                // in the catch and returns without saving.
                time = Integer.parseInt(sTime);
            } catch (Exception e) {
                showShortToast("输入内容格式错误");
                return;
            }
            // 100 itself is accepted; 99, zero and negative values are rejected.
            if (time < 100) {
                showShortToast("延时毫秒值不能小于100毫秒");
            } else {
                getSharedPreferences("config", MODE_PRIVATE).edit().putInt("time", time).commit();
                // Writing the static field directly applies the new delay at once, alongside the
                // stored value.
                SocketService.sleepTime = time;
                showShortToast("延时调整成功");
                finish();
            }
        }
    }

    /**
     * 取消
     */
    @OnClick(R.id.tv_cancel)
    public void cancel(View v) {
        finish();
    }

}
