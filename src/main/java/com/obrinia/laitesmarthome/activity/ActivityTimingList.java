/*
 * Shows the current host's timings in a grid; a tap toggles a timing and a long-press opens it for
 * editing. Refresh reloads the list from SmartHomeDao.findHostTimingList, using the id of the host
 * held by mLConfig. This happens on every resume and after every confirmation broadcast. A tap
 * remembers the timing in entity and sends a message through mSC built from TimingUtils data. When
 * a "com.laitesmarthome.writeOK" broadcast arrives, the receiver saves entity, vibrates and
 * reloads. The receiver is registered in onResume and unregistered in onPause, so broadcasts are
 * handled only while the screen is in the foreground.
 */
package com.obrinia.laitesmarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.CommonAdapter;
import com.obrinia.laitesmarthome.adapter.ViewHolder;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.TimingEntity;
import com.obrinia.laitesmarthome.util.TimingUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时列表
 */
@ContentView(R.layout.activity_timing_list)
public class ActivityTimingList extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    @ViewInject(R.id.gv_timing)
    private GridView mGVList;
    /**
     * Wraps the same list object, so Refresh must change that list in place rather than replace
     * it.
     */
    private CommonAdapter<TimingEntity> adapter;
    private List<TimingEntity> list;// 定时数据集合
    private SmartHomeDao dao;
    private Vibrator vibrator;// 振动
    /**
     * The timing most recently tapped, kept so the receiver can save it once the write is
     * confirmed; it is not cleared after saving.
     */
    private TimingEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = SmartHomeDao.getInstantiation(ActivityTimingList.this);
        list = new ArrayList<>();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        adapter = new CommonAdapter<TimingEntity>(ActivityTimingList.this, list, R.layout.item_timing) {

            @Override
            public void convert(ViewHolder helper, TimingEntity item) {
                // A null, empty or whitespace-only name shows a placeholder.
                if (item.getName() != null && !"".equals(item.getName().trim())) {
                    helper.setText(R.id.tv_name, item.getName());
                } else {
                    helper.setText(R.id.tv_name, "未定义名字");
                }
                // A null or empty button road always shows the invalid background; otherwise
                // TimingUtils.isTimingOpen chooses between the effective and invalid backgrounds.
                if (item.getButtonRoad() == null || item.getButtonRoad().equals("")) {
                    helper.getView(R.id.rl_bg).setBackgroundResource(R.drawable.ic_timing_invalid_bg);
                } else {
                    if (TimingUtils.isTimingOpen(item.getButtonRoad())) {
                        helper.getView(R.id.rl_bg).setBackgroundResource(R.drawable.ic_timing_effective_bg);
                    } else {
                        helper.getView(R.id.rl_bg).setBackgroundResource(R.drawable.ic_timing_invalid_bg);
                    }
                }

            }

        };
        mGVList.setAdapter(adapter);
        // The receiver and filter are created once here and reused by each onResume and onPause
        // pair.
        mTimingReceiver = new TimingReceiver();
        syncHostDataFilter = new IntentFilter("com.laitesmarthome.writeOK");
        mGVList.setOnItemClickListener(this);
        mGVList.setOnItemLongClickListener(this);
    }

    /**
     * 关闭按钮点击
     */
    @OnClick(R.id.btn_close)
    public void colse(View v) {
        finish();
    }

    /**
     * 刷新
     */
    private void Refresh() {
        list.clear();
        // Uses the host held by mLConfig, which must already be set when this screen resumes.
        list.addAll(dao.findHostTimingList(mLConfig.getmHost().getId()));
        adapter.notifyDataSetChanged();
    }

    private TimingReceiver mTimingReceiver;
    private IntentFilter syncHostDataFilter;

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mTimingReceiver, syncHostDataFilter);
        // Reloading on every resume also picks up edits made on ActivityTimingSeting after the
        // user returns from it.
        Refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTimingReceiver != null) {
            unregisterReceiver(mTimingReceiver);
        }
    }

    @Override
    protected void initViews() {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        entity = list.get(position);
        // The message is the fixed prefix, then the data from getOpenAndColseData, then the
        // literal 19, then CheckTheData computed over that same data, then a fixed suffix. The DAO
        // is not updated until the broadcast arrives.
        String data = TimingUtils.getOpenAndColseData(entity);
        mSC.sendMessage("F0BB78D1" + data + "19" + TimingUtils.CheckTheData(data) + "23E8");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The tapped TimingEntity is passed whole as a Serializable under "timing"; this screen
        // reloads from the DAO in onResume when the user returns.
        bundle.putSerializable("timing", list.get(position));
        startActivity(ActivityTimingSeting.class, bundle);
        return true;
    }

    /**
     * Declared as an inner class so it can reach entity, dao, vibrator and Refresh directly.
     */
    private class TimingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Saves the timing from the last click, if any, then gives a 100 ms vibration and reloads
            // the grid.
            if (entity != null) {
                dao.upDateTiming(entity);
            }
            vibrator.vibrate(100);
            Refresh();
        }

    }
}
