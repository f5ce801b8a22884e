/*
 * Hosts the screens for adding each kind of control as eight fragments in a ViewPager. It opens on
 * the page that matches the "type" extra and keeps the title in step with the current page. Titles
 * come from the add_controls_title array, indexed by page position, so the array's order must
 * match the fragment list.
 */
package com.obrinia.laitesmarthome.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.adapter.ViewPagerAdapter;
import com.obrinia.laitesmarthome.fragment.AddCameraFragment;
import com.obrinia.laitesmarthome.fragment.AddControlBoardFragment;
import com.obrinia.laitesmarthome.fragment.AddControlsFragment;
import com.obrinia.laitesmarthome.fragment.AddDimmingFragment;
import com.obrinia.laitesmarthome.fragment.AddFeedbackButtonFragment;
import com.obrinia.laitesmarthome.fragment.AddIOFragment;
import com.obrinia.laitesmarthome.fragment.AddNumberFeedBackFragment;
import com.obrinia.laitesmarthome.fragment.AddSixNumberFeedBackFragment;
import com.obrinia.laitesmarthome.util.ControlsType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@ContentView(R.layout.add_controls_activity)
public class AddControlsActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private int button_type;

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	@ViewInject(R.id.tv_title)
	private TextView mTVTitle;

	private String[] mTitle;

	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the extra is absent, which falls to the default page 0.
		button_type = getIntent().getIntExtra("type", -1);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		mTitle = getResources().getStringArray(R.array.add_controls_title);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so the analytics timing stops while the screen is in the
		// background.
		MobclickAgent.onPause(this);
	}

	public void initViewPager() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		// The order of this list is the page index used by the switch below and by mTitle.
		list.add(new AddControlsFragment());
		list.add(new AddCameraFragment());
		list.add(new AddControlBoardFragment());
		list.add(new AddFeedbackButtonFragment());
		list.add(new AddNumberFeedBackFragment());
		list.add(new AddIOFragment());
		list.add(new AddSixNumberFeedBackFragment());
		list.add(new AddDimmingFragment());
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// 根据按键类型打开对应的页面
		switch (button_type) {
		// No type maps to page 2 (control board), so it is reached only by swiping. BUTTON and
		// unknown types both open page 0.
		case ControlsType.BUTTON:
			viewPager.setCurrentItem(0); 
			break;
		case ControlsType.CAMERA:
			viewPager.setCurrentItem(1);
			break;
		case ControlsType.FEED_NACK:
			viewPager.setCurrentItem(3);
			break;
		case ControlsType.NUMBER_FEED:
			viewPager.setCurrentItem(4);
			break;
		case ControlsType.IO:
			viewPager.setCurrentItem(5);
			break;
		case ControlsType.SIX_NUMBER:
			viewPager.setCurrentItem(6);
			break;
		case ControlsType.DIMMING:
			viewPager.setCurrentItem(7);
			break;
		default:
			viewPager.setCurrentItem(0);
			break;
		}
		// Set here because setCurrentItem runs before the listener is attached, so onPageSelected
		// does not fire for the first page.
		mTVTitle.setText(mTitle[viewPager.getCurrentItem()]);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void initViews() {
		initViewPager();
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
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// position indexes mTitle directly, so the array needs an entry for each of the eight
		// pages.
		mTVTitle.setText(mTitle[position]);
	}
}
