/*
 * Shows one control button as an icon and a label filled from a ControlsEntitry. The constructor
 * inflates the layout, keeps the entity and calls initDate; upDate swaps the entity and runs the
 * same fill again. The icon comes from the first source that exists: the entity's own icon path,
 * then a bundled drawable named after the button number, then a file path for that number.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.ControlsEntitry;
import com.obrinia.laitesmarthome.socket.AsyncLoadImager;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;

public class ButtonUI extends LinearLayout {
	private ControlsEntitry entity;
	private Context context;
	private ImageView iv;
	private TextView tv;
	private View v;
	public ButtonUI(Context context,ControlsEntitry entity){
		super(context);
		v=LayoutInflater.from(context).inflate(R.layout.button_ui, this, true);
		iv=(ImageView)v.findViewById(R.id.iv);
		tv=(TextView)v.findViewById(R.id.tv);
		this.entity=entity;
		this.context=context;
		initDate();
	}
	private void initDate(){
		if(entity.getButton_icon()!=null&&!entity.getButton_icon().equals("")){
			AsyncLoadImager.LoadLocaImager(entity.getButton_icon(), iv,context);
		}else{
			// getNumber is zero-based while the resource names are one-based, so number 0 looks up
			// "button_icon1"; an id of 0 means no such drawable exists.
			int resourceId=ResourcesUtils.getIndentifyByName(context, "button_icon"+(entity.getNumber()+1));
			if(resourceId!=0){
				iv.setBackgroundResource(resourceId);
			}else{
				AsyncLoadImager.LoadLocaImager(FileUtils.getButtonPath(entity.getNumber()+1), iv,context);		
			}
		}
		tv.setText(entity.getButton_name());
		// The icon is resized only when the entity carries a size, so after upDate to an entity
		// without one, the size set by an earlier entity stays.
		if(entity.isSize()){
			LayoutParams para=(LayoutParams)iv.getLayoutParams();
			para.height=entity.getH();
			para.width=entity.getW();
			iv.setLayoutParams(para);
		}
	}
	public void upDate(ControlsEntitry entity){
		this.entity=entity;
		initDate();
	}
}
