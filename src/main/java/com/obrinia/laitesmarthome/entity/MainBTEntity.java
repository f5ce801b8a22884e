/*
 * Holds one of four device entity kinds together with a type code saying which kind it is. Each
 * constructor stores its argument, sets the matching code and leaves the other three references
 * null, so readers should call only the getter that matches getType.
 */
package com.obrinia.laitesmarthome.entity;

public class MainBTEntity {
	
	/**
	 * These codes double as list view types, so they must stay contiguous from 0 to fit the
	 * adapter's count of 4.
	 */
	public static final int TYPE_CONTROLS = 0;
	public static final int TYPE_FEED = 1;
	public static final int TYPE_SIXNUMBER = 2;
	public static final int TYPE_DIMMING = 3;

	private int type ;
	
	private ControlsEntitry mCEntity;
	private FeedBackEntity mFEntity;
	private SixNumberFeedbackEntity mSEntity;
	private DimmingBackEntity mDEntity;
	
	
	public int getType() {
		return type;
	}
	/**
	 * Setters change fields independently: replacing a payload does not update type, and changing
	 * type does not supply a payload.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public ControlsEntitry getmCEntity() {
		return mCEntity;
	}
	public void setmCEntity(ControlsEntitry mCEntity) {
		this.mCEntity = mCEntity;
	}
	public FeedBackEntity getmFEntity() {
		return mFEntity;
	}
	public void setmFEntity(FeedBackEntity mFEntity) {
		this.mFEntity = mFEntity;
	}
	public SixNumberFeedbackEntity getmSEntity() {
		return mSEntity;
	}
	public void setmSEntity(SixNumberFeedbackEntity mSEntity) {
		this.mSEntity = mSEntity;
	}
	
	public MainBTEntity( ControlsEntitry mCEntity ){
		this.mCEntity = mCEntity;
		type = TYPE_CONTROLS;
	}
	
	public MainBTEntity( FeedBackEntity mFEntity ){
		this.mFEntity = mFEntity;
		type = TYPE_FEED;
	}
	
	public MainBTEntity( SixNumberFeedbackEntity mSEntity ){
		this.mSEntity = mSEntity;
		type = TYPE_SIXNUMBER;
	}
	
	public MainBTEntity( DimmingBackEntity mDEntity ){
		this.mDEntity = mDEntity;
		type = TYPE_DIMMING;
	}
	
	public DimmingBackEntity getmDEntity() {
		return mDEntity;
	}
	public void setmDEntity(DimmingBackEntity mDEntity) {
		this.mDEntity = mDEntity;
	}
	

}
