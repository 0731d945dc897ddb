/*
 * Lists the items a game mode unlocks by score, counts the player's score up on screen, and walks
 * the player through newly reached items one at a time. On resume, checkUnlockItemGame compares
 * the stored score with the item id last saved in this activity's preferences. If the next item is
 * reachable, it locks that item and every later one, scrolls to it and opens a dialog. Closing the
 * dialog saves that id and starts the list view's unlock animation. The animation-end listener
 * then runs the check again, so several items can unlock in a chain. gameId, read from the
 * launching intent, selects the classical or survival list and preference key throughout.
 */
package com.calrania.cars.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrania.cars.R;
import com.calrania.cars.adapter.UnlockItemGameAdapter;
import com.calrania.cars.classicalgame.ResourceTexturesClassical;
import com.calrania.cars.classicalgame.UnlockItemGameClassicalList;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.database.Database;
import com.calrania.cars.dialog.UnlockItemGameDialog;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.UnlockItemGame;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.survivalgame.UnlockItemGameSurvivalList;
import com.calrania.cars.util.CloseDialogHelper;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.view.UnlockItemGameListView;

import java.util.List;

public class UnlockItemGameActivity extends AppCompatActivity implements UnlockItemGameDialog.UnlockItemGameDialogListener {
    /**
     * Preference keys holding, per mode, the id of the last item whose unlock dialog was closed; a
     * stored 0 counts as none.
     */
    private static final String PREVIOUS_UNLOCKED_ITEM_CLASSICAL = "PREVIOUS_UNLOCKED_ITEM_CLASSICAL";
    private static final String PREVIOUS_UNLOCKED_ITEM_SURVIVAL = "PREVIOUS_UNLOCKED_ITEM_SURVIVAL";

    private short gameId;
    private UnlockItemGameListView unlockItemGameListView;
    private ValueAnimator currScoreAnimator;
    /**
     * Set when onCreate only applied an orientation change and returned before building views;
     * onResume and onPause then skip all view work, since the list view and animator were never
     * assigned.
     */
    private boolean screenOrientationChanged;

