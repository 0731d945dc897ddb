/*
 * Binds score-threshold items to cards that show the needed score and either a lock or the item's
 * image, and hides the divider on the last card. The activity drives each unlock step. lockAllItem
 * locks an item and all later ones and records its position. Binding that position stores the
 * row's image view, and unlockItem clears the lock and both records. The list is kept by
 * reference, so lock flags set here change the caller's objects.
 */
package com.calrania.cars.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrania.cars.R;
import com.calrania.cars.model.UnlockItemGame;

import java.util.List;

public class UnlockItemGameAdapter extends RecyclerView.Adapter<UnlockItemGameAdapter.UnlockItemGameViewHolder> {
    private List<UnlockItemGame> unlockItemGames;
    /**
     * -1 means no item is waiting to be unlocked.
     */
    private int startPosition = -1;
    /**
     * Image view of the row at startPosition; null until that row is bound and after unlockItem.
     */
    private ImageView lockImageView;

    public UnlockItemGameAdapter(List<UnlockItemGame> unlockItemGames) {
        this.unlockItemGames = unlockItemGames;
    }

    @Override
    public UnlockItemGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.card_view_unlock_item_game, parent, false);

        return new UnlockItemGameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UnlockItemGameViewHolder holder, int position) {
        UnlockItemGame unlockItemGame = unlockItemGames.get(position);
        holder.score.setText(String.valueOf(unlockItemGame.getNeedScore()));

        if (unlockItemGame.isLock()) {
            holder.unlockedImageView.setBackgroundResource(R.drawable.lock);
        } else {
            holder.unlockedImageView.setBackgroundResource(unlockItemGame.getImageResId());
        }

        // The last card hides its connecting line.
        if (position == (getItemCount() - 1)) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // Remember the image of the item that is about to be unlocked.
        if (startPosition == position) {
            lockImageView = holder.unlockedImageView;
        }
    }

    @Override
    public int getItemCount() {
        return unlockItemGames.size();
    }

    public static class UnlockItemGameViewHolder extends RecyclerView.ViewHolder {
        private TextView score;
        private ImageView unlockedImageView;
        private View line;

        public UnlockItemGameViewHolder(View itemView) {
            super(itemView);
            score = itemView.findViewById(R.id.score);
            unlockedImageView = itemView.findViewById(R.id.unlock_item_game_iamge_view);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Matches with equals and returns -1 when the item is absent.
     */
    public int getPosition(UnlockItemGame unlockItemGame) {
        for (int i = 0; i < unlockItemGames.size(); i++) {
            if (unlockItemGame.equals(unlockItemGames.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With 5 items and startPosition 2, items 2, 3 and 4 become locked while 0 and 1 are
     * untouched. The rebind that follows captures row 2's image view.
     */
    public void lockAllItem(int startPosition) {
        this.startPosition = startPosition;
        for (int i = startPosition; i < unlockItemGames.size(); i++) {
            UnlockItemGame unlockItemGame = unlockItemGames.get(i);
            unlockItemGame.setLock(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list and keeps the last unlocked index, so it returns -1 when every item is
     * locked.
     */
    public int getLastUnlockItemPosition() {
        int position = -1;
        for (int i = 0; i < unlockItemGames.size(); i++) {
            UnlockItemGame unlockItemGame = unlockItemGames.get(i);
            if (!unlockItemGame.isLock()) {
                position = i;
            }
        }
        return position;
    }

    /**
     * No change notification is sent here, so the row shows the item image only when it is next
     * bound.
     */
    public void unlockItem(int position) {
        startPosition = -1;
        lockImageView = null;
        UnlockItemGame unlockItemGame = unlockItemGames.get(position);
        unlockItemGame.setLock(false);
    }

    public ImageView getLockImageView() {
        return lockImageView;
    }
}
