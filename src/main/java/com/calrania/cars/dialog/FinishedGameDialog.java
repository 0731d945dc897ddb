/*
 * Shows a non-cancelable end-of-game summary with a victory or defeat label and three score
 * counters that animate from 1 up to their values. It then hands the player's choice back together
 * with the game id. getInstance packs the game data into the arguments, and onStart reads them,
 * builds one animator per counter, wires the buttons and starts the animators. onPause cancels the
 * animators, and the caller must supply the listener through setFinishedGameDialogListener.
 */
package com.calrania.cars.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calrania.cars.R;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.sound.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class FinishedGameDialog extends DialogFragment {

    private FinishedGameDialogListener finishedGameDialogListener;
    /**
     * Holds the animators built in onStart so that onPause can cancel every one of them.
     */
    private List<ValueAnimator> valueAnimatorList = new ArrayList<>();

    /**
     * All values travel in the arguments Bundle and are read again in onStart and in the click
     * listener.
     */
    public static FinishedGameDialog getInstance(short gameId, boolean victoryGame, short scorePreLevel, short bonus) {
        Bundle bundle = new Bundle();
        bundle.putShort(ConstString.GAME_ID, gameId);
        bundle.putBoolean(ConstString.IS_VICTORY_GAME, victoryGame);
        bundle.putShort(ConstString.SCORE_PRE_LEVEL, scorePreLevel);
        bundle.putShort(ConstString.BONUS_SCORE, bonus);
        FinishedGameDialog finishedGameDialog = new FinishedGameDialog();
        finishedGameDialog.setArguments(bundle);
        return finishedGameDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(android.R.color.transparent);

        Bundle bundle = getArguments();

        // A missing flag reads as false, so the dialog then shows the defeat text in red.
        boolean victoryGame = bundle.getBoolean(ConstString.IS_VICTORY_GAME);
        TextView victoryGameTextView = dialog.findViewById(R.id.victory_game_state);
        if (victoryGame) {
            victoryGameTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_green_dark));
            victoryGameTextView.setText(R.string.game_victory);
        } else {
            victoryGameTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
            victoryGameTextView.setText(R.string.game_defeat);
        }

        short scorePreLevel = bundle.getShort(ConstString.SCORE_PRE_LEVEL);
        short bonusScore = bundle.getShort(ConstString.BONUS_SCORE);

        // Each call only builds and queues an animator; none of them runs until startValueAnimator
        // at the end of onStart.
        createValueAnimator(scorePreLevel, scorePreLevelAnimator);
        createValueAnimator(bonusScore, bonusScoreAnimator);
        // The sum is computed as an int, so two shorts cannot overflow here; for example, 120 and
        // 30 animate the total from 1 to 150.
        createValueAnimator(scorePreLevel + bonusScore, allScoreAnimator);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.playClick();
                short gameId = getArguments().getShort(ConstString.GAME_ID);
                if (view.getId() == R.id.continue_game)
                    finishedGameDialogListener.continueGame(gameId);
                else if (view.getId() == R.id.save_exit)
                    finishedGameDialogListener.saveExitGame(gameId);
                // Both buttons end here, so the dialog closes after the listener has been told
                // which button was pressed.
                dialog.dismiss();
            }
        };

        dialog.findViewById(R.id.save_exit).setOnClickListener(clickListener);
        dialog.findViewById(R.id.continue_game).setOnClickListener(clickListener);
        // Starts every animator in the list, which by now holds the three built above.
        startValueAnimator();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setView(R.layout.dialog_game_finished);

        return alertDialog.create();
    }

    public void setFinishedGameDialogListener(FinishedGameDialogListener finishedGameDialogListener) {
        this.finishedGameDialogListener = finishedGameDialogListener;
    }

    @Override
    public void onResume() {
        MainActivity.hideSystemUI(getDialog().getWindow());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops further update callbacks, which write into the dialog's TextViews
        // through getDialog.
        for (ValueAnimator valueAnimator : valueAnimatorList)
            valueAnimator.cancel();
    }

    /**
     * Looks up the TextView on every call; the three update listeners call this on each animation
     * frame.
     */
    private void setTextViewText(String text, int textViewId) {
        TextView textView = getDialog().findViewById(textViewId);
        textView.setText(text);
    }

    /**
     * Counts from 1 to maxValue over one second, with the ints boxed as Integer, which the update
     * listeners cast back. With a maxValue of 0 the counter runs down from 1 to 0.
     */
    private void createValueAnimator(int maxValue, ValueAnimator.AnimatorUpdateListener updateAnimator) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(updateAnimator);
        valueAnimator.setDuration(1000);
        valueAnimator.setObjectValues(1, maxValue);
        valueAnimatorList.add(valueAnimator);
    }

    private void startValueAnimator() {
        for (ValueAnimator valueAnimator : valueAnimatorList)
            valueAnimator.start();
    }

    /**
     * Writes the current animated count into the level score view; the three listeners differ only
     * in the id of the view they write to.
     */
    private ValueAnimator.AnimatorUpdateListener scorePreLevelAnimator = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
            int animationValue = (Integer) valueAnimator.getAnimatedValue();
            setTextViewText(String.valueOf(animationValue), R.id.score_pre_level);
        }
    };
    private ValueAnimator.AnimatorUpdateListener
            bonusScoreAnimator = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
            int animationValue = (Integer) valueAnimator.getAnimatedValue();
            setTextViewText(String.valueOf(animationValue), R.id.bonus_score);
        }
    };
    private ValueAnimator.AnimatorUpdateListener
            allScoreAnimator = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
            int animationValue = (Integer) valueAnimator.getAnimatedValue();
            setTextViewText(String.valueOf(animationValue), R.id.all_score);
        }
    };

    /**
     * Each method receives the game id taken from the arguments, one method per button.
     */
    public interface FinishedGameDialogListener {
        void continueGame(short gameId);

        void saveExitGame(short gameId);
    }
}
