/*
 * Lets the user title and sign a photo for an album, then hands the upload to PhotoSendService. On
 * creation it registers a receiver that toasts the service's feedback text. If the terms of use
 * were never accepted, it opens a modal terms screen on top, whose result either records
 * acceptance or closes this screen. It then shrinks a large photo file on disk, shows a thumbnail,
 * and fills the form with the current date and the album title. The OK button checks the fields,
 * starts the service and closes the screen.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOViewUtils;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;

/**
 * Photo sending screen
 */
public class PhotoSendActivity extends GOFragmentActivity {

    /**
     * Broadcast action this screen listens for while it exists; the intent's feedback-text extra
     * is shown as a toast.
     */
    public static final String ACTION_PHOTO_SEND = "com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND";
    public static final String EXTRA_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH";
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
    public static final String EXTRA_ALBUM_TITLE = "com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE";
    public static final String EXTRA_SHOW_TOAST = "com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST";
    public static final String EXTRA_PHOTO_SENT_FEEDBACK_TEXT = "com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT";
    /**
     * Request code for the terms screen; onActivityResult matches on it.
     */
    private static final int REQUEST_CONTINUE_POST = 64254;
    /**
     * Pixel threshold for the smaller side of the photo; above it the file is downsampled and
     * rewritten.
     */
    private static float maxImageSize = 1000;

