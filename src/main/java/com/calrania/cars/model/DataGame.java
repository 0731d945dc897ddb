/*
 * Abstract holder for one game's progress: the current level, the global score, the score and
 * bonus of the current game, the play time in milliseconds, and flags for an active session, game
 * over and victory. Values come in through the full constructor or the setters, and the
 * no-argument constructor leaves every number at zero and every flag false. calculateAllScore
 * folds the current-game and bonus scores into the global total. The session flag can only be
 * switched on here; no method in this class clears it.
 */
package com.calrania.cars.model;

public abstract class DataGame {

	private int level;// Текущий уровень
	private int allScore;// набранные глобальные очки
	private short currGameScore;// набранные очки в текущей игре
	private short bonusScore;// бонусные очки
	private int timeInMilliseconds;// время игры в милисек.
	private boolean isActivatedLevelSession;// показатель активации сессии игры
	private boolean isGameOver;// Подтверждение проигрыша
	private boolean isVictory;// показатель победы в уровне

	public DataGame() {

	}

	public DataGame(int level, int allScore, short currGameScore, short bonusScore, int timeInMilliseconds,
			boolean isActivatedLevelSession, boolean isGameOver, boolean isVictory) {
		super();
		this.level = level;
		this.allScore = allScore;
		this.currGameScore = currGameScore;
		this.bonusScore = bonusScore;
		this.timeInMilliseconds = timeInMilliseconds;
		this.isActivatedLevelSession = isActivatedLevelSession;
		this.isGameOver = isGameOver;
		this.isVictory = isVictory;
	}

	// Ниже геттеры

	public int getLevel() {
		return level;
	}

	public int getAllScore() {
		return allScore;
	}

	public short getCurrScore() {
		return currGameScore;
	}

	public short getBonusScore() {
		return bonusScore;
	}

	public int getTimeInMillis() {
		return timeInMilliseconds;
	}

	public boolean isActivatedLevelSession() {
		return isActivatedLevelSession;
	}

	public boolean isGameOver() {
		return isGameOver;
	}

	public boolean isVictory() {
		return isVictory;
	}

	// Ниже сеттеры
	public void setLevel(int level) {
		this.level = level;
	}

	public void setAllScore(int allScore) {
		this.allScore = allScore;
	}

	public void setCurrGameScore(short currGameScore) {
		this.currGameScore = currGameScore;
	}

	public void setBonusScore(short bonusScore) {
		this.bonusScore = bonusScore;
	}

	public void setTimeInMillis(int timeInMilliseconds) {
		this.timeInMilliseconds = timeInMilliseconds;
	}

	/**
	 * Activates the level session
	 */
	public void activatedLevelSession() {
		// Sets the flag to true only; no method in this class sets it back to false.
		this.isActivatedLevelSession = true;
	}

	public void setGameOver(boolean isGameOver) {
		this.isGameOver = isGameOver;
	}

	public void setVictory(boolean isVictory) {
		this.isVictory = isVictory;
	}

	/**
	 * Добавляет очки текущей игры и бонусные очки к глобальным
	 */
	public void calculateAllScore() {
		// The short scores are promoted to int before adding, so the sum does not wrap at the
		// short limit: 100 + 20 + 5 gives 125. Nothing here resets the current or bonus score, so
		// each further call adds them again.
		this.allScore = this.allScore + this.currGameScore + this.bonusScore;
	}

}
