/*
 * Screen for setting the levels of a dimmer whose state is the DimmingBackEntity placed in
 * LocalConfig before it starts. Each bar holds a level from 0 to 255 and shows it as a percentage.
 * Releasing any bar builds one control frame that holds all of the bars' levels, sends it through
 * mSC and writes the levels back into the shared entity.
 */
package com.obrinia.laitesmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.util.StringUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_dimming_view)
public class ActivityDimmingView extends BaseActivity implements OnSeekBarChangeListener {

	@ViewInject(R.id.progress1)
	private SeekBar mPb1;
	@ViewInject(R.id.progress2)
	private SeekBar mPb2;
	@ViewInject(R.id.progress3)
	private SeekBar mPb3;
	@ViewInject(R.id.tv1)
	private TextView mTVProgress1;
	@ViewInject(R.id.tv2)
	private TextView mTVProgress2;
	@ViewInject(R.id.tv3)
	private TextView mTVProgress3;
	@ViewInject(R.id.ll_3)
	private View mVLL3;

	private DimmingBackEntity entity;
	private int id;
	private SmartHomeDao dao;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The entity must already be set in LocalConfig; if it is null, getNumber throws.
		entity = mLConfig.getmDimmingEntity();
		if (entity.getNumber() == 0) {
			mVLL3.setVisibility(View.GONE);
		}
		mPb1.setProgress(entity.getP1());
		mPb2.setProgress(entity.getP2());
		mPb3.setProgress(entity.getP3());
		// 255相当于100%
		float dps1 = entity.getP1() * 100 / 255f;
		float dps2 = entity.getP2() * 100 / 255f;
		float dps3 = entity.getP3() * 100 / 255f;
		mTVProgress1.setText((int) Math.ceil(dps1) + "%");
		mTVProgress2.setText((int) Math.ceil(dps2) + "%");
		mTVProgress3.setText((int) Math.ceil(dps3) + "%");
		// Listeners are attached after the initial setProgress calls, so those calls don't replace
		// the rounded-up texts set above.
		mPb1.setOnSeekBarChangeListener(this);
		mPb2.setOnSeekBarChangeListener(this);
		mPb3.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Integer division applies here. For example, 128 gives 50, and the text reads "50%".
		float dps = progress * 100 / 255;
		int dps1 = Math.round(dps);
		// The bar's id picks which label to update, so one listener serves all three bars.
		switch (seekBar.getId()) {
		case R.id.progress1:
			mTVProgress1.setText(dps1 + "%");
			break;
		case R.id.progress2:

			mTVProgress2.setText(dps1 + "%");
			break;
		case R.id.progress3:
			mTVProgress3.setText(dps1 + "%");
			break;

		default:
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Number 0 (third bar hidden) sends two levels, any other number three. Each level goes in
		// hex between fixed frame text, and the shared entity is updated as well.
		if (entity.getNumber() == 0) {

			int p1 = mPb1.getProgress();
			int p2 = mPb2.getProgress();
			entity.setP1(p1);
			entity.setP2(p2);
			String code = "CDB8B4AB" + entity.getAddressCode() + "FF" + StringUtils.toHexString(p1) + "01FF"
					+ StringUtils.toHexString(p2) + "010F";
			// Sending only when the touch ends gives one frame per drag rather than one per step.
			mSC.sendMessage(code);
		} else {
			int p1 = mPb1.getProgress();
			int p2 = mPb2.getProgress();
			// All bars are read, not just the one that moved, because the frame carries every
			// level.
			int p3 = mPb3.getProgress();
			entity.setP1(p1);
			entity.setP2(p2);
			entity.setP3(p3);
			String code = "CDB8B4AB" + entity.getAddressCode() + "FF" + StringUtils.toHexString(p1) + "01FF"
					+ StringUtils.toHexString(p2) + "01FF" + StringUtils.toHexString(p3) + "010F";
			mSC.sendMessage(code);

		}
		
		
	}
}
