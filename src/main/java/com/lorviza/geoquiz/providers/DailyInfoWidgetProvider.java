/*
 * Fills every home-screen widget instance with a country picked at random from the database. Each
 * widget shows the country's flag, name, capital and shape, and opens CountryDetailsActivity when
 * tapped. Because the lookup runs inside the loop, each widget id gets its own pick, so two
 * widgets can show different countries.
 */
package com.lorviza.geoquiz.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.DatabaseHandler;
import com.lorviza.geoquiz.ui.CountryDetailsActivity;

public class DailyInfoWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_daily_info);
            // A fresh random country is drawn for each widget id. When it is null, the widget is
            // still updated, but with an unfilled layout and no click action.
            CountryToDraw country = DatabaseHandler.getInstance(context).getRandomCountry();
            if (country != null) {

                // The drawable is found by its resource name at run time. An empty name skips the
                // call, so the image keeps whatever the layout declares.
                if (!TextUtils.isEmpty(country.draw)) {
                    views.setImageViewResource(R.id.flag, context.getResources().getIdentifier(country.draw, "drawable", context.getPackageName()));
                }
                views.setTextViewText(R.id.country, country.countryName);
                views.setTextViewText(R.id.capital, country.capital);
                if (!TextUtils.isEmpty(country.shape)) {
                    views.setImageViewResource(R.id.shape, context.getResources().getIdentifier(country.shape, "drawable", context.getPackageName()));
                }
                // The id and name extras are the same two keys that CountryDetailsActivity reads
                // for its title and that CountriesFragment sends.
                Intent intent = new Intent(context, CountryDetailsActivity.class);
                intent.putExtra(CountryDetailsActivity.KEY_COUNTRY_ID, country.id);
                intent.putExtra(CountryDetailsActivity.KEY_COUNTRY_NAME, country.countryName);

                // One PendingIntent per widget id, its extras replaced so the click opens the current country
                views.setOnClickPendingIntent(R.id.widget_content, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