    private String albumId;
    private String photoPath;
    private EditText titleField;
    private EditText authorField;
    private BroadcastReceiver sendReceiver;
    /**
     * True while the terms screen awaits its result; getMetricsViewName reports no view meanwhile.
     */
    private boolean termsPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers registration
        sendReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                GCToastUtils.showShortToast(PhotoSendActivity.this,
                        intent.getStringExtra(PhotoSendActivity.EXTRA_PHOTO_SENT_FEEDBACK_TEXT), "DEFAULT_BACKGROUND");
            }

        };
        // Registered here and unregistered in onDestroy, so feedback toasts appear only while this
        // activity exists.
        registerReceiver(sendReceiver, new IntentFilter(ACTION_PHOTO_SEND));

        // check term of use
        if (!getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getTermOfUseKey(), false)) {
            // show the term of use screen first
            Bundle extras = new Bundle();
            extras.putString("com.allevan.android.goevent.extra.CONTENT", GOTextManager.from(this).getString(GOTextManager.StringKey.temsapproval_photobooth_text)); // term of use
            extras.putString("com.allevan.android.goevent.extra.ALBUMS_ID", getIntent().getStringExtra(PhotoSendActivity.EXTRA_ALBUM_ID));
            // The form below is still built; the terms screen opens on top with the album id and
            // terms text, and onActivityResult decides whether this screen stays.
            startActivityForResult(FeatureHelper.createModalFragmentActivity(this, TermsOfUseFragment.class, extras), REQUEST_CONTINUE_POST);
            this.termsPending = true;
        }

        // build the layout
        final GOTextManager textManager = GOTextManager.from(this);
        setTitle(textManager.getString(GOTextManager.StringKey.sendphoto_photo_form_title));
        setContentView(R.layout.photo_send);

        // prepare photo object
        photoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        Bitmap bitmap;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode the first decode only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        // The smaller of width and height is compared with the threshold. A 3000 by 4000 photo
        // gives 3000, ratio 3.0, inSampleSize 3; a 1200 by 1600 one gives ratio 1.2, rounded to 1,
        // so it is re-encoded at full size.
        int largestSide = Math.min(options.outWidth, options.outHeight);
        if (largestSide > maxImageSize) {
            float ratio = largestSide / maxImageSize;
            int sampleSize = Math.round(ratio);

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeFile(photoPath, options2);
            try {
                // The downsampled bitmap overwrites the original file as JPEG at quality 90, so
                // the service later uploads the reduced image from the same path.
                FileOutputStream fos = new FileOutputStream(photoPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (FileNotFoundException exception) {

            }
        } else {
            // The same options object is reused with bounds-only mode switched off, so this decode
            // loads full-size pixels.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(photoPath, options);
        }

        // set photo thumbnail
        ((AsyncImageView) findViewById(R.id.photo_send_image)).setImageBitmap(bitmap);

        albumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);

        // start dressing fields
        titleField = (EditText) findViewById(R.id.photo_send_title);
        GOViewUtils.dressEditText(titleField);
        titleField.setHint(textManager.getString(GOTextManager.StringKey.generic_title));

        final TextView authorLabel = (TextView) findViewById(R.id.photo_send_author_label);
        authorLabel.setTextColor(GOColorManager.from(this).getColor("list_cell_title"));
        authorLabel.setText(textManager.getString(GOTextManager.StringKey.sendphoto_photo_form_author));
        authorField = (EditText) findViewById(R.id.photo_send_author_value);
        GOViewUtils.dressEditText(authorField);
        authorField.setHint(textManager.getString(GOTextManager.StringKey.sendphoto_photo_form_name));

        // current date and time
        final Date photoDate = new Date();
        final TextView datetimeLabel = (TextView) findViewById(R.id.photo_send_datetime_label);
        datetimeLabel.setText(textManager.getString(GOTextManager.StringKey.sendphoto_photo_form_date));
        datetimeLabel.setTextColor(GOColorManager.from(this).getColor("list_cell_title"));
        final TextView datetimeValue = (TextView) findViewById(R.id.photo_send_datetime_value);
        datetimeValue.setTextColor(GOColorManager.from(this).getColor("list_cell_text"));
        datetimeValue.setText(GCDateUtils.formatDate(this, GCDateUtils.DateFormat.EEdMMMMHHmm, photoDate));

        // the album name (fixed)
        final String albumTitle = getIntent().getStringExtra(EXTRA_ALBUM_TITLE);
        final TextView albumLabel = (TextView) findViewById(R.id.photo_send_album_label);
        albumLabel.setTextColor(GOColorManager.from(this).getColor("list_cell_title"));
        albumLabel.setText(textManager.getString(GOTextManager.StringKey.sendphoto_photo_form_album));
        final TextView albumValue = (TextView) findViewById(R.id.photo_send_album_value);
        albumValue.setTextColor(GOColorManager.from(this).getColor("list_cell_text"));
        albumValue.setText(albumTitle);

        // apply colors on layout elements
        findViewById(R.id.separator).setBackgroundColor(GOColorManager.from(this).getColor("list_cell_separator"));
        findViewById(R.id.toolbar).setBackgroundColor(GOColorManager.from(this).getColor("toolbar_background"));

        // button setup : photo validation (= sending)
        final Button sendButton = (Button) findViewById(R.id.photo_send_validate);
        sendButton.setTextColor(GOColorManager.from(this).getButtonTextColorStateList());
        GCViewUtils.setBackground(sendButton, GOColorManager.from(this).getButtonBackgroundRectDrawable(true));
        sendButton.setText(textManager.getString(GOTextManager.StringKey.generic_ok));
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // check the fields are correctly filled
                if (TextUtils.getTrimmedLength(titleField.getText()) == 0 || TextUtils.getTrimmedLength(authorField.getText()) == 0) {
                    GCToastUtils.showShortToast(PhotoSendActivity.this, GOTextManager.from(PhotoSendActivity.this).getString(GOTextManager.StringKey.sendphoto_photo_form_need_title_author),
                            "ERROR_DEFAULT");
                    return;
                }

                // check the field lengths
                if (titleField.getText().length() > 200 || authorField.getText().length() > 50) {
                    final String error = String.format(Locale.US, GOTextManager.from(PhotoSendActivity.this).getString(GOTextManager.StringKey.sendphoto_photo_form_maximum_title_author), 200, 50);
                    GCToastUtils.showShortToast(PhotoSendActivity.this, error, "ERROR_DEFAULT");
                    return;
                }

                Intent sendingIntent = new Intent(PhotoSendActivity.this, PhotoSendService.class);
                sendingIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_TITLE", titleField.getText().toString());
                sendingIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_COPYRIGHT", authorField.getText().toString());
                sendingIntent.putExtra(EXTRA_ALBUM_ID, albumId);
                sendingIntent.putExtra(EXTRA_PHOTO_PATH, photoPath);
                startService(sendingIntent);

                // The screen closes right after the service starts; the upload goes on without it,
                // and ACTION_PHOTO_SEND feedback is shown only while an instance is registered.
                finish();

                // The optional sending toast appears only when the launching intent asks for it.
                if (getIntent().getBooleanExtra(EXTRA_SHOW_TOAST, false)) {

                    GCToastUtils.showShortToast(PhotoSendActivity.this,
                            GOTextManager.from(PhotoSendActivity.this).getString(GOTextManager.StringKey.generic_sending), "DEFAULT_BACKGROUND");
                }
            }
        });

        // button setup : photo rejection (= cancelling)
        final Button cancelButton = (Button) findViewById(R.id.photo_send_cancel);
        cancelButton.setTextColor(GOColorManager.from(this).getButtonTextColorStateList());
        GCViewUtils.setBackground(cancelButton, GOColorManager.from(this).getButtonBackgroundRectDrawable(true));
        cancelButton.setText(textManager.getString(GOTextManager.StringKey.generic_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTINUE_POST) {
            if (resultCode == Activity.RESULT_OK) {

                // commit writes synchronously, so acceptance is stored at once, and later launches
                // skip the terms screen.
                getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                        .putBoolean(GOUtils.getTermOfUseKey(), true).commit();
                this.termsPending = false;
            } else {
                // Declining or backing out of the terms closes the photo screen without sending.
                finish();
            }

        }
    }

    @Override
    public String getMetricsViewName() {
        // Without an intent, or while terms are pending, NO_ANALYTICS is returned; otherwise the
        // path holds the album id, so album "42" gives "/media/album/42/post".
        return getIntent() != null && !this.termsPending ?
                String.format(Locale.US, "/media/album/%s/post", getIntent().getStringExtra(EXTRA_ALBUM_ID)) :
                "NO_ANALYTICS";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(sendReceiver);
    }

}
