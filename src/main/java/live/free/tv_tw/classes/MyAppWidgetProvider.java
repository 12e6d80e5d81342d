/*
 * Makes each placed home-screen widget open MainPage when its R.id.iv view is tapped.
 */
package live.free.tv_tw.classes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;

public class MyAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds)
        {
            Intent intent = new Intent(context, MainPage.class);
            // Request code 0, flags 0 and an equal intent give one matching PendingIntent, shared
            // by every widget instance.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_appwidget);
            remoteViews.setOnClickPendingIntent(R.id.iv, pendingIntent);
            // Each update replaces the widget's whole RemoteViews, so the click handler is set
            // again on every call.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
