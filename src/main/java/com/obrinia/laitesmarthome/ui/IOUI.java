/*
 * Shows eight input and eight output indicators and a name for one IOEntity. The constructor sizes
 * the inner layout, sends a fixed request over the shared SocketConnection and registers a
 * receiver for the "com.laitesmarthome.io" broadcast. The receiver reads a "state" string, using
 * its first eight two-character pairs for the inputs and the next eight for the outputs, with "01"
 * shown as on. The receiver is unregistered on detach and registered again on a later attach.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.entity.IOEntity;
import com.obrinia.laitesmarthome.socket.SocketConnection;

/**
 * IO控件
 */

public class IOUI extends LinearLayout {

    private Context context;
    private SocketConnection mSc;
    private View v;
    /**
     * Array index i holds the view with id suffix i+1, and the receiver depends on this order.
     */
    private ImageView[] mINs = new ImageView[8];
    private ImageView[] mOuts = new ImageView[8];
    private LinearLayout mLL;
    private TextView mTVName;
    private IOBackState mIoBreak;
    private IOEntity mIO;


    public IOUI(Context context, IOEntity mIO) {
        super(context);
        this.context = context;

        this.mIO = mIO;
        mSc = SocketConnection.getInstance(context);
        v = LayoutInflater.from(context).inflate(R.layout.layout_io_ui,this,true);
        mINs[0] = (ImageView) v.findViewById(R.id.iv_in_1);
        mINs[1] = (ImageView) v.findViewById(R.id.iv_in_2);
        mINs[2] = (ImageView) v.findViewById(R.id.iv_in_3);
        mINs[3] = (ImageView) v.findViewById(R.id.iv_in_4);
        mINs[4] = (ImageView) v.findViewById(R.id.iv_in_5);
        mINs[5] = (ImageView) v.findViewById(R.id.iv_in_6);
        mINs[6] = (ImageView) v.findViewById(R.id.iv_in_7);
        mINs[7] = (ImageView) v.findViewById(R.id.iv_in_8);

        mOuts[0] = (ImageView) v.findViewById(R.id.iv_out_1);
        mOuts[1] = (ImageView) v.findViewById(R.id.iv_out_2);
        mOuts[2] = (ImageView) v.findViewById(R.id.iv_out_3);
        mOuts[3] = (ImageView) v.findViewById(R.id.iv_out_4);
        mOuts[4] = (ImageView) v.findViewById(R.id.iv_out_5);
        mOuts[5] = (ImageView) v.findViewById(R.id.iv_out_6);
        mOuts[6] = (ImageView) v.findViewById(R.id.iv_out_7);
        mOuts[7] = (ImageView) v.findViewById(R.id.iv_out_8);


        mLL = (LinearLayout) v.findViewById(R.id.ll_io);
        mTVName = (TextView) v.findViewById(R.id.tv_name);

        // A stored size from the entity is used when isSize is set; otherwise the layout is fixed
        // at 600 by 100 pixels.
        if(mIO.isSize()){
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mLL.getLayoutParams(); //取控件mLL当前的布局参数
            linearParams.height = mIO.getH();
            linearParams.width = mIO.getW();
            mLL.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mLL
        }else{
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mLL.getLayoutParams(); //取控件mLL当前的布局参数
            linearParams.height = 100;
            linearParams.width = 600;
            mLL.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mLL
        }
        mTVName.setText(mIO.getName());
        // Sent once per construction; re-attaching does not send it again.
        mSc.sendMessage("AB00003301");
        // Registered here, so the first onAttachedToWindow sees a non-null receiver and does not
        // register a second one.
        initFeedBackStateReceiver();
    }

    /**
     * 注册广播
     */
    private void initFeedBackStateReceiver(){
        mIoBreak = new IOBackState();
        IntentFilter intentFilter = new IntentFilter("com.laitesmarthome.io");
        context.registerReceiver(mIoBreak,intentFilter);
    }

    /**
     * 刷新状态
     */
    private class IOBackState extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String State = intent.getStringExtra("state");
            System.out.println("控件收到状态数据"+State);

            // Sixteen pairs need 32 characters; shorter states are ignored and characters beyond
            // 32 are not read.
            if(State.length() >= 32){
                for (int i = 0 ; i < mINs.length;i++){
                    // Input i reads characters 2i to 2i+1, so i=3 reads characters 6 and 7.
                    String ins = State.substring(i*2,(i*2+2));
                    // Any pair other than "01" is shown as off.
                    if("01".equals(ins)){
                        mINs[i].setImageResource(R.drawable.in_on);
                    }else{
                        mINs[i].setImageResource(R.drawable.in_off);
                    }
                }
                for (int o = 0 ; o < mOuts.length;o++){
                    // Outputs start at offset 16: o=0 reads characters 16 and 17, and o=7 reads 30
                    // and 31.
                    String outs = State.substring(16+o*2,16+(o*2+2));
                    if("01".equals(outs)){
                        mOuts[o].setImageResource(R.drawable.out_on);
                    }else{
                        mOuts[o].setImageResource(R.drawable.out_off);
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only if a detach has cleared the receiver.
        if(mIoBreak == null){
            initFeedBackStateReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in the constructor or on attach. The same context is used.
        if(mIoBreak != null){
            context.unregisterReceiver(mIoBreak);
            // Clearing the field lets the next attach register a fresh receiver.
            mIoBreak = null;
        }
    }

}
