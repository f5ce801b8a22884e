package com.obrinia.laitesmarthome.adapter;

import android.content.Context;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.ButtonEntity;

import java.util.List;

/**
 * Spinner of preset codes: one row per ButtonEntity, showing its name. getItem returns the entity,
 * since the selection listeners call toString() on it.
 */
public class SpinnerButtonAdapter extends CommonAdapter<ButtonEntity> {

	public SpinnerButtonAdapter(List<ButtonEntity> list, Context context) {
		super(context, list, R.layout.simple_spiner_item);
	}

	@Override
	public void convert(ViewHolder helper, ButtonEntity item) {
		helper.setText(R.id.tv, item.getName());
	}
}
