/*
 * Shows a control board's keys in a grid and routes taps on them. A key with a code sends it
 * through the room fragment, while an empty key or a long-pressed key opens the editor. Opening
 * the editor stores this view in LocalConfig as the result target and records the key's position
 * in index. resultData then updates that key, saves it with the DAO and redraws the grid. Since
 * index and the config slot each hold one value, only one edit can be pending at a time.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.EditorButtonActivity;
import com.obrinia.laitesmarthome.adapter.CommonAdapter;
import com.obrinia.laitesmarthome.adapter.ViewHolder;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.fragment.FragmentRoom;
import com.obrinia.laitesmarthome.util.ControlsType;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视控制面板（类型2）：面板的按键是固定的一组ControlButton（创建时11个空按键）。
 * 点击发送按键代码；没有代码的按键点击或任意按键长按，通过EditorButtonActivity设置名字和代码（同ControlUI）。
 */
public class MyTV extends LinearLayout implements ControlsType.ResultOf, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private List<ControlButton> mList;
	private CommonAdapter<ControlButton> adapter;
	private SmartHomeDao dao;
	private Context context;
	/**
	 * 用户发送命令
	 */
	private FragmentRoom mFr;
	/**
	 * 正在编辑的按键
	 */
	private int index;

	public MyTV(Context context, List<ControlButton> list, FragmentRoom mFr) {
		super(context);
		this.context = context;
		this.mFr = mFr;
		// A null list becomes an empty grid, so position lookups never meet a null list.
		mList = list != null ? list : new ArrayList<ControlButton>();
		dao = SmartHomeDao.getInstantiation(context);
		// Inflates layout_control_ui directly into this view (attachToRoot true), so gv_control is
		// found inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_control_ui, this, true);
		GridView gv = (GridView) view.findViewById(R.id.gv_control);
		adapter = new CommonAdapter<ControlButton>(context, mList, R.layout.layout_control_button_item) {
			@Override
			public void convert(ViewHolder helper, ControlButton item) {
				// 未命名的按键显示序号
				String name = item.getName();
				// indexOf finds the key by identity, since equals is not overridden here, so the
				// label follows its position; e.g. the third unnamed key shows 按键3.
				helper.setText(R.id.tv_name, name != null && !name.equals("") ? name : "按键" + (mList.indexOf(item) + 1));
			}
		};
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null or empty code counts as unset.
		String code = mList.get(position).getData();
		if (code != null && !code.equals("")) {
			mFr.sendButton(code);
		} else {
			editButton(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		editButton(position);
		return true;// 不返回true会在长按之后再执行onItemClick
	}

	/**
	 * 打开按键编辑，不带isCread，结果走resultData的修改
	 */
	private void editButton(int position) {
		index = position;
		ControlButton button = mList.get(position);
		// The editor reports back through this shared slot rather than an activity result; another
		// editor launch that assigns the slot replaces this view as target.
		LocalConfig.getInstance().mResult = MyTV.this;
		context.startActivity(new Intent(context, EditorButtonActivity.class)
				.putExtra("name", button.getName()).putExtra("data", button.getData()));
	}

	/**
	 * 编辑结果：按键固定，只修改第index个按键的名字和代码
	 */
	@Override
	public void resultData(boolean isCread, String name, String data) {
		// Relies on index still naming the key chosen in editButton and on the list not having
		// changed since.
		ControlButton button = mList.get(index);
		button.setName(name);
		button.setData(data);
		// Writes the changed key to the database before the grid redraws; isCread is ignored
		// because this board never adds keys.
		dao.updateControlButton(button);
		adapter.notifyDataSetChanged();
	}
}
