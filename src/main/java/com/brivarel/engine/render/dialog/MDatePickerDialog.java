/*
 * Shows a date picker that starts on today's date and writes the chosen date back into a
 * CWebInputDisplay's input node as text. init() must run before show(), because show() uses the
 * dialog that init creates. onDateSet formats the date, and updateDisplay stores it, validates and
 * repaints the control.
 */
package com.brivarel.engine.render.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.brivarel.engine.parser.node.CWebInput;
import com.brivarel.engine.render.control.CWebInputDisplay;
import com.brivarel.engine.render.core.Component;

import java.util.Calendar;

public class MDatePickerDialog implements DatePickerDialog.OnDateSetListener {
	
	/** the context */
	private Context mContext;
	
	/** the root Component */
	private CWebInputDisplay mRoot;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private DatePickerDialog dpDialog;
	
	private StringBuffer mTime;
	
	public MDatePickerDialog(Context context, Component root){
		
		mContext = context;
		
		if ((null != root)&&(root instanceof CWebInputDisplay)){
			// Any other root leaves mRoot null; the picker still works, but the chosen date is
			// dropped.
			mRoot = (CWebInputDisplay)root;
		}//end if
		
		dpDialog = null;
		mTime = null;
	}//end constructor
	
	public boolean init(){
		
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // Only the first init builds the dialog, so a later init refreshes the fields but not the
        // dialog's starting date.
        if (null == dpDialog)
        	dpDialog = new DatePickerDialog(mContext, this, mYear, mMonth, mDay);
        
        return true;
	}//end init
	
	public void show(){
		dpDialog.show();
	}//end show
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		//save time
		if (null == mTime)
			mTime = new StringBuffer();
		
		// The one buffer is reused and cleared on every selection.
		mTime.delete(0, mTime.length());
        mTime.append(year).append("-");
        // Calendar months count from zero, so month 0 with day 7 is written as "-1-7", with no
        // zero padding.
        mTime.append(month + 1).append("-");
        mTime.append(day);
        
        //update display
        updateDisplay();
    }//end onDateSet
	
	private void updateDisplay() {
		if (null != mRoot){
            CWebInput docNode = (CWebInput)mRoot.getDocument();            
            docNode.setValue(mTime.toString(), null, null);
            docNode.saveConent();
            
            mRoot.validate();
            mRoot.repaint();
        }//end if
    }//end updateDisplay
}//end class
