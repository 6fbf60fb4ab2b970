package com.selnedor.dvarmalchus;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.selnedor.dvarmalchus.widget.SubjectWidgetFactory;

public class WidgetService extends RemoteViewsService {

    /*
     * Provides the factory that acts as the adapter of the widget's list view
     * */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        return new SubjectWidgetFactory(this.getApplicationContext(), intent);
    }

}
