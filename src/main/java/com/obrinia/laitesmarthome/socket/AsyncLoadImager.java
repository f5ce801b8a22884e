package com.obrinia.laitesmarthome.socket;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 异步加载图片
 */
public class AsyncLoadImager
{
	public static void LoadLocaImager(String path,ImageView iv,Context context)
	{
		// Each call creates its own BitmapUtils, so the three helpers share no instance.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(iv, "file:///" + path);
	}
	
	public static void LogdingImager(ImageButton ib,String path,Context context)
	{
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(ib, "file:///" + path);
	}
	
	public static void LoadLocaBackgroudImager(String path,View v,Context context)
	{
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(v, "file:///" + path);
	}
}
