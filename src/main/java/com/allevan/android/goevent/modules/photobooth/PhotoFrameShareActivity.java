/*
 * Displays a finished photo frame whose file path arrives in EXTRA_PHOTO_FRAME, and opens a share
 * chooser when the share button is tapped. The chooser offers the apps that answer an image/jpeg
 * ACTION_SEND on the file, plus one in-app entry that opens PhotoSendActivity on the same path.
 * shareDialog follows the open chooser: dismissing it clears the field, a new tap closes any old
 * dialog first, and onDestroy closes it so it doesn't outlive the activity. Without a path, no
 * image is shown and taps do nothing.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.modules.photos.PhotoSendActivity;
import com.ixbetra.R;

import java.io.File;

public class PhotoFrameShareActivity extends GOFragmentActivity implements View.OnClickListener {

    public static final String EXTRA_PHOTO_FRAME = "com.allevan.android.goevent.EXTRA_PHOTO_FRAME";

    private String photoPath;
    private AlertDialog shareDialog;
    /**
     * Clearing the field on dismissal keeps onDestroy from dismissing a dialog that is already
     * closed.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            shareDialog = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoframe_share);

        final ImageView shareButton = (ImageView) findViewById(R.id.btn_share);
        shareButton.setImageDrawable(new AutoColorDrawable(this, "photoframe_share"));
        shareButton.setOnClickListener(this);

        photoPath = getIntent().getStringExtra(EXTRA_PHOTO_FRAME);

        if (photoPath != null) {
            // The file is decoded at full size; decodeFile returns null for an unreadable file,
            // which leaves the view empty.
            final Bitmap photoFrame = BitmapFactory.decodeFile(photoPath);
            final ImageView photoFrameView = (ImageView) findViewById(R.id.photo_frame);
            photoFrameView.setImageBitmap(photoFrame);
        }
    }

    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (photoPath != null) {
            final GOTextManager textManager = GOTextManager.from(this);

            final String appUrl = GOAppInfo.getApplicationUrl(this);
            final String appName = textManager.getString(GOTextManager.StringKey.project_name);

            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The subject and body are filled from text keys with the app name, and the body also
            // includes the app URL.
            intent.putExtra(Intent.EXTRA_SUBJECT, textManager.getUSString(GOTextManager.StringKey.sendphoto_share_feed_email_subject, appName));
            intent.putExtra(Intent.EXTRA_TEXT, textManager.getUSString(GOTextManager.StringKey.sendphoto_share_feed_facebook_body, appName, appUrl));
            // The photo is attached as a file URI built directly from the stored path.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));

            // Any earlier chooser is closed before a new one replaces the field.
            if (shareDialog != null) {
                shareDialog.dismiss();
            }

            GOIntentChooser chooser = new GOIntentChooser(this, intent, "share_media", getMetricsViewName());

            // The extra entry is labelled with the app name and uses the launcher icon, looked up
            // by name in mipmap; it carries a fixed metrics name and the intent from
            // createSendIntent.
            chooser.addIncluded(new GOActivityResolveInfo.Builder().setName(getResources().getString(R.string.app_name)).setForceMetricsName("gomanager").setSubtitle(textManager.getString(GOTextManager.StringKey.sendphoto_share_gallery)).setIcon(getResources().getDrawable(getResources().getIdentifier("ic_launcher", "mipmap", getPackageName()))).setIntent(createSendIntent()).create());

            shareDialog = chooser.createDialog(this);

            shareDialog.setOnDismissListener(dismissListener);
            shareDialog.show();
        }
    }

    /**
     * Opens the in-app send screen as a modal on the same photo path, with an empty album id and a
     * toast requested.
     */
    private Intent createSendIntent() {
        Intent intent = new Intent(this, PhotoSendActivity.class);
        intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", GOTextManager.from(this).getString(GOTextManager.StringKey.albumphotos_title));
        intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", "");
        intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", photoPath);
        intent.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", true);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        return intent;
    }

    @Override
    public String getMetricsViewName() {
        // Path reported as this screen's name for metrics.
        return "/media/photoframe/share";
    }
}
