package com.brivarel.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import com.brivarel.application.service.ServiceManager;
import com.brivarel.application.service.WidgetContentService;
import com.brivarel.application.service.singleWidgetUIService;

public class singleWidgetProvider extends AppWidgetProvider{
	@Override
	public void onEnabled(Context context){
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		mServiceManager.registerService(WidgetContentService.class);
		mServiceManager.registerService(singleWidgetUIService.class);
		// Each enabled provider adds one link to the shared content service.
		WidgetContentService.links++;;
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context){
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		mServiceManager.stopService(singleWidgetUIService.class);
		WidgetContentService.links--;
		// Only the last disabled provider stops WidgetContentService, so another enabled widget
		// type keeps it running.
		// The count starts again at zero in a new process, so the other provider's widgets are
		// asked too.
		if(WidgetContentService.links<=0 && AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, quadWidgetProvider.class)).length == 0)
			mServiceManager.stopService(WidgetContentService.class);
		super.onDisabled(context);
	}
}
