/*
 * Lets the user edit up to five stored key strings and one checkbox flag. onCreate first reads the
 * "isKey" boolean from the private "config" preferences. initViews then ticks the checkbox and
 * fills the five fields, in order, from SmartHomeDao.findKey. Confirm gathers the non-blank fields
 * into a new list, passes it to SmartHomeDao.saveKeyList and commits the checkbox state under
 * "isKey". Cancel closes without writing anything.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.KeyEntity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置密码界面
 */
@ContentView(R.layout.activity_log_system)
public class ActivityLogSeting extends BaseActivity {

    @ViewInject(R.id.et_key1)
    private EditText mETKey1;// 密码
    @ViewInject(R.id.et_key2)
    private EditText mETKey2;// 密码
    @ViewInject(R.id.et_key3)
    private EditText mETKey3;// 密码
    @ViewInject(R.id.et_key4)
    private EditText mETKey4;// 密码
    @ViewInject(R.id.et_key5)
    private EditText mETKey5;// 密码
    @ViewInject(R.id.cb_key)
    private CheckBox mCBKey;// 密码

    /**
     * Keys loaded from the DAO when the screen opens; they are only used to fill the fields.
     */
    private List<KeyEntity> list;
    /**
     * Rebuilt from the fields' current text on every confirm.
     */
    private List<KeyEntity> newList;
    private SmartHomeDao dao;
    private SharedPreferences mSp;// 配置文件
    /**
     * Read in onCreate before initViews runs, because initViews sets the checkbox from it.
     */
    private boolean isKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSp = getSharedPreferences("config", MODE_PRIVATE);
        // Defaults to false when the flag has never been saved.
        isKey = mSp.getBoolean("isKey", false);
        // Must exist before initViews, which appends the loaded keys to it.
        list = new ArrayList<>();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mCBKey.setChecked(isKey);
        dao = SmartHomeDao.getInstantiation(this);
        // A null or empty result leaves list empty, so every field stays blank.
        List<KeyEntity> temp = dao.findKey();
        if (temp != null && temp.size() > 0) {
            list.addAll(temp);
        }
        if (list != null && list.size() > 0) {
            // Entry i goes to field i+1. Entries past the fifth are ignored, and a null entry
            // leaves its field as laid out.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    switch (i) {
                        case 0:
                            mETKey1.setText(list.get(i).getKey());
                            break;
                        case 1:
                            mETKey2.setText(list.get(i).getKey());
                            break;
                        case 2:
                            mETKey3.setText(list.get(i).getKey());
                            break;
                        case 3:
                            mETKey4.setText(list.get(i).getKey());
                            break;
                        case 4:
                            mETKey5.setText(list.get(i).getKey());
                            break;
                    }
                }
            }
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

    /**
     * 取消
     */
    @OnClick(R.id.tv_cancel)
    public void cancle(View v) {
        finish();
    }

    /**
     * 确认
     */
    @OnClick(R.id.tv_confirm)
    public void Ok(View v) {
        // Blank fields are dropped and later keys move up. With only fields 1 and 3 filled, the
        // saved list holds two entries, and on the next open they appear in fields 1 and 2.
        newList = new ArrayList<>();
        String str = mETKey1.getText().toString().trim();
        if (str != null && !str.equals("")) {
            newList.add(new KeyEntity(str));
        }
        str = mETKey2.getText().toString().trim();
        if (str != null && !str.equals("")) {
            newList.add(new KeyEntity(str));
        }
        str = mETKey3.getText().toString().trim();
        if (str != null && !str.equals("")) {
            newList.add(new KeyEntity(str));
        }
        str = mETKey4.getText().toString().trim();
        if (str != null && !str.equals("")) {
            newList.add(new KeyEntity(str));
        }
        str = mETKey5.getText().toString().trim();
        if (str != null && !str.equals("")) {
            newList.add(new KeyEntity(str));
        }
        // The whole list is handed over at once, even when it is empty because every field was
        // cleared.
        dao.saveKeyList(newList);
        // commit writes synchronously, before the toast and finish.
        mSp.edit().putBoolean("isKey", mCBKey.isChecked()).commit();
        showShortToast("设置成功");
        finish();
    }

}
