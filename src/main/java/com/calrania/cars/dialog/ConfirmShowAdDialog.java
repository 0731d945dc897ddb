/*
 * Shows a non-cancelable confirmation dialog before an ad and reports the player's choice to the
 * hosting activity through DialogListener. The activity is captured in onAttach, and the buttons
 * are wired in onStart once the dialog's view exists. OK can store a preference flag before it
 * notifies the activity and dismisses the dialog.
 */
package com.calrania.cars.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calrania.cars.R;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.sound.SoundManager;

public class ConfirmShowAdDialog extends DialogFragment {

    private DialogListener dialogListener;

    /**
     * The arguments are an empty Bundle, and nothing is read back from them.
     */
    public static ConfirmShowAdDialog getInstance() {
        ConfirmShowAdDialog confirmShowAdDialog = new ConfirmShowAdDialog();
        confirmShowAdDialog.setArguments(new Bundle());
        return confirmShowAdDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement DialogListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        dialogListener = (DialogListener) requireActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Back presses and outside touches are blocked, so the dialog closes only through OK or
        // exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(android.R.color.transparent);

        // One listener serves all three views and each click plays the sound; a click on the
        // checkbox matches neither id check and does nothing more.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playClick();
                if (v.getId() == R.id.button_ok) {
                    CheckBox checkBox = dialog.findViewById(R.id.hide_confirm_ad_dialog);
                    // Only when the box is ticked is NEED_CONFIRM_SHOW_AD_DIALOG written as false
                    // to the activity's private preferences; apply writes it asynchronously.
                    if (checkBox.isChecked())
                        getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                                .putBoolean(ConstString.NEED_CONFIRM_SHOW_AD_DIALOG, false).apply();

                    dialogListener.clickedPositiveButton();
                    dialog.dismiss();
                } else if (v.getId() == R.id.exit) {
                    dialogListener.clickedNegativeButton();
                    dialog.dismiss();
                }
            }
        };

        // The views are looked up after super.onStart, which shows the dialog and so inflates the
        // layout set in onCreateDialog.
        dialog.findViewById(R.id.button_ok).setOnClickListener(clickListener);
        dialog.findViewById(R.id.exit).setOnClickListener(clickListener);
        dialog.findViewById(R.id.hide_confirm_ad_dialog).setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        MainActivity.hideSystemUI(getDialog().getWindow());
        super.onResume();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setView(R.layout.dialog_confirm_show_ad);

        return alertDialog.create();
    }
}
