/*
 * A RecyclerView tied to UnlockItemGameAdapter that plays a growing-image unlock animation on the
 * adapter's lock image view and then marks the item unlocked. startUnlockItemAnimation builds an
 * inner animation object that holds the item, its adapter position and a pre-scaled bitmap. While
 * the animation runs, layout is frozen; when it ends, or when onPause cancels it, the item is
 * unlocked through the adapter. The running animation is kept in a field so onPause can cancel it,
 * and onResume unfreezes layout and refreshes the adapter. The listener is told only when the
 * animation ends on its own.
 */
package com.calrania.cars.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrania.cars.adapter.UnlockItemGameAdapter;
import com.calrania.cars.model.UnlockItemGame;

public class UnlockItemGameListView extends RecyclerView {

    private UnlockItemGameAnimation unlockItemGameAnimation;
    private UnlockItemGameAnimationListener listener;

    public interface UnlockItemGameAnimationListener{
        void unlockItemGameAnimationEnd();
    }

    public UnlockItemGameListView(Context context) {
        super(context);
    }

    public UnlockItemGameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnlockItemGameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call only after an UnlockItemGameAdapter is set and its lock image view is laid out, since
     * the constructor reads the adapter position and the view's current width and height.
     */
    public void startUnlockItemAnimation(UnlockItemGame lastUnlockedItemGame){
        unlockItemGameAnimation = new UnlockItemGameAnimation(lastUnlockedItemGame);
        unlockItemGameAnimation.startAnimation();
    }

    public void onResume(){
        // Layout can still be frozen here if onPause cancelled the animation, because cancel
        // removes the listener that would unfreeze it.
        if(isLayoutFrozen())setLayoutFrozen(false);
        final Adapter adapter = getAdapter();
        // Rebinds every row after a pause, so an unlock made by cancel is shown.
        if(adapter != null)adapter.notifyDataSetChanged();
    }

    public void onPause(){
        if(unlockItemGameAnimation == null)return;
        // Cancelling still unlocks the item, so pausing mid-animation never leaves it locked.
        unlockItemGameAnimation.cancel();
        unlockItemGameAnimation = null;
    }

    private class UnlockItemGameAnimation {
        private final UnlockItemGame unlockItemGame;
        private final ImageView unlockedImageView;
        private final Bitmap unlockedImage;
        private final int position;
        /**
         * Runs from 1 to 100 over 500 ms, read as a percentage of the image view's size.
         */
        private final ValueAnimator unlockItemAnimator = new ValueAnimator();

        UnlockItemGameAnimation(UnlockItemGame unlockItemGame){
            this.unlockItemGame = unlockItemGame;
            this.position = getUnlockItemGameAdapter().getPosition(unlockItemGame);
            unlockedImageView = getUnlockItemGameAdapter().getLockImageView();
            final Bitmap image = BitmapFactory.decodeResource(getResources(), unlockItemGame.getImageResId());
            // Scaled once to the full view size, so each frame only scales down this copy.
            unlockedImage = Bitmap.createScaledBitmap(image, unlockedImageView.getWidth(), unlockedImageView.getHeight(), true);
        }

        void startAnimation(){
            // Removes the lock background so only the growing bitmap is visible.
            unlockedImageView.setBackgroundResource(0);
            unlockItemAnimator.setObjectValues(1f, 100f);
            unlockItemAnimator.setDuration(500);
            unlockItemAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float newValue = (float)animation.getAnimatedValue();
                    // For a 200 px wide view at value 50, the width is 200 / 100 * 50 = 100 px;
                    // ceil keeps tiny sizes at least 1 px (0.5 becomes 1), which
                    // createScaledBitmap needs.
                    final float scaleWidth = unlockedImageView.getWidth() / 100f * newValue;
                    final float scaleHeight = unlockedImageView.getHeight() / 100f * newValue;
                    final Bitmap currentScale = Bitmap.createScaledBitmap(unlockedImage, (int)Math.ceil(scaleWidth), (int)Math.ceil(scaleHeight), true);
                    unlockedImageView.setImageBitmap(currentScale);
                }
            });
            unlockItemAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Frozen layout stops the list from scrolling or relaying out while this view
                    // is drawn into.
                    setLayoutFrozen(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setLayoutFrozen(false);
                    // Cleared before unlocking so a later onPause does not unlock the item a
                    // second time.
                    unlockItemGameAnimation = null;
                    unlockItem();
                    if(listener != null)listener.unlockItemGameAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            unlockItemAnimator.start();
        }

        void cancel(){
            unlockItem();
            // Listeners go before cancel, because ValueAnimator.cancel on a running animator calls
            // onAnimationEnd, which would unlock again and notify the listener.
            unlockItemAnimator.removeAllListeners();
            unlockItemAnimator.removeAllUpdateListeners();
            unlockItemAnimator.cancel();
        }

        /**
         * Puts the full image back as the background, drops the animated bitmap, and tells the
         * adapter to unlock the stored position.
         */
        void unlockItem(){
            unlockedImageView.setImageBitmap(null);
            unlockedImageView.setBackgroundResource(unlockItemGame.getImageResId());
            getUnlockItemGameAdapter().unlockItem(position);
        }
    }

    // Only UnlockItemGameAdapter is accepted; other adapters are ignored.
    @Override public void setAdapter(Adapter adapter) {
    }

    /**
     * Reaches super, which the overridden generic setter never does; the cast in
     * getUnlockItemGameAdapter depends on this.
     */
    public void setAdapter(UnlockItemGameAdapter adapter){
        super.setAdapter(adapter);
    }

    public UnlockItemGameAdapter getUnlockItemGameAdapter(){
        return (UnlockItemGameAdapter) getAdapter();
    }

    public void setFirstUnlockedItem(){
        // A negative position means nothing is unlocked yet, and the list then scrolls to the top.
        final int lastUnlockItemPosition = getUnlockItemGameAdapter().getLastUnlockItemPosition();
        if(lastUnlockItemPosition >= 0)scrollToPosition(lastUnlockItemPosition);
        else scrollToPosition(0);
    }

    public void setListener(UnlockItemGameAnimationListener listener){
        this.listener = listener;
    }

}
