/*
 * Shows a grid of button icons and returns the one the user picks. initIconList probes drawables
 * named button_img1, button_img2 and so on through ResourcesUtils, and stops at the first name
 * that resolves to 0. FileUtils.getButtonList is asked for as many paths as icons were found. Both
 * lists go to SelectButtonAdapter. Tapping a cell returns its position with RESULT_OK.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.SelectButtonAdapter;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图标
 */
@ContentView(R.layout.activity_select_controls_bg)
public class ActivitySelectControlsBg extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.gv_select_bg)
    private GridView mGVSelectBg;// GridView
    private List<Integer> mIconlist;
    private List<String> mPathList;
    private SelectButtonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        initIconList();
        // Sized from the icon count, so initIconList must run first.
        mPathList = FileUtils.getButtonList(mIconlist.size());
        adapter = new SelectButtonAdapter(mIconlist, mPathList, this);
        mGVSelectBg.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        mGVSelectBg.setOnItemClickListener(this);
    }

    private void initIconList() {
        mIconlist = new ArrayList<>();
        // Stops at the first missing index. With button_img1 to button_img3 present and
        // button_img4 absent, the list holds three ids; a gap hides any later images.
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            int id = ResourcesUtils.getIndentifyByName(this, "button_img" + i);// 判断图片是否存在
            if (id == 0) {
                break;
            }
            mIconlist.add(id);
        }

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
        // Finishes without setResult, so the caller receives the default cancelled result.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Only the 0-based grid position is returned under "currentIcon", not a resource id or
        // path.
        intent.putExtra("currentIcon", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
