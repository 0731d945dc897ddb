/*
 * Syncs the local best scores with Google Play Games leaderboards and opens the one chosen by a
 * radio button. Each resume tries a silent sign-in; once connected, onConnected compares each
 * game's database score with the last submitted one, kept in activity preferences, and submits
 * those that differ. The leaderboard button starts an interactive sign-in and sets
 * showLeaderboard, so the connected path then opens the leaderboard UI. When the orientation must
 * change first, onCreate returns early and onResume skips sign-in.
 */
package com.calrania.cars.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.database.Database;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.util.CloseDialogHelper;
import com.calrania.cars.util.ScreenOrientation;

public class LeaderorderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preference keys under which the last submitted score of each game is kept.
     */
    private static final String CLASSICAL_SCORE_CHANGED = "CLASSICAL_SCORE_CHANGED";
    private static final String SURVIVAL_SCORE_CHANGED = "SURVIVAL_SCORE_CHANGED";
    // Request codes for the UIs that we show with startActivityForResult:
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD_UI = 9004;
    private boolean screenOrientationChanged;
    /**
     * Set by the leaderboard button; cleared in showLeaderBoard or when sign-in fails.
     */
    private boolean showLeaderboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // до проброса меню ждем пока не устаканиться ориентация экрана
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        if (screenOrientation.needChangeOrientation(savedInstanceState)) {
            screenOrientation.setOrientation(this);
            screenOrientationChanged = true;
            return;
        }

        setContentView(R.layout.activity_leaderborder);
    }

    /**
     * Для скрытия системного меню/баров
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MainActivity.hideSystemUI(getWindow());
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (screenOrientationChanged)
            return;

        MainActivity.hideSystemUI(getWindow());

        // Signing in on every resume means scores are synced whenever this screen is shown.
        signInSilently();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // закрывает(если открыт) диалог
        CloseDialogHelper.closeDialogFragment(getSupportFragmentManager());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putShort(ConstString.CURRENT_SCREEN_ORIENTATION, ScreenOrientation.getInstance().getOrientation());
    }

    /**
     * try to sign in without displaying dialogs to the user.
     * <p>
     * If the user has already signed in previously, it will not show dialog.
     */
    private void signInSilently() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
            // Already signed in.
            // The signed in account is stored in the 'account' variable.
            onConnected();
        } else {
            // Haven't been signed-in before. Try the silent sign-in first.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);
            signInClient
                    .silentSignIn()
                    .addOnCompleteListener(
                            this,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                    // A failed silent sign-in is ignored; the user can still sign
                                    // in with the leaderboard button.
                                    if (task.isSuccessful()) {
                                        // The signed in account is stored in the task's result.
                                        onConnected();
                                    }
                                }
                            });
        }
    }

    private void onConnected() {
        LastScore lastScore = new LastScore();
        int classicalScore = Database.getInstance().getScore(ConstShort.CLASSICAL_GAME_ID);
        int survivalScore = Database.getInstance().getScore(ConstShort.SURVIVAL_GAME_ID);

        // Only inequality is checked. Stored 120 and database 150 submits 150, and a lower value
        // would be submitted too; database 0 with nothing stored matches the default 0, so nothing
        // is sent.
        if (lastScore.isNeedUpdateScore(ConstShort.CLASSICAL_GAME_ID, classicalScore))
            lastScore.updateScore(ConstShort.CLASSICAL_GAME_ID, classicalScore);

        if (lastScore.isNeedUpdateScore(ConstShort.SURVIVAL_GAME_ID, survivalScore))
            lastScore.updateScore(ConstShort.SURVIVAL_GAME_ID, survivalScore);

        if (showLeaderboard)
            showLeaderBoard();
    }

    @Override
    public void onClick(View view) {
        SoundManager.playClick();

        if (view.getId() == R.id.exit) {
            finish();
        }

        if (view.getId() == R.id.open_leader_border) {
            // The flag is set right after launching sign-in; the result arrives later in
            // onActivityResult, by which time it is already true.
            startSignInIntent();
            showLeaderboard = true;
        }
    }

    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    private void showLeaderBoard() {
        showLeaderboard = false;

        // Neither radio checked leaves the key null, and the method returns without opening
        // anything.
        String keyLeaderboard = null;
        RadioButton leaderboardClassicalRadio = findViewById(R.id.leaderboard_classical_radio);
        RadioButton leaderboardSurvivalRadio = findViewById(R.id.leaderboard_survival_radio);
        if (leaderboardClassicalRadio.isChecked())
            keyLeaderboard = getString(R.string.classical_leaderboard_id);
        else if (leaderboardSurvivalRadio.isChecked())
            keyLeaderboard = getString(R.string.survival_leaderboard_id);

        if (keyLeaderboard == null) return;

        // The leaderboard UI opens only when fetching its intent succeeds; a failure is not
        // handled.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getLeaderboardIntent(keyLeaderboard)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // On success onConnected submits changed scores and, with the flag set, opens the
            // leaderboard.
            if (result.isSuccess()) onConnected();
            else {
                // A failed sign-in drops the request, so the next resume does not open the board.
                showLeaderboard = false;
                String message = result.getStatus().getStatusMessage();
                // Falls back to a generic text when the status carries no message.
                if (message == null || message.isEmpty()) message = getString(R.string.sign_in_other_error);
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // кнопка "назад" отключена
    }

    ///////////////////////////////////////////////////////////////////////////
    // saving last score
    ///////////////////////////////////////////////////////////////////////////

    private class LastScore {
        private int getLastScore(short inWhichGame) {
            SharedPreferences preferences = getPreferences(LeaderorderActivity.MODE_PRIVATE);
            String key = getKeyScore(inWhichGame);
            // Defaults to 0 when nothing has been stored for this game.
            return preferences.getInt(key, 0);
        }

        private void updateScore(short inWhichGame, int score) {
            SharedPreferences preferences = getPreferences(LeaderorderActivity.MODE_PRIVATE);
            String key = getKeyScore(inWhichGame);
            // The value is stored first, then submitScore is called without waiting for any
            // result.
            preferences.edit().putInt(key, score).apply();

            String keyLeaderboard = null;
            // The leaderboard id is chosen by the same game-id mapping that getKeyScore uses.
            if (inWhichGame == ConstShort.CLASSICAL_GAME_ID)
                keyLeaderboard = getString(R.string.classical_leaderboard_id);
            else if (inWhichGame == ConstShort.SURVIVAL_GAME_ID)
                keyLeaderboard = getString(R.string.survival_leaderboard_id);
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(LeaderorderActivity.this);
            Games.getLeaderboardsClient(LeaderorderActivity.this, googleSignInAccount).submitScore(keyLeaderboard, score);
        }

        private boolean isNeedUpdateScore(short inWhichGame, int score) {
            int lastScore = getLastScore(inWhichGame);
            return lastScore != score;
        }

        private String getKeyScore(short inWhichGame) {
            String res = null;

            // Any other game id yields null.
            if (inWhichGame == ConstShort.CLASSICAL_GAME_ID)
                res = CLASSICAL_SCORE_CHANGED;
            else if (inWhichGame == ConstShort.SURVIVAL_GAME_ID)
                res = SURVIVAL_SCORE_CHANGED;

            return res;
        }
    }
}
