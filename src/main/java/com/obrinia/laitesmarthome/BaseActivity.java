/*
 * Provides the common base for the app's activities: onCreate gathers the shared LocalConfig and
 * SocketConnection singletons, reads the screen size, registers the activity with LocalConfig and
 * starts a connectivity receiver, and onDestroy undoes the registrations. The inner receiver asks
 * NetWorkUtils for the current state and calls the subclass's networkAvailable or
 * networkUnavailable hook. onResume and onPause keep LocalConfig's background flag current.
 * Helpers wrap the loading dialog, toasts, alert dialogs and activity launches. Lock-screen
 * settings live in the private "config" SharedPreferences file.
 */
package com.obrinia.laitesmarthome;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrinia.laitesmarthome.socket.SocketConnection;
import com.obrinia.laitesmarthome.ui.LoadingDialog;
import com.obrinia.laitesmarthome.util.NetWorkUtils;
import com.lidroid.xutils.ViewUtils;

/**
 * 
 * 该Activity由FragmentActivity继承。
 * 
 * 该Activity已实现：
 * <br>ViewUtils框架初始注入控件
 * <br>Toast提示
 * <br>跳转提示
 * <br>LoadingDialog提示
 * <br>AlertDialog提示
 * <br>初始化屏幕宽，高
 * <br>网络变化监听
 * 
 */
public abstract class BaseActivity extends FragmentActivity
{
    /**
     * Subclasses must implement these, but this class's onCreate never calls them, so each
     * subclass has to call them itself.
     */
    protected abstract void initViews();

    protected abstract void initEvents();
    
    //加载对话框
    protected LoadingDialog mLoadingDialog;
    
    //屏幕宽
    public int screenWidth;
    //屏幕高
    public int screenHeight;
    //屏幕密度
    protected float mDensity;
    
    
    /**
     * The network receiver uses this instance to query the connection state.
     */
    protected NetWorkUtils mNetWork;
    
    /**
     * Shared singleton that holds the list of open activities and the background flag.
     */
    public LocalConfig mLConfig;

	/**
	 * Obtained with this activity as the context argument.
	 */
	public SocketConnection mSC;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
	 * never registered throws IllegalArgumentException.
	 */
	protected NetworkStateReceiver mNetworkStateReceiver;
	
	
	
	protected NotificationManager notificationManager;
	private static final int notifiId = 11; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        mNetWork = new NetWorkUtils(this);
        
        // xUtils injects the concrete subclass's annotated views and handlers into its fields.
        ViewUtils.inject(this);
        
        mLConfig = LocalConfig.getInstance();
        
        mSC = SocketConnection.getInstance(this);
        //获取屏幕分辨率大小
        DisplayMetrics metric = new DisplayMetrics();  
        // Reads the metrics of the default display into the DisplayMetrics object.
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        screenWidth = metric.widthPixels;  
        screenHeight = metric.heightPixels;  
        mDensity = metric.density;  
        
        // Every activity registers itself here so that LocalConfig.clean() can finish them all at
        // once. onDestroy takes it out again.
        mLConfig.addActivity(this);
        
        //注册网络变化广播
        mNetworkStateReceiver = new NetworkStateReceiver();  
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
        // Every connectivity change now reaches NetworkStateReceiver.onReceive while this activity
        // exists.
        registerReceiver(mNetworkStateReceiver, intentFilter);
        
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
        new NetWorkUtils(this).getConnectState();

