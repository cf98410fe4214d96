/*
 * Builds the Intent that plays the teaser video in VideoPlayerActivity: it streams teaser.m4v from
 * the teaser host and tags it for metrics under platform "teaser".
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

public class GOTeaserUtils {

    public static Intent getTeaserIntent(Context context) {
        // Keeps the player's default finish animation.
        return getTeaserIntent(context, true);
    }

    public static Intent getTeaserIntent(Context context, boolean animateOnFinish) {
        String uri = GOWebServiceUtils.TEASER_HOST + "teaser.m4v";

        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_METRICS_PLATFORM, "teaser");
        intent.putExtra(VideoPlayerActivity.EXTRA_METRICS_LABEL, "teaser.m4v");
        intent.setData(Uri.parse(uri));

        // The extra is only written when false, because VideoPlayerActivity reads it with a
        // default of true.
        if (!animateOnFinish) {
            intent.putExtra(VideoPlayerActivity.EXTRA_ANIMATE_ON_FINISH, false);
        }

        return intent;
    }
}
