/*
 * A home-screen widget provider that wires the layout's button to a broadcast aimed at Receiver_W
 * with the BOOST action. onUpdate builds the views and attaches the click intent from
 * buildButtonPendingIntent. pushWidgetUpdate then applies the views to every widget of this
 * provider. Receiver_W reuses both static methods to reattach the click after each press.
 */
package com.dorlazo.forcelte;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Impl extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.gold_llc_notifi_layout);

        views.setOnClickPendingIntent(R.id.widget_button_boost, buildButtonPendingIntent(R.id.widget_button_boost, context));
        pushWidgetUpdate(context, views);
    }

    @SuppressLint("WrongConstant")
    public static PendingIntent buildButtonPendingIntent(int viewID, Context context) {
        Intent intent = new Intent();

        if (viewID == R.id.widget_button_boost) {
            intent.setAction("com.dorlazo.forcelte.intent.action.BOOST");
            intent.setClassName(context, Receiver_W.class.getName());
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each call matches and updates the same
        // PendingIntent rather than creating another. For any other view ID, the intent has no
        // action or target.
        return (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, Impl.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
