/*
 * Runs the main menu. It applies the saved screen orientation, inflates the menu, runs a one-time
 * data preparation, and routes button clicks to the game modes, the leaderboard, the store page,
 * the orientation toggle or exit. When onCreate has to switch orientation, it stops before any
 * layout is set. screenOrientationChanged then makes onResume and onPause skip mainView, which was
 * never assigned. Otherwise resume and pause are forwarded to mainView.
 */
package com.calrania.cars.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.database.Database;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.view.MainView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private boolean screenOrientationChanged;
    private MainView mainView;

    /**
     * Static so that the game activities can reuse it. The non-sticky immersive flag lets a swipe
     * bring the bars back, so callers apply it again on resume and on touch.
     */
    public static void hideSystemUI(Window window) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        screenOrientation.init(getPreferences(MODE_PRIVATE));
        // ScreenOrientation is initialised from this activity's preferences before it is asked
        // whether the stored orientation differs. If it does, the orientation is set and the rest
        // of setup is skipped.
        if (screenOrientation.needChangeOrientation(savedInstanceState)) {
            screenOrientation.setOrientation(this);
            screenOrientationChanged = true;
            return;
        }

        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.rate)).setText(getString(R.string.app_name)+" ");

        mainView = findViewById(R.id.main_view);

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // The flag defaults to true, so the v2.0 data preparation runs on the first start. The
        // flag is then stored as false so the preparation does not run again.
        if (settings.getBoolean(ConstString.IS_FIRST_START_VERSION_2_0, true)) {
            Database.getInstance().prepareDataGame_v2_0();
            settings.edit().putBoolean(ConstString.IS_FIRST_START_VERSION_2_0, false).apply();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSystemUI (getWindow());
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        SoundManager.playClick();
        switch (view.getId()) {
            case R.id.classical_game:
                startGameActivity(ConstShort.CLASSICAL_GAME_ID);
                break;
            case R.id.survival_game:
                startGameActivity(ConstShort.SURVIVAL_GAME_ID);
                break;
            case R.id.change_scree_orientation:
                // Toggle between the two supported orientations
                ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
                // Any orientation value other than these two leaves the setting as it is.
                if(screenOrientation.getOrientation() == ConstShort.SCREEN_ORIENTATION_LANDSCAPE) {
                    screenOrientation.setOrientation(this, ConstShort.SCREEN_ORIENTATION_PORTRAIT);
                } else if(screenOrientation.getOrientation() == ConstShort.SCREEN_ORIENTATION_PORTRAIT) {
                    screenOrientation.setOrientation(MainActivity.this, ConstShort.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.leader_border:
                startActivity(new Intent(this, LeaderorderActivity.class));
                break;
            case R.id.rate:
                try {
                    // The store URI opens only if an app handles it. Otherwise startActivity
                    // throws, the error is only logged, and the menu stays open.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calrania.cars"));
                    startActivity(rateIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.exit:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mainView is null when onCreate stopped early for an orientation change, so nothing else
        // may run here.
        if (screenOrientationChanged) {
            return;
        }

        hideSystemUI(getWindow());
        mainView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screenOrientationChanged) {
            return;
        }
        mainView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        // The current orientation is saved so that the recreated activity's savedInstanceState,
        // which onCreate passes to needChangeOrientation, carries it.
        outState.putShort(ConstString.CURRENT_SCREEN_ORIENTATION, screenOrientation.getOrientation());
    }

    private void startGameActivity(short idGame) {
        // Both game modes open UnlockItemGameActivity first, with the chosen mode passed as
        // GAME_ID.
        Intent gameActivity = new Intent(MainActivity.this, UnlockItemGameActivity.class);
        gameActivity.putExtra(ConstString.GAME_ID, idGame);
        startActivity(gameActivity);
    }

}
