/*
 * Offers camera, library and cancel choices for getting a photo. Camera and library first call the
 * listener's matching method, then start a capture or pick intent through the fragment given to
 * newInstance. The result therefore returns to that fragment's onActivityResult with request code
 * 0 or 1. The context and fragment are plain fields rather than arguments, so they are absent
 * after the dialog is recreated.
 */
package com.torrirex.dual;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrirex.views.CustomTextView;

public class PhotoFilterDialog extends DialogFragment {

    private CustomTextView cancel;
    private CustomTextView camera;
    private CustomTextView library;

    Context context;
    private Listener listener;
    /**
     * Receives the activity results. When it is null, neither intent is started.
     */
    private Fragment fragment;

    public interface Listener {
        void onDismiss();
        void cancelButtonClick();
        void cameraButtonClick();
        void libraryButtonClick();
    }

    /**
     * Builds the dialog without arguments and sets the context and fragment directly on the
     * instance.
     */
    public static PhotoFilterDialog newInstance(Context ctx, Fragment frag) {
        PhotoFilterDialog d = new PhotoFilterDialog();
        d.setContext(ctx);
        d.setFragment(frag);
        return d;
    }

    public PhotoFilterDialog() {
        setStyle(STYLE_NO_TITLE, R.style.Visit_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_filter_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        cancel = (CustomTextView) view.findViewById(R.id.photo_filter_cancel_btn);
        camera = (CustomTextView) view.findViewById(R.id.photo_filter_camera_btn);
        library = (CustomTextView) view.findViewById(R.id.photo_filter_library_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelButtonClick();
                }
                dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is only started when a listener is set, since takePhoto is called
                // inside this check. Without a listener the click just dismisses.
                if (listener != null) {
                    listener.cameraButtonClick();
                    takePhoto();
                }
                dismiss();
            }
        });

        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the camera, pickPhoto only runs when a listener is set.
                if (listener != null) {
                    listener.libraryButtonClick();
                    pickPhoto();
                }
                dismiss();
            }
        });
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Called on every dismissal, so a button callback is followed by onDismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setListener(Listener l) {
        listener = l;
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (fragment != null) {
            // request code 0: camera
            fragment.startActivityForResult(intent, 0);
        }
    }

    private void pickPhoto() {
        // ACTION_PICK on the external images URI asks a gallery app for one image.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (fragment != null) {
            // request code 1: library
            fragment.startActivityForResult(intent, 1);
        }
    }

    public void setFragment(Fragment f) {
        fragment = f;
    }

    /**
     * Removes any fragment with the same tag, adds the transaction to the back stack and shows the
     * dialog, all in one transaction.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment);
        }
        fragmentTransaction.addToBackStack(null);
        show(fragmentTransaction, tag);
    }
}
