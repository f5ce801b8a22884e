/*
 * Shows the buttons stored for one Control as a grid, loaded from SmartHomeDao by the control's
 * id. Tapping a stored button passes its data string to FragmentRoom.sendButton. Tapping the cell
 * just past the stored buttons opens EditorButtonActivity to create a new one. A long press opens
 * a popup to edit or delete the pressed button, and its position is kept in index for the later
 * steps. Before starting the editor, this view registers itself as activity.mLConfig.mResult, so
 * the editor's result comes back through resultData, which writes to the database and reloads the
 * grid.
 */
package com.obrinia.laitesmarthome.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.EditorButtonActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.adapter.ControlButtonAdapter;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.Control;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.fragment.FragmentRoom;
import com.obrinia.laitesmarthome.util.ControlsType;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制界面按钮
 */

public class ControlUI extends LinearLayout implements ControlsType.ResultOf,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    /**
     * Its id selects which buttons are loaded and is set on every newly created button.
     */
    private Control mControl;
    private MainActivity activity;
    private View mView;

    //gridview
    private GridView mGV;
    /**
     * The adapter is given this same list object, so RefrshData clears and refills it in place
     * rather than replacing it.
     */
    private List<ControlButton> mControlButtonList;
    private ControlButtonAdapter adapter;
    private SmartHomeDao dao;
    private Context context;

    //长按编辑删除框
    private PopupWindow mPopupWindow;//长按按钮编辑框
    private PopupWindowListener onClick;
    /**
     * Position of the last long-pressed button; read by the popup's edit and delete actions and by
     * resultData's update branch.
     */
    private int index;

    /**
     * 用户发送命令
     */
    private FragmentRoom mFr;

    public ControlUI(Context context, Control control, FragmentRoom mFr) {
        super(context);
        this.mControl = control;
        this.mFr = mFr;
        this.context = context;
        // The cast requires the hosting context to be a MainActivity, otherwise construction
        // throws ClassCastException.
        activity = (MainActivity) context;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_control_ui,this,true);
        dao = SmartHomeDao.getInstantiation(context);
        mControlButtonList = new ArrayList<>();
        // The list is created before initView because initView builds the adapter on it and loads
        // the data at once.
        initView();
        initEvent();
        initQucikPopuptWindow();
    }

    /**
     * 查询数据库填充UI
     */
    private void RefrshData(){
        //查询数据库
        mControlButtonList.clear();
        // A null result from the DAO leaves the grid with no stored buttons.
        List<ControlButton> temp = dao.findControlButtonList(mControl.getId());
        if(temp != null){
            mControlButtonList.addAll(temp);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化事件
     */
    private void initEvent(){
        mGV.setOnItemClickListener(this);
        mGV.setOnItemLongClickListener(this);
    }

    private void initView(){
        mGV = (GridView) mView.findViewById(R.id.gv_control);
        adapter = new ControlButtonAdapter(context,mControlButtonList);
        mGV.setAdapter(adapter);
        RefrshData();
    }

    /**
     * Gv的点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //如果点击的最后一个“+”（用于创建控制区按钮）
        if(mControlButtonList.size() == position){
            // Positions 0 to size-1 are stored buttons; with 3 buttons, position 3 is the add
            // cell, which sets isCread true.
            activity.mLConfig.mResult = ControlUI.this;
            context.startActivity(new Intent(context, EditorButtonActivity.class).putExtra("isCread",true));
        }else{//通过socket发送数据
            String code = mControlButtonList.get(position).getData();
            // Buttons with null or empty data send nothing.
            if(code != null && !code.equals("")){
                mFr.sendButton(code);
            }

        }
    }

    /**
     * GV 长按事件
     * @param parent
     * @param view
     * @param position
     * @param id
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses on the add cell are ignored, so index only ever points at a stored button.
        if(mControlButtonList.size() != position ){
            index = position;
            mPopupWindow.showAsDropDown(view);
        }
        return true;// 不返回true程序会在长按之后再执行onItemClick事件
    }


    /**
     * 对话框数据回调
     *
     * @param isCread
     * @param name
     * @param data
     */
    @Override
    public void resultData(boolean isCread, String name, String data) {
        // The create path builds a new row tied to mControl; the update path changes the button at
        // index and writes it back. Both end by reloading from the database.
        if(isCread){
            ControlButton button = new ControlButton();
            button.setControlId(mControl.getId());
            button.setName(name);
            button.setData(data);
            dao.creatControlButton(button);
        }else{
            ControlButton button = mControlButtonList.get(index);
            button.setData(data);
            button.setName(name);
            dao.updateControlButton(button);
        }
        RefrshData();
    }

    private void initQucikPopuptWindow(){
        onClick = new PopupWindowListener();
        View popupWindView = LayoutInflater.from(context).inflate(R.layout.room_context_menu,null);
        TextView mEditor = (TextView)popupWindView.findViewById(R.id.tv_editors);
        TextView mDelete = (TextView)popupWindView.findViewById(R.id.tv_delete);
        mEditor.setOnClickListener(onClick);
        mDelete.setOnClickListener(onClick);
        // Built once in the constructor and reused for every long press.
        mPopupWindow = new PopupWindow(popupWindView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popw_tran));//点击外边才消失，必须加上一个透明背景
        mPopupWindow.setOutsideTouchable(true);//点击外边消失
        mPopupWindow.setFocusable(false);//不获取焦点
    }

    /**
     * 长按编辑框监听
     */
    private class PopupWindowListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tv_editors :
                    // No isCread extra is added here, unlike the add cell; the current name and
                    // data are passed instead.
                    ControlButton button = mControlButtonList.get(index);
                    activity.mLConfig.mResult = ControlUI.this;
                    context.startActivity(new Intent(context, EditorButtonActivity.class)
                    .putExtra("name",button.getName()).putExtra("data",button.getData()));
                    mPopupWindow.dismiss();
                    break;
                case R.id.tv_delete:
                    // The button is deleted straight away with no confirmation, and the grid is
                    // reloaded from the database.
                    dao.deleteControlButton(mControlButtonList.get(index));
                    mPopupWindow.dismiss();
                    RefrshData();
                    break;
            }
        }
    }
}
