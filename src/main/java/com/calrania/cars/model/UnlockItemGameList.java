package com.calrania.cars.model;

import java.util.ArrayList;
import java.util.List;

public abstract class UnlockItemGameList extends ArrayList<UnlockItemGame> {

	protected UnlockItemGameList() {
		// This runs before subclass field initializers, so initList must not rely on subclass
		// fields.
		initList();
	}

	protected abstract void initList();

	/**
	 * @return UnlockItems by Score
	 */
	public List<UnlockItemGame> getUnlockItems(int score) {
		List<UnlockItemGame> items = new ArrayList<>();
		UnlockItemGame item;
		boolean isLock;
		for (UnlockItemGame data : this) {
			// The lock flags are set on copies, so the stored items never change here.
			item = new UnlockItemGame(data);
			// Reaching needScore exactly counts as unlocked.
			isLock = data.getNeedScore() > score;
			item.setLock(isLock);
			items.add(item);
		}
		return items;
	}

	/**
	 * use it if you need to get the first unlocked item
	 * 
	 * @param score
	 * @return first UnlockItem
	 */
	public UnlockItemGame getFirstUnlockItem(int score) {
		// Only the first element is checked. An empty list throws IndexOutOfBoundsException.
		return score >= get(0).getNeedScore() ? get(0) : null;
	}

	/**
	 * use it if you need to get next the UnlockItem in list
	 * 
	 * @param currObjID
	 * @return next item in list or null
	 */
	public UnlockItemGame getNextUnlockItem(ObjectID currObjID) {
		for (int i = 0; i < this.size(); i++) {
			if (get(i).getObjectId().equals(currObjID)) {
				// The last item has no successor, and an unknown id also gives null.
				if (i == this.size() - 1)
					return null;
				return get(i + 1);
			}
		}
		return null;
	}

	/**
	 * use it if you need to get the UnlockItem by ObjectID
	 * 
	 * @param currObjID
	 * @return finded UnlockItem or null
	 */
	public UnlockItemGame getUnlockItem(ObjectID currObjID) {
		for (UnlockItemGame obj : this) {
			if (obj.getObjectId().equals(currObjID)) {
				return obj;
			}
		}
		return null;
	}
}
