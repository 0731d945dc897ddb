/*
 * Hosts a survival level: the player finds car pairs before a countdown reaches zero and can spend
 * brake and extra-time helps. An exhausted help is refilled through ShowAdActivity. Level data and
 * help counts come from Database. prepareGameData sets up a fresh level and startGame hands it to
 * gameView, while the view, timer and button listeners update dataGame. Finding the last pair or
 * letting the timer expire stores the result and shows FinishedGameDialog, whose callbacks start
 * the next level or close the session and leave. onPause stops the timer and saves, and onResume
 * restarts from the saved state.
 */
package com.calrania.cars.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.database.Database;
import com.calrania.cars.dialog.FinishedGameDialog;
import com.calrania.cars.draw.DrawBonus;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.survivalgame.DataGameSurvival;
import com.calrania.cars.survivalgame.GameViewSurvival;
import com.calrania.cars.survivalgame.HelpGameSurvival;
import com.calrania.cars.survivalgame.UnlockItemGameSurvivalList;
import com.calrania.cars.util.CloseDialogHelper;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.view.TimerGameView;

public class SurvivalGameActivity extends AppCompatActivity implements FinishedGameDialog.FinishedGameDialogListener {

    /**
     * Set when onCreate stopped early. The fields below then stay unassigned, so onResume and
     * onPause skip all game work.
     */
    private boolean screenOrientationChanged;
    private DataGameSurvival dataGame;
    private GameViewSurvival gameView;
    private HelpGameSurvival gameHelp;

    private TimerGameView timerView;

    private Handler handler = new Handler();

    /**
     * Marks changes that must be written on the next pause even when the timer value matches the
     * stored time.
     */
    private boolean isCanSaveDataGame = false;

    /**
     * Static, so the count of failed ad results is shared by all instances and lasts as long as
     * the process. Nothing in this class resets it.
     */
    private static short counterShowAdFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        if(screenOrientation.needChangeOrientation(savedInstanceState)) {
            screenOrientation.setOrientation(this);

            screenOrientationChanged = true;
            return;
        }

        setContentView(R.layout.activity_survival_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Database database = Database.getInstance();
        dataGame = (DataGameSurvival) database.getGameData(ConstShort.SURVIVAL_GAME_ID);
        gameHelp = (HelpGameSurvival) database.getHelpGame(ConstShort.SURVIVAL_GAME_ID);
        gameView = findViewById(R.id.view_survival_game);
        timerView = findViewById(R.id.game_timer);
        // The listener is set here, before onResume starts the game, so that an expired timer is
        // reported.
        timerView.setListener(gameTimeListener);

        prepareGameData();
        setViewClickListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MainActivity.hideSystemUI(getWindow());
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        if(screenOrientationChanged) {
            super.onResume();
            return;
        }

        MainActivity.hideSystemUI(getWindow());
        gameView.onResume();
        // startGame loads the timer from dataGame.getTimeInMillis, which onPause last saved, so a
        // level resumes with the time it had when paused.
        startGame();
        setHelpViewsText();
        super.onResume();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // A FinishedGameDialog restored by the fragment manager after recreation gets this new
        // activity as its listener again.
        if(fragment instanceof FinishedGameDialog) {
            ((FinishedGameDialog) fragment).setFinishedGameDialogListener(this);
        }
    }

    @Override
    protected void onPause() {
        // Called before the orientation check, so it runs on every pause. A finished game's dialog
        // is shown again by startGame on resume.
        CloseDialogHelper.closeDialogFragment(getSupportFragmentManager());
        if(screenOrientationChanged) {
            super.onPause();
            return;
        }
        // Drops a pending victory dialog so it is not shown while paused. startGame shows it on
        // resume, because the game is then over.
        handler.removeCallbacks(showDialogFinishedRunnable);
        timerView.stop();
        gameView.onPause();
        // Saving after timerView.stop means the time read in saveGameData is the final value of
        // this run.
        saveGameData();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        outState.putShort(ConstString.CURRENT_SCREEN_ORIENTATION, screenOrientation.getOrientation());
    }

