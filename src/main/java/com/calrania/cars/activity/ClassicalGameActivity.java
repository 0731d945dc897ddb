/*
 * Runs one classical game level: it loads the level state and help counters from Database, lets
 * GameViewClassical drive the board, and reacts to its events through classicalGameListener. Those
 * events update the score, the hint/refresh counters and the timer. When all pairs are found, the
 * result is saved as game over and the finished dialog is shown 3 s later. The hint and refresh
 * buttons spend a counter, or at zero open ShowAdActivity, whose reward comes back in
 * onActivityResult. onPause stops the timer and saves an unfinished game, and onResume restarts
 * it. When the orientation must change first, onCreate returns early and the lifecycle methods
 * skip all game work.
 */
package com.calrania.cars.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrania.cars.R;
import com.calrania.cars.classicalgame.DataGameClassical;
import com.calrania.cars.classicalgame.GameViewClassical;
import com.calrania.cars.classicalgame.HelpGameClassical;
import com.calrania.cars.classicalgame.TableDataSave;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.database.Database;
import com.calrania.cars.dialog.FinishedGameDialog;
import com.calrania.cars.draw.DrawBonus;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.util.CloseDialogHelper;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.view.TimerGameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * As the finished dialog's listener, it receives continueGame and saveExitGame; the listener is
 * reattached in onAttachFragment.
 */
public class ClassicalGameActivity extends AppCompatActivity implements FinishedGameDialog.FinishedGameDialogListener {

    /**
     * Static, so it outlives recreated activities. Once it reaches 10, rewards that come back with
     * FAILED_GETS_REWARDED are no longer granted.
     */
    private static short counterShowAdFailed;
    /**
     * Static pool of directions drawn without replacement and shared by all instances. When it is
     * empty it is refilled with every value except NONE, so each direction comes up once per
     * cycle.
     */
    private static final List<DirectionClassical> randomDirection = new ArrayList<>();
    private final Handler handler = new Handler();
    private DataGameClassical dataGame;
    private HelpGameClassical gameHelp;
    private GameViewClassical gameView;
    private TimerGameView timerView;
    /**
     * True when onCreate returned before loading views and data; onResume and onPause then do
     * nothing but call super.
     */
    private boolean screenOrientationChanged;
    /**
     * Dirty flag set by button presses, found pairs and rewards. The no-argument saveGameData
     * writes only when this is set or the timer has moved, and clears it afterwards.
     */
    private boolean isCanSaveDataGame = false;
    /**
     * One-shot flag set after a refresh reward, so the next noMoreMoves refreshes the table itself
     * instead of showing a toast.
     */
    private boolean autoRefreshTable;
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Once the level is over its result is already saved and the dialog is pending, so
            // buttons are ignored.
            if (dataGame.isGameOver())
                return;

            isCanSaveDataGame = true;

