package com.brivarel.engine.render.dialog;

/**
 * Settings for MAlertDialog; by default there is one positive button, the dialog is cancelable,
 * and the message is left-aligned.
 */
public class MAlertDialogParameters {
	/** the icon for the alert dialog */
	public String icon = null;
	
	/** the title for the alert dialog */
	public String title = "提示";
	
	/** the message for dialog */
	public String message = "提示信息";
	
	/** whether showing positive button or not */
	public boolean showPositiveButton = true;
	
	/** whether showing negative button or not */
	public boolean showNegativeButton = false;
	
	/** whether dialog can be canceled or not */
	public boolean isCancelable = true;
	
	/** whether message can be center aligned or not */
	public boolean isMessageCenter = false;
	
	/** positive button name */
	public String positiveButtonName = "确定";
	
	/** negative button name */
	public String negativeButtonName = "取消";
	
	/** default constructor */
	public MAlertDialogParameters() { }
	
	/**
	 * constructor with one parameter: message
	 */
	public MAlertDialogParameters(String message) {
		// A null message keeps the default text, so the dialog never shows an empty body.
		if (null != message){
			this.message = message;
		}//end if
		else {
			this.message = "提示信息";
		}//end else
	}//end constructor
	
	/**
	 * constructor with most of the paramters for setup
	 * 
	 * @param icon
	 * @param title
	 * @param message
	 */
	public MAlertDialogParameters(String icon, String title, String message, boolean isMessageCenter){
		//set isMessageCenter
		this.isMessageCenter = isMessageCenter;
		
		// Null arguments leave the field defaults in place, so only given values override them.
		if (null != icon){
			this.icon = icon;
		}//end if
		
		if (null != title){
			this.title = title;
		}//end if
		
		if (null != message){
			this.message = message;
		}//end if
		else {
			this.message = "提示信息";
		}//end else
	}//end constructor
	
	/**
	 * this is the event that response the positive button click event
	 * 
	 * @return
	 */
	public boolean onPositiveButton(){
		return true;
	}//end onPositiveButton
	
	/**
	 * this is the event that response the negative button click event
	 * 
	 * @return
	 */
	public boolean onNegativeButton(){
		return true;
	}//end onNegativeButton
}
