package net.pelvevik.androidcolocator.observer.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;

import net.pelvevik.androidcolocator.CoLocator;

final class CycleAlarmReceiver extends BroadcastReceiver {
    final GpsCycler owner;

    CycleAlarmReceiver(@NonNull final GpsCycler owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void onReceive(final Context context, @NonNull final Intent intent) {
        if (CoLocator.debugging) {
            new StringBuilder("GPS Received Alarm ").append(intent.getIntExtra("next_state", 1010));
        }

        final int nextState = intent.getIntExtra("next_state", 0);
        owner.handler.sendMessage(Message.obtain(owner.handler, nextState));
    }
}
