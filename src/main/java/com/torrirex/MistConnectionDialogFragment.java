/*
 * Shows a dialog when the location source can't reach its content service, with a single Retry
 * button that re-initialises the shared MistLocationSource with the application and closes the
 * dialog.
 */
package com.torrirex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrolin.mist.MistLocationSource;

public class MistConnectionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MistLocationSource locationSource = MistLocationSource.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the retry button
        builder.setMessage("Can't connect to mist cms")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The singleton captured when the dialog was built is re-initialised with
                        // the application context, then the dialog is dismissed.
                        locationSource.init(getActivity().getApplication());
                        MistConnectionDialogFragment.this.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
