/*
 * Shows a screen with two themed buttons: one opens the photo-frame capture activity behind a
 * camera permission check, the other opens the user photo list. onCreateView styles both buttons
 * with an icon, text colors and a background from the color manager, plus text from the text
 * manager. onClick tells the buttons apart by comparing the clicked view to the stored fields.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photos.PhotosListFragment;
import com.ixbetra.R;

public class PhotoFrameFragment extends GOFragment implements View.OnClickListener {
    private Button takePictureButton;
    private Button galleryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photoframe, container, false);

        final GOTextManager textManager = GOTextManager.from(getActivity());

        takePictureButton = (Button) view.findViewById(R.id.btn_take_picture);
        // The icon sits on the left, built from an image name and two color keys for the pressed
        // and normal states.
        takePictureButton.setCompoundDrawablesWithIntrinsicBounds(new AutoColorDrawable(getContext(), "photoframe_take_picture", "button_text_pressed", "button_text"), null, null, null);
        takePictureButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(takePictureButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        takePictureButton.setText(textManager.getString(GOTextManager.StringKey.photobooth_take_picture));
        takePictureButton.setOnClickListener(this);

        galleryButton = (Button) view.findViewById(R.id.btn_see_gallery);
        galleryButton.setCompoundDrawablesWithIntrinsicBounds(new AutoColorDrawable(getContext(), "photoframe_see_gallery", "button_text_pressed", "button_text"), null, null, null);
        galleryButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(galleryButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        galleryButton.setText(textManager.getString(GOTextManager.StringKey.photobooth_user_gallery));
        galleryButton.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == takePictureButton) {
            // The capture activity is started only from this listener callback, so whether it
            // opens depends on PermissionHelper calling onRequestPermissions.
            PermissionHelper.with(getActivity()).checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener() {
                @Override
                public void onRequestPermissions() {
                    Intent takePictureIntent = new Intent(PhotoFrameFragment.this.getActivity(), PhotoFrameTakeActivity.class);
                    // The capture screen is asked to present itself as a modal.
                    takePictureIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                    PhotoFrameFragment.this.startActivity(takePictureIntent);
                }
            });

        } else if (v == galleryButton) {
            // The gallery title comes from the text manager, while album id 0, an empty event id
            // and disabled upload are passed as fixed values.
            final String albumTitle = GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.albumphotos_title);
            final Bundle args = new Bundle();
            args.putString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumTitle);
            args.putInt("com.allevan.android.goevent.extra.ALBUM_ID", 0);
            args.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", "");
            args.putBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD", false);
            startFragment(this, PhotosListFragment.class, args);
        }
    }

    @Override
    public String getMetricsViewName() {
        // Path reported as this screen's name for metrics.
        return "/media/photoframe";
    }

}
