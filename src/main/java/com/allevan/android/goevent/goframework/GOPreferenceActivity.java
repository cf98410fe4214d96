/*
 * A preference screen that shares the app's common activity behaviour by forwarding its lifecycle,
 * menu, search, activity-start and service-lookup calls to a GOActivityHandler bound to this
 * activity. Each lifecycle override runs the platform's step first and then the handler's, so the
 * handler sees the activity already in that state.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public abstract class GOPreferenceActivity extends PreferenceActivity implements GOBaseActivity {

    private GOActivityHandler activityHandler = new GOActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        activityHandler.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler gets the first chance, and the platform handles the item only if the handler
        // returns false.
        return activityHandler.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        activityHandler.onContentChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityHandler.onDestroy();
    }

    @Override
    public boolean onSearchRequested() {
        // The handler alone decides search, and the platform's default is never called.
        return activityHandler.onSearchRequested();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The handler is told only after the platform has already launched the intent.
        activityHandler.startActivity(intent);
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    @Override
    public Object getGoeventService(String serviceName) {
        return activityHandler.getGoeventService(serviceName);
    }
}
