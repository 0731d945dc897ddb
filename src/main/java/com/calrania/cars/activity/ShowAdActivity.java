/*
 * Runs one rewarded-ad attempt for a caller that started it for a result. onCreate either loads
 * the ad at once or shows ConfirmShowAdDialog, whose buttons either start the load or finish. A
 * loaded ad is shown immediately, and the reward callback upgrades the result fields. Dismissal, a
 * failed show, a failed load or back all end in finish. Because both finish and onBackPressed call
 * setResult, the result intent is built from resultCode and amountRewarded as they stand at that
 * moment.
 */
package com.calrania.cars.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.ConstString;
import com.calrania.cars.dialog.ConfirmShowAdDialog;
import com.calrania.cars.dialog.DialogListener;
import com.calrania.cars.util.ScreenOrientation;

/**
 * Shows a rewarded ad, first asking for confirmation if needed. It always returns
 * "COUNT_REWARDED". The defaults are FAILED_GETS_REWARDED with count 1. A completed reward
 * changes these to SUCCESS_GETS_REWARDED and 2.
 */
public class ShowAdActivity extends AppCompatActivity implements DialogListener {

    /**
     * These are the Bundle keys that keep the outcome across recreation. They are separate from
     * the extra key the caller reads.
     */
    private static final String AMOUNT_REWARDED = "AMOUNT_REWARDED";
    private static final String RESULT_CODE = "RESULT_CODE";

    private RewardedAd rewardedAd;

    /**
     * Any exit before the reward callback (load failure, a declined dialog, back, or a dismissed
     * ad) reports FAILED_GETS_REWARDED with count 1.
     */
    private short resultCode = ConstShort.FAILED_GETS_REWARDED;

    private final String TAG = "TAG_ShowAdActivity";
    private short amountRewarded = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        // Returns before any layout or ad load, so no dialog or request is started on this pass.
        if (screenOrientation.needChangeOrientation(savedInstanceState)) {
            screenOrientation.setOrientation(this);
            return;
        }

        setContentView(R.layout.activity_show_ad);
        if(!isNeedConfirmShowAdDialog()) {
            initAds();
        } else if (getSupportFragmentManager().findFragmentByTag(ConfirmShowAdDialog.class.getName()) == null) {
            // After a rotation the fragment manager has already restored the dialog.
            ConfirmShowAdDialog.getInstance().show(getSupportFragmentManager(), ConfirmShowAdDialog.class.getName());
        }
    }

    /**
     * Reads this activity's own preferences. With no stored value, the confirmation dialog is
     * shown.
     */
    private boolean isNeedConfirmShowAdDialog() {
        return getPreferences(MODE_PRIVATE).getBoolean(ConstString.NEED_CONFIRM_SHOW_AD_DIALOG, true);
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        setResult();
        super.finish();
    }

    /**
     * The extra is written even on failure, so each exit through finish or back gives the caller a
     * non-null intent carrying the count.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra(ConstString.AMOUNT_REWARDED, amountRewarded);
        setResult(resultCode, intent);
    }

    private void initAds() {
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous. The callbacks run later and either show the ad or report
        // failure and finish.
        RewardedAd.load(this, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                // The callback is attached before show so that dismissing the ad, or failing to
                // show it, finishes the activity.
                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                Log.d(TAG, "Ad was loaded.");
                showAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                Log.d(TAG, adError.toString());
                rewardedAd = null;
                failed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        outState.putShort(ConstString.CURRENT_SCREEN_ORIENTATION, screenOrientation.getOrientation());
        // Keeping the outcome lets a reward granted before a recreation survive it.
        // onRestoreInstanceState reads these values back, and a missing key reads as 0.
        outState.putShort(RESULT_CODE, resultCode);
        outState.putShort(AMOUNT_REWARDED, amountRewarded);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        resultCode = savedInstanceState.getShort(RESULT_CODE);
        amountRewarded = savedInstanceState.getShort(AMOUNT_REWARDED);
    }

    /**
     * This is a final instance field, so it is created with the activity and is ready by the time
     * any load callback attaches it.
     */
    private final FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    rewardedAd = null;
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    rewardedAd = null;
                    finish();
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdClicked() {
                    Log.d(TAG, "Ad was clicked.");
                    // The ad stays on; its dismissal finishes the activity with the reward, if any.
                }
            };

    private void showAd() {
        if (rewardedAd != null) {
            // Watching the ad to the end doubles the reward
            rewardedAd.show(ShowAdActivity.this, rewardItem -> {
                amountRewarded = 2;
                resultCode = ConstShort.SUCCESS_GETS_REWARDED;
            });
        } else {
            // Reached when showAd is called with no loaded ad. It ends the same way as a load
            // failure.
            failed();
        }
    }

    private void failed() {
        // The application context is used so the toast is not tied to the activity that finish is
        // about to end.
        Toast.makeText(getApplicationContext(), R.string.rewarded_video_ad_failed_Load, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void clickedPositiveButton() {
        initAds();
    }

    @Override
    public void clickedNegativeButton() {
        finish();
    }
}
