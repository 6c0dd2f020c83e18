/*
 * Shows a dialog with a one-line text field for a trip name and reports a Save tap to the callback
 * registered through setAddToFavoriteCallback. With no callback set, Save only closes the dialog.
 * Cancel closes it without calling anything.
 */
package com.calmezo.grtc.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for a name under which the planned trip is saved as a favourite.
 */
public class FavoriteDialog extends DialogFragment {

    public interface AddToFavoriteCallback {
        void addedToFavorite(boolean status, String tripName);
    }

    /**
     * Held only in this instance and not written to the saved state, so a fragment rebuilt by the
     * system starts with it null until it is set again.
     */
    private AddToFavoriteCallback addToFavoriteCallback;

    public void setAddToFavoriteCallback(AddToFavoriteCallback addToFavoriteCallback) {
        this.addToFavoriteCallback = addToFavoriteCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText tripNameEt = new EditText(getActivity());
        tripNameEt.setHint("Trip name");
        tripNameEt.setSingleLine();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Save as a favorite trip")
                .setView(tripNameEt)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tripName = tripNameEt.getText().toString().trim();
                        if (addToFavoriteCallback != null) {
                            // The status is false for an empty or all-space name, e.g. "  " trims
                            // to "" and gives (false, ""). The callback is still called, so the
                            // receiver decides what a blank name means.
                            addToFavoriteCallback.addedToFavorite(!tripName.isEmpty(), tripName);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