    private void showDialogFinished(final boolean isVictory, short scorePreLevel, short bonusScore) {
        try {
            // The try block keeps a failed show, such as one after the state is saved, from
            // crashing the game.
            FinishedGameDialog finishedGameDialog = FinishedGameDialog.getInstance(ConstShort.SURVIVAL_GAME_ID, isVictory, scorePreLevel, bonusScore);
            finishedGameDialog.show(getSupportFragmentManager(), FinishedGameDialog.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private short getCarPairs(int level) {
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        // Pairs grow by one per level from 14 in portrait or 15 otherwise. For example, level 3
        // gives 17 in portrait and 18 in landscape.
        return (short) (level + (screenOrientation.getOrientation() == ConstShort.SCREEN_ORIENTATION_PORTRAIT ? 14 : 15));
    }

    private void setViewHelpText(short quantity, @IdRes int whereViewId) {
        TextView whereView = findViewById(whereViewId);
        Resources resources = getResources();
        // A positive count shows the number in red. Zero or less shows a green plus, meaning the
        // next click opens an ad instead of using the help.
        if(quantity > 0) {
            whereView.setText(String.valueOf(quantity));
            whereView.setTextColor(resources.getColor(R.color.red));
        } else {
            whereView.setText("+");
            whereView.setTextColor(resources.getColor(R.color.green));
        }
    }

    private void setHelpViewsText() {
        setViewHelpText(gameHelp.getQuantityHelpTime(), R.id.add_time);
        setViewHelpText(gameHelp.getQuantityHelpBrake(), R.id.brake);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or a null intent, only refreshes the help labels.
        if(data != null && (resultCode == ConstShort.SUCCESS_GETS_REWARDED || resultCode == ConstShort.FAILED_GETS_REWARDED)) {
            // After too many failed ad attempts no more help is granted
            if(resultCode == ConstShort.FAILED_GETS_REWARDED) {
                counterShowAdFailed++;
                // From the tenth failure on, the method returns here, so no time or help is
                // granted and the labels are not refreshed. Before that, a failure still grants
                // the count of 1 sent back.
                if(counterShowAdFailed >= 10) {
                    return;
                }
            }
            // Adds 4 s to the stored time. onActivityResult runs before onResume, so startGame
            // sets the timer from this value. The help button set isCanSaveDataGame, so onPause
            // had already stored the timer's time; the flag is set again for the granted help.
            dataGame.setTimeInMillis(dataGame.getTimeInMillis() + 4000);
            isCanSaveDataGame = true;
            // ShowAdActivity sends 2 after a completed ad and 1 otherwise. The count replaces the
            // help quantity rather than adding to it.
            short countRewarded = data.getShortExtra(ConstString.AMOUNT_REWARDED, (short)0);
            switch (requestCode) {
                case ConstShort.GET_REWARDED_TIME:
                    gameHelp.setQuantityHelpTime(countRewarded);
                    gameView.drawBonus(DrawBonus.TypeBonus.AddTime, R.drawable.bonus_add_time, 100);
                    break;
                case ConstShort.GET_REWARDED_BREAK:
                    gameHelp.setQuantityHelpBrake(countRewarded);
                    gameView.drawBonus(DrawBonus.TypeBonus.Break, R.drawable.bonus_break, 100);
                    break;
            }
        }
        setHelpViewsText();
    }

    @Override
    public void continueGame(short gameId) {
        Database database = Database.getInstance();
        database.closeLevelSessionGame(ConstShort.SURVIVAL_GAME_ID);
        // The data is reloaded after the database closes the session. prepareGameData then builds
        // the next level if the reloaded data reports no active session.
        dataGame = (DataGameSurvival) database.getGameData(ConstShort.SURVIVAL_GAME_ID);
        prepareGameData();
        setHelpViewsText();
        startGame();
    }

    @Override
    public void saveExitGame(short gameId) {
        Database.getInstance().closeLevelSessionGame(gameId);
        finish();
    }

    private void setViewClickListener() {
        int[] viewClickId = new int[] {
                R.id.add_time,
                R.id.pause,
                R.id.brake
        };
        for (@IdRes int id : viewClickId) {
            findViewById(id).setOnClickListener(onClickListener);
        }
    }

    private void prepareGameData() {
        // Only a level not yet started is set up. Once startedGame activates the session, a
        // resumed level keeps its stored pairs, time and help counts.
        if(!dataGame.isActivatedLevelSession()) {
            float currMultiplierStep = dataGame.getMultiplierStep();
            // The step starts at 0.1 and grows by 0.025 per new level while below 0.5: 0.1, 0.125,
            // 0.15 and so on. A defeat resets it to 0.
            if(currMultiplierStep == 0) {
                dataGame.setMultiplierStep(0.1f);
            } else if(currMultiplierStep < 0.5f) {
                currMultiplierStep += 0.025f;
                dataGame.setMultiplierStep(currMultiplierStep);
            }
            dataGame.setCarsPairsAvailable(getCarPairs(dataGame.getLevel()));
            // The countdown is 15 s plus 1 s per level. For example, level 3 gives 18000 ms.
            dataGame.setTimeInMillis(15000 + dataGame.getLevel() * 1000);
            gameHelp.initDefaultValue(dataGame.getLevel());
        }
    }

    private void startGame() {
        timerView.setValue(dataGame.getTimeInMillis());
        // A brake cut short by a pause or a won level never reports brakeEnd.
        findViewById(R.id.brake).setEnabled(true);
        // A finished level is not restarted. The final board and the result dialog are shown again
        // instead.
        if(!dataGame.isGameOver()) {
            gameView.startGame(survivalGameListener, dataGame);
        } else {
            gameView.drawFinishedGameState(dataGame.isVictory(), dataGame.getLevel());
            showDialogFinishedRunnable.run();
        }
    }

    private void saveGameData() {
        // Saves only when a pair, a help click or the running timer has changed something since
        // the last save. The flag is cleared afterwards so unchanged pauses do not write.
        if(!dataGame.isGameOver() && (isCanSaveDataGame || timerView.getTimeInMillis() != dataGame.getTimeInMillis())) {
            // The condition excludes a finished game, whose final state saveResultGame already
            // stored. The timer value becomes the stored time before both records are written.
            dataGame.setTimeInMillis(timerView.getTimeInMillis());
            Database database = Database.getInstance();
            database.saveSurvivalGameData(dataGame);
            database.saveSurvivalGameHelp(gameHelp);
            isCanSaveDataGame = false;
        }
    }

    private void saveResultGame() {
        dataGame.setTimeInMillis(timerView.getTimeInMillis());
        // The bonus is the whole remaining seconds; for example, 7400 ms left gives 7. It is 0
        // after a defeat or when extra time was used.
        int bonusScore = 0;
        if(dataGame.isVictory()) {
            // Remaining seconds count as bonus only if no extra time was used
            if(!gameHelp.isUsedHelpTime()) {
                bonusScore = timerView.getTimeInMillis() / 1000;
            }
            // A win advances the level, so the next prepareGameData builds a larger board.
            dataGame.setLevel(dataGame.getLevel() + 1);
            dataGame.setBonusScore((short)bonusScore);
        } else {
            // A defeat restarts from level 0 and clears the step, which prepareGameData then sets
            // to 0.1.
            dataGame.setLevel(0);
            dataGame.setMultiplierStep(0);
        }
        dataGame.setBonusScore((short)bonusScore);
        dataGame.calculateAllScore();
        // Marking the game over stops saveGameData and the help buttons from changing the result
        // further.
        dataGame.setGameOver(true);
        Database.getInstance().saveSurvivalGameData(dataGame);
    }

    @Override
    public void onBackPressed() {
        // Back button is disabled during the game
    }

    private final Runnable showDialogFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            showDialogFinished(dataGame.isVictory(), dataGame.getCurrScore(), dataGame.getBonusScore());
        }
    };

    private final TimerGameView.GameTimeListener gameTimeListener = new TimerGameView.GameTimeListener() {
        @Override
        public void timeUpdated(int timeInMillis) {
            try {
                // Defeat needs both an expired timer and cars still left, so reaching zero with no
                // cars remaining does not count as a loss.
                if (timeInMillis == 0 && dataGame.getRemainderCars() > 0) {
                    dataGame.setVictory(false);
                    saveResultGame();
                    // Unlike a victory, the defeat dialog is shown at once, with a bonus of 0.
                    showDialogFinished(false, dataGame.getCurrScore(), (short) 0);
                    SoundManager.playGameOverDefeat();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final GameViewSurvival.SurvivalGameListener survivalGameListener =
            new GameViewSurvival.SurvivalGameListener() {
                @Override
                public void allPairsFound() {

                }

                @Override
                public void foundPairs(short countPairs) {
                    // The score grows by countPairs. While cars remain, each call also adds 1000
                    // ms to the clock.
                    isCanSaveDataGame = true;
                    dataGame.setCurrGameScore((short) (dataGame.getCurrScore() + countPairs));
                    if (dataGame.getRemainderCars() > 0) {
                        timerView.addMilliseconds(1000);
                    } else {
                        // The last pair stops the clock and stores the win. The dialog is posted
                        // 3000 ms later through handler, and onPause can cancel it.
                        timerView.stop();
                        dataGame.setVictory(true);
                        saveResultGame();
                        handler.postDelayed(showDialogFinishedRunnable, 3000);
                    }
                    SoundManager.playFoundPairs();
                }

                @Override
                public void wrongPairs() {

                }

                @Override
                public void clickedObject() {
                    SoundManager.playClick();
                }

                @Override
                public void startedGame() {
                    // The session is activated only on the first start, which stops
                    // prepareGameData from rebuilding this level later.
                    if (!dataGame.isActivatedLevelSession()) {
                        dataGame.activatedLevelSession();
                    }
                    timerView.start(dataGame.getTimeInMillis());
                }

                @Override
                public void brakeEnd() {
                    findViewById(R.id.brake).setEnabled(true);
                }
            };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored once the level is over, so helps and ads cannot change a stored
            // result.
            if(dataGame.isGameOver()) {
                return;
            }
            // Set before the branches so that even the pause button's exit makes onPause write the
            // current state.
            isCanSaveDataGame = true;
            SoundManager.playClick();
            if (v.getId() == R.id.add_time) {
                if(gameHelp.getQuantityHelpTime() > 0) {
                    addTime();
                } else {
                    startActivityShowAdActivity(ConstShort.GET_REWARDED_TIME);
                }
            }
            if (v.getId() == R.id.pause) {
                // Pause leaves the activity. Because back is disabled, this is the in-game exit,
                // and onPause saves progress.
                finish();
            }
            if (v.getId() == R.id.brake) {
                if(gameHelp.getQuantityHelpBrake() > 0) {
                    brakeCars();
                } else {
                    startActivityShowAdActivity(ConstShort.GET_REWARDED_BREAK);
                }
            }
        }

        private void startActivityShowAdActivity(int requestCode) {
            // The request code tells onActivityResult which help the reward refills.
            startActivityForResult(new Intent(SurvivalGameActivity.this, ShowAdActivity.class), requestCode);
        }

        private void brakeCars() {
            short helpBrake = gameHelp.getQuantityHelpBrake();
            if(helpBrake > 0) {
                gameHelp.setQuantityHelpBrake(--helpBrake);
                UnlockItemGameSurvivalList.UnlockItemGameBreak unlockItemGameBreak = UnlockItemGameSurvivalList.getInstance()
                        .getLastUnlockItemGameBreak(dataGame.getAllScore());

                // The brake strength comes from the last unlock item reached by the total score.
                // With no item, the view's default brake is used.
                if(unlockItemGameBreak != null) {
                    gameView.activateBrakeCars(
                            unlockItemGameBreak.getTimeInMillsSlowDown(),
                            unlockItemGameBreak.getTimeAcceleration());
                } else {
                    gameView.activateBrakeCars();
                }
                // The button stays disabled until brakeEnd or the next startGame enables it.
                findViewById(R.id.brake).setEnabled(false);
            }
            // Shows the decremented count. At 0 the label becomes the green plus.
            setViewHelpText(helpBrake, R.id.brake);
        }

        private void addTime() {
            short helpTime = gameHelp.getQuantityHelpTime();
            if(helpTime > 0) {
                gameHelp.setQuantityHelpTime(--helpTime);
                UnlockItemGameSurvivalList.UnlockItemGameHelpTime lastItem = UnlockItemGameSurvivalList.getInstance()
                        .getLastUnlockItemGameHelpTime(dataGame.getAllScore());
                // Extra time is 5000 ms plus the unlock item's amount. For example, an item adding
                // 2000 ms gives 7000 ms.
                int countMilliseconds = lastItem != null ? lastItem.getAddTimeInMills() : 0;
                countMilliseconds += 5000;
                timerView.addMilliseconds(countMilliseconds);
                // Using extra time forfeits the bonus seconds in saveResultGame.
                gameHelp.setUsedHelpTime(true);
            }
            setViewHelpText(helpTime, R.id.add_time);
        }
    };

}
