/*
 * Shows a single-choice list dialog and reports the user's actions to the host activity, which
 * must implement ChoiceListener. onAttach captures the host as the listener, and onCreateDialog
 * builds the list with the row from the "position" argument preselected. Tapping a row reports
 * onChoiceChanged, and OK reports the row checked at that moment. Cancel, back or an outside tap
 * report onChoiceCancelled.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SingleChoiceDialog extends DialogFragment {

    /**
     * Set in onAttach, so the click and cancel callbacks below rely on onAttach having run before
     * the dialog is shown.
     */
    ChoiceListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with the host's name so a missing interface shows up at attach time rather than
        // at the first callback.
        try {
            listener = (ChoiceListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ChoiceListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);

        listener.onChoiceCancelled();
    }

    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the list's current checked row rather than the initial argument, so it
            // reflects any rows tapped before OK.
            int checkedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            listener.onChoiceConfirmed(checkedItem);

        }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            listener.onChoiceCancelled();

        }
    };

    DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            listener.onChoiceChanged(which);

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The caller must set an arguments Bundle before showing; without a "position" key getInt
        // gives 0, which preselects the first row.
        int checkedItem = getArguments().getInt("position");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setTitle(UiConstants.alertTitle);

        alertDialogBuilder.setSingleChoiceItems(UiConstants.alertModes,
                checkedItem, choiceListener);

        alertDialogBuilder.setPositiveButton("OK", confirmListener);

        alertDialogBuilder.setNegativeButton("Cancel", cancelListener);

        AlertDialog alertDialog = alertDialogBuilder.create();

        return alertDialog;
    }

    interface ChoiceListener {
        public void onChoiceConfirmed(int currentIndex);

        public void onChoiceChanged(int newIndex);

        public void onChoiceCancelled();
    }
}
