package com.brivarel.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import com.brivarel.application.service.ServiceManager;
import com.brivarel.application.service.WidgetContentService;
import com.brivarel.application.service.quadWidgetUIService;

public class quadWidgetProvider extends AppWidgetProvider{
	@Override
	public void onEnabled(Context context){
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		mServiceManager.registerService(WidgetContentService.class);
		mServiceManager.registerService(quadWidgetUIService.class);
		// links counts the enabled widget providers that share WidgetContentService.
		WidgetContentService.links++;;
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context){
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		mServiceManager.stopService(quadWidgetUIService.class);
		WidgetContentService.links--;
		// The shared content service stops only when no provider still uses it; the UI service
		// belongs to this widget alone.
		// The count starts again at zero in a new process, so the other provider's widgets are
		// asked too.
		if(WidgetContentService.links<=0 && AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, singleWidgetProvider.class)).length == 0)
			mServiceManager.stopService(WidgetContentService.class);
		super.onDisabled(context);
	}
}
