/*
 * Builds and shows a platform alert dialog from inside the constructor, taking every setting from
 * an MAlertDialogParameters that arrives as a plain Object. The instance then serves as the click
 * listener for both buttons and passes each press on to that parameters object's callbacks.
 */
package com.brivarel.engine.render.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.brivarel.util.ImageUtil;
import com.brivarel.util.OOM;

public class MAlertDialog implements DialogInterface.OnClickListener {
	
	private MAlertDialogParameters mParams;
	
	public MAlertDialog(Context context, Object parameters) {
		
		if (null != parameters){			
			
			// The cast throws ClassCastException for any other type; a null argument skips all of
			// this, so no dialog appears and mParams stays null.
			mParams = (MAlertDialogParameters)parameters;
	
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
	
				if (null != mParams.icon){
					Bitmap b = null;
					// The load is retried once after OOM.collectMemory(); if that also runs out of
					// memory, b stays null and the dialog shows without an icon.
					try {
						b = ImageUtil.getBitmap(mParams.icon);
					}//end try
					catch(OutOfMemoryError ex){
						OOM.collectMemory();
						try {
							b = ImageUtil.getBitmap(mParams.icon);
						} catch(OutOfMemoryError err) {
							OOM.collectMemory();
						}
					}//end catch
					
					if (null != b){
						builder.setIcon(new BitmapDrawable(b));
					}//end if
				}//end if
	
				
				if (null != mParams.title){
					builder.setTitle(mParams.title);
				}//end if
				
				if (mParams.isMessageCenter){
					// Centered mode replaces the standard message area with a custom TextView:
					// white text, size 20, 30 padding above and below.
					final TextView msg = new TextView(context);
					msg.setTextSize(20);
					msg.setTextColor(0xffffffff);
					msg.setText(mParams.message);
					msg.setPadding(5, 30, 5, 30);
					msg.setGravity(Gravity.CENTER);
					builder.setView(msg);
				}//end if
				else {
					builder.setMessage(mParams.message);
				}//end else
				
				builder.setCancelable(mParams.isCancelable);
				
				if (mParams.showPositiveButton){
					builder.setPositiveButton(mParams.positiveButtonName, this);
				}//end if
				
				if (mParams.showNegativeButton){
					builder.setNegativeButton(mParams.negativeButtonName, this);
				}//end if
	
				AlertDialog alert = builder.create();
				
				alert.show();
		}//end if
	}//end constructor
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){			
			// Positive dismisses while negative cancels; either way the dialog closes before the
			// callback runs.
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				mParams.onPositiveButton();
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				mParams.onNegativeButton();
				break;
		}//end switch
	}//end onClick
}//end class
