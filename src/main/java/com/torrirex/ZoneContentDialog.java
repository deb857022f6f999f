/*
 * Displays geofence content: create stores a content list as JSON in the fragment arguments, and
 * onViewCreated parses it back, joins the text, action URLs and image URLs of all items into
 * newline-separated strings, and stacks every embedded image blob into one LayerDrawable with each
 * layer shifted diagonally. show replaces any fragment tagged "dialog" with a new instance, and
 * the close button removes this fragment through a transaction.
 */
package com.torrirex;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrirex.dual.R;
import com.pelrolin.geofence.GeofenceContent;

import java.util.ArrayList;
import java.util.List;

public class ZoneContentDialog extends DialogFragment {

    private static final String KEY_CONTENT = "key_content";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String content = getArguments().getString(KEY_CONTENT);

        // Arguments survive fragment recreation, so the content is restored from the JSON array
        // written by create rather than held in a field.
        GeofenceContent[] contents = new Gson().fromJson(content, GeofenceContent[].class);
        List<Drawable> drawables = new ArrayList<>();

        String text = "";
        String url = "";
        String imageUrl = "";
        for (GeofenceContent geofenceContent : contents) {
            text = getTotalString(text, geofenceContent.getText());
            url = getTotalString(url, geofenceContent.getActionUrl());
            imageUrl = getTotalString(imageUrl, geofenceContent.getImageUrl());

            byte[] imageBytes = geofenceContent.getImgBlob();
            // Items without a blob add no layer; decodeByteArray returns null for bytes it can't
            // decode.
            if (imageBytes != null) {
                Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                BitmapDrawable drawable = new BitmapDrawable(view.getContext().getResources(), image);
                drawables.add(drawable);
            }
        }

        // Each layer is inset 50 px further from the top-left than the one before: layer 0 at 0,
        // layer 1 at 50, layer 2 at 100, so the images cascade.
        int offset = 50;
        // With no blobs the LayerDrawable has no layers and the image view shows nothing.
        LayerDrawable layerDrawable = new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));
        for (int i = 0; i < drawables.size(); i++) {
            layerDrawable.setLayerInset(i, offset * i, offset * i, 0, 0);
        }

        ((TextView) view.findViewById(R.id.text)).setText(text);
        ((TextView) view.findViewById(R.id.url)).setText(url);
        ((TextView) view.findViewById(R.id.imageUrl)).setText(imageUrl);
        ((ImageView) view.findViewById(R.id.image)).setImageDrawable(layerDrawable);

        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes by removing this fragment in a new transaction on the activity's fragment
                // manager.
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.remove(ZoneContentDialog.this);
                ft.commit();
            }
        });

    }

    /**
     * Joins non-empty parts with newlines and skips null or empty ones: ("", "a") gives "a", ("a",
     * "") stays "a", ("a", "b") gives "a\nb".
     */
    private String getTotalString(String total, String newPart) {
        if (!TextUtils.isEmpty(newPart)) {
            if (!TextUtils.isEmpty(total)) {
                total += "\n" + newPart;
            } else {
                total = newPart;
            }
        }
        return total;
    }

    public static void show(FragmentManager fragmentManager, List<GeofenceContent> content) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Removes an earlier dialog in the same transaction that shows the new one under its tag.
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        ZoneContentDialog zoneContentDialog = create(content);
        // This call commits the transaction; the shared tag lets the next show find and replace
        // this dialog.
        zoneContentDialog.show(fragmentTransaction, "dialog");
    }

    public static ZoneContentDialog create(List<GeofenceContent> content) {
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // The list becomes a JSON array string; an empty list gives "[]" and a dialog with empty
        // fields.
        args.putString(KEY_CONTENT, gson.toJson(content));
        ZoneContentDialog fragment = new ZoneContentDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