            SoundManager.playClick();
            switch (view.getId()) {
                case R.id.pause:
                    // Finishing goes through onPause, which stops the timer and saves the game.
                    ClassicalGameActivity.this.finish();
                    break;
                case R.id.view_hint:
                    // With hints left, one is used; at zero a rewarded ad is requested, and the
                    // request code tells onActivityResult which counter to fill.
                    if (gameHelp.getQuantityHint() > 0)
                        viewHint();
                    else
                        startActivityShowAdActivity(ConstShort.GET_HINT_REWARDED);
                    break;
                case R.id.refresh_table:
                    if (gameHelp.getQuantityRefresh() > 0)
                        refreshTable();
                    else
                        startActivityShowAdActivity(ConstShort.GET_REWARDED_REFRESH_TABLE);
                    break;
            }
        }

        private void startActivityShowAdActivity(int requestCode) {
            startActivityForResult(new Intent(ClassicalGameActivity.this, ShowAdActivity.class), requestCode);
        }
    };
    private final GameViewClassical.ClassicalGameListener classicalGameListener = new GameViewClassical.ClassicalGameListener() {
        @Override
        public void noMoreMoves() {
            if (autoRefreshTable) {
                autoRefreshTable = false;
                refreshTable();
                return;
            }

            Toast.makeText(getBaseContext(), R.string.no_move_moves, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void tableObjectRefreshed() {
            // Restarts from the elapsed time the timer already holds; refreshTable stopped it
            // while the board was rebuilt.
            timerView.start(timerView.getTimeInMillis());
        }

        @Override
        public void bonusRefresh() {
            // A bonus picked up on the board adds exactly one to the counter, and the labels are
            // redrawn.
            gameHelp.setQuantityRefresh((short) (gameHelp.getQuantityRefresh() + 1));
            setHelpViewsText();
        }

        @Override
        public void bonusHint() {
            gameHelp.setQuantityHint((short) (gameHelp.getQuantityHint() + 1));
            setHelpViewsText();
        }

        @Override
        public void startedGame() {
            // Opening the session on the first start keeps prepareGameData from resetting the help
            // counters when the activity is created again.
            if (!dataGame.isActivatedLevelSession())
                dataGame.activatedLevelSession(); // разрешаем новый сеанс уровня

            timerView.start(dataGame.getTimeInMillis());
        }

        @Override
        public void clickedObject() {
            SoundManager.playClick();
        }

        @Override
        public void foundPairs(short score) {
            isCanSaveDataGame = true;
            // The pair score is added to the level score in short arithmetic.
            dataGame.setCurrGameScore((short) (dataGame.getCurrScore() + score));
            SoundManager.playFoundPairs();
        }

        @Override
        public void wrongPairs() {
            SoundManager.playWrongPairs();
        }

        @Override
        public void allPairsFound() {
            timerView.stop();
            DirectionClassical nextDirection = getNextDirection();
            // Milliseconds are truncated to whole seconds, for example 125400 ms gives 125 s,
            // which earns a bonus of 30.
            int timeInSeconds = timerView.getTimeInMillis() / 1000;
            short timeBonusScore = getTimeBonusScore(timeInSeconds);
            // 9 минут и больше - очки уровня и бонус обнуляются
            if (timeInSeconds >= 540) {
                dataGame.setCurrGameScore((short) 0);
                timeBonusScore = 0;
            }
            // Stores the next level, a fresh random direction and the game-over state. The dialog
            // is delayed 3000 ms; if the activity pauses first, the callback is removed and
            // startGame shows the dialog on resume.
            saveGameData(dataGame.getLevel() + 1, nextDirection, timerView.getTimeInMillis(), timeBonusScore);
            handler.postDelayed(showDialogFinishedRunnable, 3000);
        }

        // One-minute bands: up to 60 s gives 50, each further minute 10 less, and past 300 s 0.
        // For example 61 s gives 40.
        private short getTimeBonusScore(int timeInSec) {
            short res;

            if (timeInSec <= 60)
                res = 50;
            else if (timeInSec <= 120)
                res = 40;
            else if (timeInSec <= 180)
                res = 30;
            else if (timeInSec <= 240)
                res = 20;
            else if (timeInSec <= 300)
                res = 10;
            else
                res = 0;

            return res;
        }
    };
    private final Runnable showDialogFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            // Scores are read when the runnable fires, so they include what calculateAllScore
            // produced while saving.
            showDialogFinished(dataGame.getCurrScore(), dataGame.getBonusScore());
        }

        private void showDialogFinished(short currScore, short bonusScore) {
            try {
                FinishedGameDialog finishedGameDialog = FinishedGameDialog.getInstance(ConstShort.CLASSICAL_GAME_ID, true, currScore, bonusScore);
                finishedGameDialog.show(getSupportFragmentManager(), FinishedGameDialog.class.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // до проброса меню ждем пока не устаканиться ориентация экрана
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        // While the orientation is being switched no content is set up; screenOrientationChanged
        // makes the later lifecycle calls skip game work.
        if (screenOrientation.needChangeOrientation(savedInstanceState)) {
            screenOrientation.setOrientation(this);
            screenOrientationChanged = true;
            return;
        }

        setContentView(R.layout.activity_classical_game);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Database database = Database.getInstance();

        // Database returns a general type per game id, which is cast to the classical types here.
        dataGame = (DataGameClassical) database.getGameData(ConstShort.CLASSICAL_GAME_ID);
        gameHelp = (HelpGameClassical) database.getHelpGame(ConstShort.CLASSICAL_GAME_ID);

        gameView = findViewById(R.id.classical_game_view);
        timerView = findViewById(R.id.game_timer);

        // Must run after dataGame and gameHelp are loaded, because it decides whether the help
        // counters get level defaults.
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
        // super.onResume must still be called on this early path, as Android requires it.
        if (screenOrientationChanged){
            super.onResume();
            return;
        }

        MainActivity.hideSystemUI(getWindow());

        gameView.onResume();// вызываем метод даже если не сохраняли данные игры

        // startGame either resumes the board or, for a finished level, shows the result dialog
        // again.
        startGame();

        setHelpViewsText();

        super.onResume();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // A dialog restored after recreation gets the listener again, so its buttons still reach
        // continueGame and saveExitGame.
        if (fragment instanceof FinishedGameDialog)
            ((FinishedGameDialog) fragment).setFinishedGameDialogListener(this);
    }

    @Override
    protected void onPause() {
        // закрывает(если открыт) диалоговое окно диалог завершения игры
        CloseDialogHelper.closeDialogFragment(getSupportFragmentManager());

        if (screenOrientationChanged) {
            super.onPause();
            return;
        }

        // Cancels a pending finished dialog; the saved game-over state makes onResume show it
        // again.
        handler.removeCallbacks(showDialogFinishedRunnable);
        timerView.stop();

        gameView.onPause();// вызываем метод даже если не сохраняли данные игры

        // Saves after the timer stops, so the stored elapsed time is final.
        saveGameData();

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The orientation is stored so needChangeOrientation can compare against it when the
        // activity is created again.
        outState.putShort(ConstString.CURRENT_SCREEN_ORIENTATION, ScreenOrientation.getInstance().getOrientation());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods tasks
    ///////////////////////////////////////////////////////////////////////////

    private void prepareGameData() {
        if (!dataGame.isActivatedLevelSession()) { // значит пошли на след уровень или запускаем наче-но игру
            // Counters reset to the level's defaults only outside an active session; within one
            // they persist across restarts.
            gameHelp.initDefaultValue(dataGame.getLevel());
        }
    }

    private void setHelpViewsText() {
        setViewHelpText(gameHelp.getQuantityHint(), R.id.view_hint);
        setViewHelpText(gameHelp.getQuantityRefresh(), R.id.refresh_table);
    }

    private void setViewHelpText(short quantity, int idView) {
        TextView view = findViewById(idView);
        Resources resources = getResources();
        // A positive count is shown in red; at zero a green "+" shows that the next press asks for
        // an ad.
        if (quantity > 0) {
            view.setText(String.valueOf(quantity));
            view.setTextColor(resources.getColor(R.color.red));
        } else {
            view.setText("+");
            view.setTextColor(resources.getColor(R.color.green));
        }
    }

    private void viewHint() {
        short quantityHint = gameHelp.getQuantityHint();
        if (quantityHint > 0) {
            // If the view shows no hint, nothing is consumed and the label is left as it was.
            if (!gameView.viewHint())
                return;
            quantityHint--;
            gameHelp.setQuantityHint(quantityHint);
        }
        setViewHelpText(quantityHint, R.id.view_hint);
    }

    private void refreshTable() {
        short quantityRefresh = gameHelp.getQuantityRefresh();
        if (quantityRefresh > 0) {
            // The counter drops only when the view accepted the refresh; the timer stays stopped
            // until tableObjectRefreshed restarts it.
            if (!gameView.refreshTable())
                return;
            timerView.stop();
            quantityRefresh--;
            gameHelp.setQuantityRefresh(quantityRefresh);
        }
        setViewHelpText(quantityRefresh, R.id.refresh_table);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Failed and successful ad results both grant the reward; a null intent or other code only
        // refreshes the labels.
        if (data != null && (resultCode == ConstShort.SUCCESS_GETS_REWARDED || resultCode == ConstShort.FAILED_GETS_REWARDED)) {
            // после 10 неудачных показов рекламы бонус больше не выдаем
            if (resultCode == ConstShort.FAILED_GETS_REWARDED && ++counterShowAdFailed >= 10)
                return;
            isCanSaveDataGame = true;

            // The reward replaces the counter rather than adding to it; a missing extra gives 0.
            short countRewarded = data.getShortExtra(ConstString.AMOUNT_REWARDED, (short) 0);

            switch (requestCode) {
                case ConstShort.GET_HINT_REWARDED:// подсказка

                    gameHelp.setQuantityHint(countRewarded);

                    gameView.drawBonus(DrawBonus.TypeBonus.Hint, R.drawable.bonus_hint, 100);
                    break;
                case ConstShort.GET_REWARDED_REFRESH_TABLE:// обновить табилцу

                    gameHelp.setQuantityRefresh(countRewarded);

                    gameView.drawBonus(DrawBonus.TypeBonus.Refresh, R.drawable.bonus_refresh_table, 100);

                    autoRefreshTable = true;

                    break;
            }
        }

        // Labels are refreshed for every result, granted or not.
        setHelpViewsText();
    }

    @Override
    public void continueGame(short gameId) {
        Database database = Database.getInstance();
        // Closes the finished level's session before reloading dataGame, so prepareGameData and
        // startGame work from the stored state.
        database.closeLevelSessionGame(gameId);

        dataGame = (DataGameClassical) database.getGameData(gameId);
        prepareGameData();
        setHelpViewsText();
        startGame();
    }

    @Override
    public void saveExitGame(short gameId) {
        Database.getInstance().closeLevelSessionGame(ConstShort.CLASSICAL_GAME_ID);
        finish();
    }

    private void setViewClickListener() {
        // All three buttons share onClickListener, which dispatches on the view id.
        int[] refIdView = new int[]{R.id.view_hint, R.id.pause, R.id.refresh_table};
        int indexStop = refIdView.length;
        for (int i = 0; i < indexStop; i++)
            findViewById(refIdView[i]).setOnClickListener(onClickListener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // кнопка "назад" отключена
    }

    /**
     * Example: with N non-NONE values, N calls empty the pool and the next call refills it.
     */
    private DirectionClassical getNextDirection() {
        if (randomDirection.isEmpty())
            for (DirectionClassical direction : DirectionClassical.values())
                if (direction != DirectionClassical.NONE)
                    randomDirection.add(direction);

        Random rand = new Random();
        return randomDirection.remove(rand.nextInt(randomDirection.size()));
    }

    private void saveGameData(int newGameLevel, DirectionClassical directionGame,
                              int timeInMillis, short bonusScore) {
        // Marks the level over and computes the total score before writing; the help counters and
        // table are not saved here.
        dataGame.setLevel(newGameLevel);
        dataGame.setDirection(directionGame);
        dataGame.setGameOver(true);
        dataGame.setTimeInMillis(timeInMillis);
        dataGame.setBonusScore(bonusScore);
        dataGame.calculateAllScore();// расчитмваем очки

        Database.getInstance().saveClassicalGameData(dataGame);

        isCanSaveDataGame = false;
    }

    private void startGame() {
        timerView.setValue(dataGame.getTimeInMillis());

        // An unfinished game resumes from the saved table, and an empty list is passed on to
        // gameView.startGame as is.
        if (!dataGame.isGameOver()) {
            TableDataSave.TableDataList tableDataList = Database.getInstance().getTableDataSaved();
            // защитная логика от сбоев работы базы данных
            if (!tableDataList.isEmpty() && !tableDataList.isValid()) {
                // счистим все данные, хоть такого быть не должно
                saveGameData(0, DirectionClassical.NONE, 0, (short) 0);
                Database.getInstance().deleteClassicalTableData();
                saveExitGame(ConstShort.CLASSICAL_GAME_ID);

                Log.d("startGame", "!tableDataList.isValid");

                return;
            }

            // запускаем игру
            gameView.startGame(dataGame.getDirection(), tableDataList, classicalGameListener);
        } else {
            // A finished level is redrawn as done and its dialog shown at once, without the 3 s
            // delay.
            gameView.drawFinishedGameState(true);
            showDialogFinishedRunnable.run();// показываем диалоговое окно с результатом игры
        }
    }

    private void saveGameData() {
        // Saves only an unfinished game that changed since the last save, elapsed time included.
        // The table is stored together with the current orientation.
        if (!dataGame.isGameOver() && (isCanSaveDataGame || timerView.getTimeInMillis() != dataGame.getTimeInMillis())) {
            dataGame.setTimeInMillis(timerView.getTimeInMillis());

            Database database = Database.getInstance();
            database.saveClassicalGameData(dataGame);
            database.saveClassicalGameHelp(gameHelp);
            // The table is stored with the current orientation it was laid out for.
            database.saveTableData(gameView.getTableData(), ScreenOrientation.getInstance().getOrientation());

            isCanSaveDataGame = false;
        }
    }
}
