/*
 * Shows a full-screen, non-cancelable dialog that hosts an UnlockedItemAnimationView and reports
 * the unlocked item's id once that view signals that its drawing has ended. The view is looked up
 * in onStart and given the image resource and its end listener in onResume. It is paused and
 * resumed together with the fragment.
 */
package com.calrania.cars.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calrania.cars.R;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.view.UnlockedItemAnimationView;

public class UnlockItemGameDialog extends DialogFragment {

    /**
     * Keys for the item id and the image resource id that getInstance stores in the arguments.
     */
    private static final String UNLOCK_ITEM_GAME_ID = "UNLOCK_ITEM_GAME_ID";
    private static final String UNLOCK_ITEM_GAME_IMAGE = "UNLOCK_ITEM_GAME_IMAGE";

    private UnlockItemGameDialogListener listener;
    private UnlockedItemAnimationView unlockItemGameView;

    public static UnlockItemGameDialog getInstance(short itemId, int imageResId) {
        Bundle bundle = new Bundle();
        bundle.putShort(UNLOCK_ITEM_GAME_ID, itemId);
        bundle.putInt(UNLOCK_ITEM_GAME_IMAGE, imageResId);
        UnlockItemGameDialog unlockItemGameDialog = new UnlockItemGameDialog();
        unlockItemGameDialog.setArguments(bundle);
        return unlockItemGameDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setView(R.layout.dialog_unlock_item_game);

        return alertDialog.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // The window attributes are widened to MATCH_PARENT in both directions and applied further
        // down with setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        final Dialog dialog = getDialog();
        window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        window.setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Fetched here because the dialog's layout exists only after super.onStart has shown it;
        // onResume, which runs after onStart, relies on this field.
        unlockItemGameView = dialog.findViewById(R.id.unlock_item_draw);
    }

    @Override
    public void onResume() {
        MainActivity.hideSystemUI(getDialog().getWindow());
        super.onResume();
        Bundle bundle = getArguments();
        // The image and the listener are set again on every resume, before the view's own onResume
        // is called.
        unlockItemGameView.setUnlockItemGameImageResId(bundle.getInt(UNLOCK_ITEM_GAME_IMAGE));
        unlockItemGameView.setUnlockItemGameViewListener(unlockItemGameViewListener);
        unlockItemGameView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the view's pause and resume calls paired with the fragment's own.
        unlockItemGameView.onPause();
    }

    public void setUnlockItemGameDialogListener(UnlockItemGameDialogListener listener) {
        this.listener = listener;
    }

    /**
     * When the view's drawing ends, the caller's listener receives the item id from the arguments
     * and the dialog is dismissed; setUnlockItemGameDialogListener must have been called before
     * this point.
     */
    private UnlockedItemAnimationView.UnlockItemGameViewListener unlockItemGameViewListener
            = new UnlockedItemAnimationView.UnlockItemGameViewListener() {
        @Override
        public void drawEnd() {
            listener.unlockItemGameDialogClosed(getArguments().getShort(UNLOCK_ITEM_GAME_ID));
            getDialog().dismiss();
        }
    };

    public interface UnlockItemGameDialogListener {
        void unlockItemGameDialogClosed(short itemId);
    }
}