    private ValueAnimator.AnimatorUpdateListener currScoreUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs on every animator frame, appending the current animated value, cast to int, to
            // the score label.
            String text = getResources().getString(R.string.all_score) + " " + (int) animation.getAnimatedValue();
            TextView score = findViewById(R.id.all_score);
            score.setText(text);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundManager.playClick();
            // The start button opens the game activity matching gameId; any other gameId does
            // nothing.
            if (view.getId() == R.id.start_game) {
                switch (gameId) {
                    case ConstShort.CLASSICAL_GAME_ID: {
                        Intent intent = new Intent(UnlockItemGameActivity.this, ClassicalGameActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case ConstShort.SURVIVAL_GAME_ID: {
                        Intent intent = new Intent(UnlockItemGameActivity.this, SurvivalGameActivity.class);
                        startActivity(intent);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // The exit button closes the activity; back presses are ignored below, so this button
            // is the on-screen way out.
            if (view.getId() == R.id.exit) {
                finish();
            }
        }
    };

    private final UnlockItemGameListView.UnlockItemGameAnimationListener unlockItemGameAnimationListener =
            new UnlockItemGameListView.UnlockItemGameAnimationListener() {
                @Override
                public void unlockItemGameAnimationEnd() {
                    // Re-reads the score and checks for the next reachable item, so each finished
                    // unlock animation can trigger the next dialog until none is left.
                    int score = Database.getInstance().getScore(gameId);
                    checkUnlockItemGame(gameId, score);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        // When the saved state calls for a different orientation, onCreate only applies it and
        // returns without setting the layout.
        if (screenOrientation.needChangeOrientation(savedInstanceState)) {
            screenOrientation.setOrientation(this);
            screenOrientationChanged = true;
            return;
        }
        setContentView(R.layout.activity_unlock_item_game);
        
        Intent intent = getIntent();
        // A missing extra gives 0, which matches neither case in this class's switches.
        gameId = intent.getShortExtra(ConstString.GAME_ID, (short) 0);
        setTitleGame(gameId);
        unlockItemGameListView = findViewById(R.id.new_cars);
        unlockItemGameListView.setHasFixedSize(true);
        unlockItemGameListView.setListener(unlockItemGameAnimationListener);

        // The list is built from the score as it stands at creation.
        int score = Database.getInstance().getScore(gameId);
        setAdapter(gameId, score);

        setViewClickListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MainActivity.hideSystemUI(getWindow());
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        if (screenOrientationChanged) {
            super.onResume();
            return;
        }
        MainActivity.hideSystemUI(getWindow());
        super.onResume();
        
        // Order matters: the score animation starts first, then the unlock check, which may lock
        // items and open a dialog.
        unlockItemGameListView.onResume();
        int score = Database.getInstance().getScore(gameId);
        startScoreAnimation(score);
        score = Database.getInstance().getScore(gameId);
        checkUnlockItemGame(gameId, score);

        // The button reads continue when a level session is already active for this mode, and
        // start otherwise.
        if (Database.getInstance().isActivatedLevelSessionGame(gameId)) {
            Button startGame = findViewById(R.id.start_game);
            startGame.setText(R.string.continue_game);
        } else {
            Button startGame = findViewById(R.id.start_game);
            startGame.setText(R.string.star_game);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Hooks every attached unlock dialog, including one the fragment manager restores, back to
        // this activity so its close callback arrives here.
        if (fragment instanceof UnlockItemGameDialog) {
            ((UnlockItemGameDialog) fragment).setUnlockItemGameDialogListener(this);
        }
    }

    @Override
    protected void onPause() {
        // Open dialogs are closed on every pause, before the orientation check.
        CloseDialogHelper.closeDialogFragment(getSupportFragmentManager());
        if (screenOrientationChanged) {
            super.onPause();
            return;
        }
        unlockItemGameListView.onPause();
        // currScoreAnimator is created in onResume, so it exists whenever this branch runs.
        currScoreAnimator.cancel();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current orientation so needChangeOrientation in onCreate can compare against
        // it.
        short screenOrientation = ScreenOrientation.getInstance().getOrientation();
        outState.putShort(ConstString.CURRENT_SCREEN_ORIENTATION, screenOrientation);
    }

    private void setTitleGame(short gameId) {
        TextView textView = findViewById(R.id.title_game);
        switch (gameId) {
            case ConstShort.CLASSICAL_GAME_ID:
                textView.setText(R.string.classical_game);
                break;
            case ConstShort.SURVIVAL_GAME_ID:
                textView.setText(R.string.survival_game);
                break;
            default:
        }
    }

    private void setAdapter(short gameId, int score) {
        // Stays null for a gameId that matches neither mode.
        List<UnlockItemGame> unlockItemGames = null;
        switch (gameId) {
            case ConstShort.CLASSICAL_GAME_ID: {
                unlockItemGames =
                        UnlockItemGameClassicalList.getInstance().getUnlockItems(score);
                break;
            }
            case ConstShort.SURVIVAL_GAME_ID: {
                unlockItemGames =
                        UnlockItemGameSurvivalList.getInstance().getUnlockItems(score);
                break;
            }
            default:
        }
        UnlockItemGameAdapter unlockItemGameAdapter = new UnlockItemGameAdapter(unlockItemGames);
        unlockItemGameListView.setAdapter(unlockItemGameAdapter);
    }

    private void startScoreAnimation(int score) {
        currScoreAnimator = new ValueAnimator();
        currScoreAnimator.setDuration(1000);
        // Counts from 1 up to the score over one second; a score of 500 shows 1 rising to 500.
        currScoreAnimator.setObjectValues(1, score);

        currScoreAnimator.addUpdateListener(currScoreUpdateListener);
        currScoreAnimator.start();
    }

    private void setViewClickListener() {
        int[] listenerIds = {R.id.start_game, R.id.exit};
        for (int listenerId : listenerIds) {
            View view = findViewById(listenerId);
            view.setOnClickListener(onClickListener);
        }
    }

    // Shows the dialog for the next item the current score has unlocked, if any.
    private void checkUnlockItemGame(short gameId, int score) {
        // With a stored id, only the item right after it is a candidate, and it is dropped if it
        // needs more than the current score. With no stored id, getFirstUnlockItem(score) picks
        // it. For example, if the next item needs 300 and the score is 250, no dialog opens and
        // the list marks its first unlocked item instead.
        UnlockItemGame unlockItemGame = null;
        ObjectID itemId = getPreviousUnlockedItemId(gameId);
        if (itemId != null) {
            switch (gameId) {
                case ConstShort.CLASSICAL_GAME_ID:
                    unlockItemGame = UnlockItemGameClassicalList.getInstance().getNextUnlockItem(itemId);
                    break;
                case ConstShort.SURVIVAL_GAME_ID:
                    unlockItemGame = UnlockItemGameSurvivalList.getInstance().getNextUnlockItem(itemId);
                    break;
                default:
            }
            if ((unlockItemGame != null) && (unlockItemGame.getNeedScore() > score)) {
                unlockItemGame = null;
            }
        } else {
            switch (gameId) {
                case ConstShort.CLASSICAL_GAME_ID:
                    unlockItemGame =
                            UnlockItemGameClassicalList.getInstance().getFirstUnlockItem(score);
                    break;
                case ConstShort.SURVIVAL_GAME_ID:
                    unlockItemGame =
                            UnlockItemGameSurvivalList.getInstance().getFirstUnlockItem(score);
                    break;
                default:
            }
        }
        if (unlockItemGame != null) {
            // lockAllItem relocks this item and every later one and records the position, so the
            // adapter captures this row's image view for the unlock animation.
            int position = unlockItemGameListView.getUnlockItemGameAdapter().getPosition(unlockItemGame);
            unlockItemGameListView.scrollToPosition(position);
            unlockItemGameListView.getUnlockItemGameAdapter().lockAllItem(position);
            showUnlockItemGameDialog(unlockItemGame);
        } else {
            unlockItemGameListView.setFirstUnlockedItem();
        }
    }

    private ObjectID getPreviousUnlockedItemId(short gameId) {
        // Stays 0 for an unknown gameId; only ids above 0 count as stored.
        short itemId = 0;
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        switch (gameId) {
            case ConstShort.CLASSICAL_GAME_ID:
                // Stored as an int and narrowed back to short.
                itemId = (short) sharedPreferences.getInt(PREVIOUS_UNLOCKED_ITEM_CLASSICAL, 0);
                break;
            case ConstShort.SURVIVAL_GAME_ID:
                itemId = (short) sharedPreferences.getInt(PREVIOUS_UNLOCKED_ITEM_SURVIVAL, 0);
                break;
            default:
        }
        if (itemId > 0) {
            return new ObjectID(itemId);
        } else {
            return null;
        }
    }

    private void showUnlockItemGameDialog(UnlockItemGame unlockItemGame) {
        // The dialog gets the item id and image; the id comes back through
        // unlockItemGameDialogClosed.
        UnlockItemGameDialog dialog = UnlockItemGameDialog.getInstance(unlockItemGame.getObjectId().toShort(), unlockItemGame.getImageResId());
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    private void savePreviousUnlockedItemId(short gameId, ObjectID itemId) {
        String key = null;
        switch (gameId) {
            case ConstShort.CLASSICAL_GAME_ID:
                key = PREVIOUS_UNLOCKED_ITEM_CLASSICAL;
                break;
            case ConstShort.SURVIVAL_GAME_ID:
                key = PREVIOUS_UNLOCKED_ITEM_SURVIVAL;
                break;
            default:
        }
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // apply writes to disk in the background, but reads through preferences in this process
        // see the new value at once.
        sharedPreferences.edit().putInt(key, itemId.toShort()).apply();
    }

    @Override
    public void unlockItemGameDialogClosed(short itemId) {
        // The id is saved before the animation starts, so the check run when it ends looks for the
        // item after this one.
        ObjectID objectID = new ObjectID(itemId);
        savePreviousUnlockedItemId(gameId, objectID);

        UnlockItemGame unlockItemGame = null;
        switch (gameId) {
            case ConstShort.CLASSICAL_GAME_ID:
                unlockItemGame = UnlockItemGameClassicalList.getInstance().getUnlockItem(objectID);
                break;
            case ConstShort.SURVIVAL_GAME_ID:
                unlockItemGame = UnlockItemGameSurvivalList.getInstance().getUnlockItem(objectID);
                break;
            default:
        }
        unlockItemGameListView.startUnlockItemAnimation(unlockItemGame);
        if (gameId == ConstShort.CLASSICAL_GAME_ID) {
            // Only the classical mode refreshes its texture resources after an unlock.
            ResourceTexturesClassical.getInstance().refreshResource();
        }
    }

    /**
     * Back presses are swallowed; leaving goes through the exit button.
     */
    @Override
    public void onBackPressed() {
    }
}
