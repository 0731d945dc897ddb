/*
 * Drives the leaderboard screen under Robolectric, reached either from the menu or built directly,
 * with Google sign-in answered through activity results. Before a visit, scores are written
 * through the Database singleton for game ids 12 (classical) and 13 (survival). The test treats
 * the EXTRA_SCORES array of a leaderboard intent as the scores submitted so far to that board.
 * Every sign-in follows the order pause, result, resume, idle. Each test also expects the board to
 * open only after a tap on its button.
 */
package com.calrania.cars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrania.cars.activity.LeaderorderActivity;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.classicalgame.DataGameClassical;
import com.calrania.cars.database.Database;
import com.calrania.cars.survivalgame.DataGameSurvival;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    @After
    public void tearDown() throws Exception {
        // Clears the app's static singletons so that the next test's Application builds them
        // again.
        AppState.reset();
    }

    /** From the menu: silent sign-in fails quietly, the button signs in, submits and opens the board. */
    @Test
    public void signInSubmitsAndOpensLeaderboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is built first so that its start seeds the game rows that setScores reads and
        // overwrites.
        setScores(120, 35);
        main.findViewById(R.id.leader_border).performClick();
        // The board is built from the very intent the menu started, so it receives exactly what
        // the menu sends.
        ActivityController<LeaderorderActivity> board = Robolectric.buildActivity(LeaderorderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Idling runs the silent sign-in. It finds no account, so nothing is started and no
        // account is recorded.
        idle();
        assertNull(shadowOf(board.get()).getNextStartedActivity());
        assertNull(GoogleSignIn.getLastSignedInAccount(board.get()));

        // No radio button is tapped, so the opened board is the classical one by default. Its
        // scores hold 120, and the survival board holds the 35 submitted alongside it.
        signIn(board, "player");
        Intent leaderboard = shadowOf(board.get()).getNextStartedActivity();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, leaderboard.getAction());
        assertEquals("classical_leaderboard", leaderboard.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertArrayEquals(new long[]{120}, leaderboard.getLongArrayExtra(LeaderboardsClient.EXTRA_SCORES));
        assertArrayEquals(new long[]{35}, scores(board.get(), "survival_leaderboard"));
        // Only one activity was started after sign-in; a second one here would mean the board
        // opened twice.
        assertNull(shadowOf(board.get()).getNextStartedActivity());
        board.get().findViewById(R.id.exit).performClick();
        assertTrue(board.get().isFinishing());

        // A fresh board, with the account already known, signs in silently on idle. The test
        // expects it to send only the changed classical score, giving 120 then 150, and to leave
        // survival at 35. It also expects the board to stay closed, since the button was not
        // tapped.
        setScores(150, 35);
        board = Robolectric.buildActivity(LeaderorderActivity.class).setup();
        idle();
        assertNull(shadowOf(board.get()).getNextStartedActivity());
        assertArrayEquals(new long[]{120, 150}, scores(board.get(), "classical_leaderboard"));
        assertArrayEquals(new long[]{35}, scores(board.get(), "survival_leaderboard"));
    }

    /** Only a score that differs from the one last sent goes out; 0 with nothing sent stays home. */
    @Test
    public void submitsOnlyChangedScores() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LeaderorderActivity> board = Robolectric.buildActivity(LeaderorderActivity.class).setup();
        board.get().findViewById(R.id.leaderboard_survival_radio).performClick();
        signIn(board, "player");
        Intent leaderboard = shadowOf(board.get()).getNextStartedActivity();
        assertEquals("survival_leaderboard", leaderboard.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // Survival is still 0 and nothing has been sent yet, so nothing goes out and the survival
        // board is empty.
        assertArrayEquals(new long[0], leaderboard.getLongArrayExtra(LeaderboardsClient.EXTRA_SCORES));

        // Each pair is a classical and a survival score for one pause-resume visit. For classical,
        // 0 is not sent twice, 90 is sent once and its repeats are skipped, giving {90}. For
        // survival, 40 is sent and its repeat skipped, 25 differs and is sent, the first 0 differs
        // from 25 and is sent, and the last 0 matches and is skipped, giving {40, 25, 0}.
        int[][] visits = {{0, 40}, {0, 40}, {90, 40}, {90, 25}, {90, 0}, {90, 0}};
        for (int[] visit : visits) {
            setScores(visit[0], visit[1]);
            // A pause-resume cycle triggers each round of submission, and idle lets the
            // asynchronous work finish before the next visit.
            board.pause();
            board.resume();
            idle();
        }
        assertArrayEquals(new long[]{90}, scores(board.get(), "classical_leaderboard"));
        assertArrayEquals(new long[]{40, 25, 0}, scores(board.get(), "survival_leaderboard"));
        // None of the resumes opens a leaderboard.
        assertNull(shadowOf(board.get()).getNextStartedActivity());
    }

    /** A result without an account shows the fallback text, submits nothing and opens nothing. */
    @Test
    public void failedSignInShowsDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        setScores(120, 35);
        ActivityController<LeaderorderActivity> board = Robolectric.buildActivity(LeaderorderActivity.class).setup();
        // Two kinds of failure are tried: an OK result whose intent has no account extra, and a
        // cancelled result with no data.
        Intent[] answers = {new Intent(), null};
        for (Intent answer : answers) {
            board.get().findViewById(R.id.open_leader_border).performClick();
            Intent signIn = shadowOf(board.get()).getNextStartedActivity();
            board.pause();
            shadowOf(board.get()).receiveResult(signIn, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
            board.resume();
            idle();
            // dialogMessage dismisses the dialog after reading it. The next round's isShowing
            // check therefore passes only if a new dialog was shown.
            assertEquals("Sign-in failed. Please try again later.", dialogMessage());
            assertNull(GoogleSignIn.getLastSignedInAccount(board.get()));
            assertNull(shadowOf(board.get()).getNextStartedActivity());
        }

        // signed in once, a later failed sign-in opens no leaderboard on the resume after it
        signIn(board, "player");
        // Discards the leaderboard opened by the successful sign-in, so the assertNull below sees
        // only what the failed attempt starts.
        shadowOf(board.get()).getNextStartedActivity();
        board.get().findViewById(R.id.open_leader_border).performClick();
        Intent signIn = shadowOf(board.get()).getNextStartedActivity();
        board.pause();
        // An account is already signed in, yet this result without an account must still count as
        // failed and open no board.
        shadowOf(board.get()).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        board.resume();
        idle();
        assertEquals("Sign-in failed. Please try again later.", dialogMessage());
        assertNull(shadowOf(board.get()).getNextStartedActivity());
    }

    /** Taps the leaderboard button and answers the account chooser with an account, as Android orders it. */
    private static void signIn(ActivityController<LeaderorderActivity> board, String account) {
        board.get().findViewById(R.id.open_leader_border).performClick();
        Intent signIn = shadowOf(board.get()).getNextStartedActivity();
        // Checks that the tap starts Google sign-in before answering it with the named account.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        board.pause();
        shadowOf(board.get()).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME, account));
        board.resume();
        idle();
    }

    /**
     * Overwrites the total score of the classical (12) and survival (13) game data and saves each
     * through its own save method. The casts rely on those ids mapping to those data types.
     */
    private static void setScores(int classical, int survival) {
        Database database = Database.getInstance();
        DataGameClassical classicalData = (DataGameClassical) database.getGameData((short) 12);
        classicalData.setAllScore(classical);
        database.saveClassicalGameData(classicalData);
        DataGameSurvival survivalData = (DataGameSurvival) database.getGameData((short) 13);
        survivalData.setAllScore(survival);
        database.saveSurvivalGameData(survivalData);
    }

    /**
     * Builds the board intent for the current account and reads its scores extra. getResult is
     * called at once, so the returned task must already be complete.
     */
    private static long[] scores(Activity activity, String leaderboardId) {
        return Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                .getLeaderboardIntent(leaderboardId).getResult().getLongArrayExtra(LeaderboardsClient.EXTRA_SCORES);
    }

    /**
     * Reads the latest dialog's message view and dismisses the dialog. It fails if that dialog is
     * not showing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /**
     * Runs every task queued on the main looper, where the posted sign-in and submission callbacks
     * run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