        mLoadingDialog = new LoadingDialog(this);
    }
    
    /**
     * 显示加载提示Dialog
     */
     public void showLoadingDialog() {
        mLoadingDialog.show();
    }

    /**
     * Moving from activity A to activity B runs A.onPause, which sets the flag to true, and then
     * B.onResume, which sets it to false, so the flag stays false while any activity is in front.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        mLConfig.setBackgroud(false);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	mLConfig.setBackgroud(true);
    	
    }
    
    /**
     * 显示加载提示Dialog 调用后请注意隐藏
     * 
     * @param text
     *            提示内容
     * 
     */
    public void showLoadingDialog(String text)
    {
        // A null text keeps whatever text the dialog already shows.
        if (text!= null) {
			mLoadingDialog.setText(text);
		}
        mLoadingDialog.show();
    }
    
    /**
     * 显示加载提示Dialog
     * 
     * @param resourceId
     *            提示内容资源ID
     */
    public void showLoadingDialog(int resourceId)
    {
        // getString throws Resources.NotFoundException if the id is not a string resource.
        mLoadingDialog.setText(getString(resourceId));
        mLoadingDialog.show();
    }
    
    /**
     * 隐藏加载提示Dialog 显示后请注意隐藏
     */
    public void dismissLoadingDialog()
    {
        mLoadingDialog.dismiss();
    }
    
    /**
     * 加载提示Dialog是否正在显示
     * 
     * @return
     */
    public boolean isShowingLoadDialog()
    {
        return mLoadingDialog.isShowing();
    }

    /**
     * 显示提示内容[short]，短时间显示Toast
     * 
     * @param resId
     *            提示内容资源ID
     */
    public void showShortToast(int resId)
    {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示提示内容[short]，短时间显示Toast
     * 
     * @param text
     *            提示内容
     */
    public void showShortToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示提示内容[long]，长时间显示Toast
     * 
     * @param resId
     *            提示内容资源ID
     */
    public void showLongToast(int resId)
    {
        Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
    }
    
    /**
     * 显示提示内容[long]，长时间显示Toast
     * 
     * @param text
     *            提示内容
     */
    public void showLongToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 根据传入的Class跳转到另一个Activity，如果传入bundle则同时存储
     * 
     * @param clz
     *            加启动Activity的Class
     * @param bundle
     *            存储的数据
     */
    public void startActivity(Class<?> clz, Bundle bundle)
    {
        Intent intent = new Intent();
        // Explicit intent that names the target class directly.
        intent.setClass(this, clz);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    
    /**
     * 根据传入的action跳转到另一个Activity
     * 
     * @param action
     *            启动Activity的action
     */
    public void startActivity(String action)
    {
        startActivity(action, null);
    }
    
    /**
     * 根据传入的action跳转到另一个Activity，如果传入bundle则会存储
     * 
     * @param action
     *            启动Activity的action
     * @param bundle
     *            存储的数据
     */
    public void startActivity(String action, Bundle bundle)
    {
        Intent intent = new Intent();
        // Implicit intent resolved by action; if no activity matches, startActivity throws
        // ActivityNotFoundException.
        intent.setAction(action);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    /**
     * 根据传入的Class跳转到另一个Activity，如果传入bundle则同时存储
     * 
     * @param clz
     *            加启动Activity的Class
     * @param bundle
     *            存储的数据
     */
    public void startActivityDefault(Class<?> clz, Bundle bundle)
    {
        // Forwards unchanged to startActivity(Class, Bundle).
        startActivity(clz, bundle);
    }

	/**
     * 生成AlertDialog
     * 
     * @param title
     *            标题
     * @param message
     *            内容
     * @return AlertDialog
     */
    public AlertDialog showAlertDialog(String title, String message)
    {
        // The dialog is shown straight away and returned so the caller can dismiss it.
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).show();
    }
    
    /**
     * 直接调用父类的finish
     */
    public void defaultFinish()
    {
        // Calls FragmentActivity.finish directly, so any finish override in a subclass is skipped.
        super.finish();
    }
    
    /**
     * 当前activity销毁时注销网络变化广播
     */
    @Override
    protected void onDestroy()
    {
    	// Undoes both registrations made in onCreate before the framework tears the activity down.
    	unregisterReceiver(mNetworkStateReceiver);
    	mLConfig.removeActivity(this);
        super.onDestroy();
    }
    
    protected abstract void networkUnavailable();
    
    protected abstract void networkAvailable();
    
    
    
    /**
     * Declared as a non-static inner class so it can call the owning activity's abstract network
     * hooks.
     */
    class NetworkStateReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
  
           if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){  
              Log.d("mReceiver","网络状态已经改变");  
              // Any state other than NONE counts as available.
              if(NetWorkUtils.NetWorkState.NONE != mNetWork.getConnectState()){
            	  networkAvailable();
            	  
              }else{
            	  networkUnavailable();
              }
           }  
  
        }  
  
    } 
    
    
	/**
	 * The single View parameter lets a layout bind this method through an android:onClick
	 * attribute.
	 */
	public void back(View v){
		finish();
	}
	public boolean isLockScreen(){
		// The lock flag defaults to false when it has never been saved.
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getBoolean("isLock", false);
	}
	public void svaeLockPWd(String pwd){
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		sp.edit().putString("pwd", pwd).commit();
	}
	
	public String getLockPWd(){
		
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns an empty string when no password has been stored.
		return sp.getString("pwd", "");
	}
	
	public void openLockScreen(boolean b){
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Stores the flag that isLockScreen reads back.
		sp.edit().putBoolean("isLock", b).commit();
	}
	
}
