/*
 * Persists the state of the two game modes in SQLite through one process-wide instance, and
 * createInstance must run once with a Context before getInstance returns anything but null. Each
 * mode keeps a single row with id 1 in its data table and a row in its help table. Readers map
 * columns into DataGame or HelpGame objects and fall back to defaults when the row is missing.
 * Saves overwrite that row with update. The classical mode also stores its board cells in
 * ClassicalObjectSaved, and these are remapped on load when the screen orientation has changed
 * since they were saved.
 */
package com.calrania.cars.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrania.cars.classicalgame.DataGameClassical;
import com.calrania.cars.classicalgame.HelpGameClassical;
import com.calrania.cars.classicalgame.TableDataSave;
import com.calrania.cars.classicalgame.TableObjects;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.model.DataGame;
import com.calrania.cars.model.HelpGame;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.survivalgame.DataGameSurvival;
import com.calrania.cars.survivalgame.HelpGameSurvival;
import com.calrania.cars.util.ScreenOrientation;

public class Database {

    // сингелтон
    private static Database object = null;

    // базаданых
    private SQLiteDatabase sqLiteDatabase;

    // создание экземпляра БД
    public static void createInstance(Context context){
        // A second call does nothing, so the Context given first is the one DatabaseHelper keeps
        // for loading its XML resource.
        if (object == null){
            object = new Database(context);
        }
    }

    // получение экземпляра БД
    public static Database getInstance(){
        // Returns null until createInstance has run.
        return object;
    }

    // конструктор
    private Database(Context context){
        // Version 2 decides which DatabaseHelper callback fires: a new file runs onCreate, and an
        // older file runs onUpgrade with newVersion 2. Both execute the SQL from the database XML
        // resource.
        DatabaseHelper databaseHelper = new DatabaseHelper(
                context,
                "database.db",
                null,
                2);

        // Opening the database here is what triggers those callbacks. Per the SQLiteOpenHelper
        // contract this normally returns the same writable handle as getWritableDatabase, which
        // the save and delete methods below use for writing.
        sqLiteDatabase = databaseHelper.getReadableDatabase();
    }

    // получение данных для переданной игры (12 - классика, 13 - выживание)
    public  DataGame getGameData(short  gameID){
        if (gameID == ConstShort.CLASSICAL_GAME_ID){
            return getClassicalGameData();
        }
        if (gameID == ConstShort.SURVIVAL_GAME_ID){
            return getSurvivalGameData();
        }
        // Any ID other than the two game constants yields null, so callers must pass one of them.
        return null;
    }
    // получение помощи для зависимой игры
    public HelpGame getHelpGame(short  gameID){
        if (gameID == ConstShort.CLASSICAL_GAME_ID){
            return getClassicalGameHelp();
        }
        if (gameID == ConstShort.SURVIVAL_GAME_ID){
            return getSurvivalGameHelp();
        }
        // As in getGameData, an unknown ID returns null rather than a default HelpGame.
        return null;
    }

    //
    // Classical game
    //

    // получение данных игры
    private DataGameClassical getClassicalGameData() {
        Cursor mCursor = null;

        DataGameClassical dataGameClassical;

        try {
            // извлечение данных
            mCursor = object.sqLiteDatabase.rawQuery(
                    "SELECT level,all_score,current_score,bonus_score,time_in_milliseconds,direction," +
                            "is_activated_level_session,is_game_over" +
                            " FROM ClassicalGameData WHERE id = 1",
                    null);


            // теоретически запись есть всегда
            // но на случай если ее нету
            // создаем новую
            if (mCursor.moveToFirst()) {

                int mLevel = mCursor.getInt(mCursor.getColumnIndex("level"));
                int mAllScore = mCursor.getInt(mCursor.getColumnIndex("all_score"));
                short mCurrScore = mCursor.getShort(mCursor.getColumnIndex("current_score"));
                short mBonusScore = mCursor.getShort(mCursor.getColumnIndex("bonus_score"));
                int mTimeInMilliseconds = mCursor.getInt(mCursor.getColumnIndex("time_in_milliseconds"));

                short direction = mCursor.getShort(mCursor.getColumnIndex("direction"));

                // Flags are stored as 0 or 1, and only exactly 1 reads as true here, whereas
                // isActivatedLevelSessionGame treats any value above 0 as an active session.
                boolean mIsActivatedLevelSession = mCursor.getInt(mCursor.getColumnIndex("is_activated_level_session")) == 1;
                boolean mIsOverGame = mCursor.getInt(mCursor.getColumnIndex("is_game_over")) == 1;

                // The stored short is the one written by saveClassicalGameData through toShort, so
                // parse and toShort must stay inverse for a direction to survive a save and load.
                DirectionClassical directionClassical = DirectionClassical.parse(direction);

                // The eighth argument has no column behind it and is always false after a load;
                // the other values follow the constructor's parameter order, not the SELECT order.
                dataGameClassical = new DataGameClassical(mLevel,
                        mAllScore,
                        mCurrScore,
                        mBonusScore,
                        mTimeInMilliseconds,
                        mIsActivatedLevelSession,
                        mIsOverGame,
                        false,
                        directionClassical);
            } else {
                // Reached only when row id 1 is missing; nothing is inserted, so a later
                // saveClassicalGameData update will still find no row to change.
                dataGameClassical = new DataGameClassical();
            }
        } finally {
            // Runs even if a column read throws, so the cursor is not left open.
            closeCursor(mCursor);
        }
        return dataGameClassical;
    }

    // сохранения данных игры
    public void saveClassicalGameData(DataGameClassical dataGameClassical){

        ContentValues contentValues = new ContentValues();
        contentValues.put("level", dataGameClassical.getLevel());
        contentValues.put("all_score", dataGameClassical.getAllScore());
        contentValues.put("current_score", dataGameClassical.getCurrScore());
        contentValues.put("bonus_score", dataGameClassical.getBonusScore());
        contentValues.put("time_in_milliseconds", dataGameClassical.getTimeInMillis());

        contentValues.put("direction", dataGameClassical.getDirection().toShort());

        contentValues.put("is_activated_level_session",
                dataGameClassical.isActivatedLevelSession() ? 1 : 0);
        contentValues.put("is_game_over",
                dataGameClassical.isGameOver() ? 1 : 0);

        sqLiteDatabase.update("ClassicalGameData",
                contentValues,
                "id = 1",
                null);
    }
    // удаление сохранённых объектов таблицы классической игры
    public  void deleteClassicalTableData(){
        // A null where clause removes every row; closeLevelSessionGame issues the same delete on
        // its own.
        sqLiteDatabase.delete("ClassicalObjectSaved",
                null,
                null);
    }

    // сохранения данных таблицы
    public void saveTableData(TableDataSave.TableDataList mTableDataSavesList,
                                  int screenOrientation){
        // если список объектов пуст
        // нет нужды обращаться к БД
        if (mTableDataSavesList.isEmpty()){
            // Returning here leaves the older saved cells and orientation in place, so an empty
            // list never clears a previous save.
            return;
        }

        // создаем контент
        ContentValues contentValues = new ContentValues();

        // очищаем таблицу
        deleteClassicalTableData();

        // добавляем значения
        for (TableDataSave tableDataSave: mTableDataSavesList){
            // чистим контент
            contentValues.clear();
            // Each ID is stored as its short via toShort; getTableDataSaved rebuilds ObjectID
            // values from those shorts.
            contentValues.put("group_id",
                    (tableDataSave.getGroupId()).toShort());
            contentValues.put("object_id",
                    (tableDataSave.getObjectId()).toShort());
            contentValues.put("texture_id",
                    (tableDataSave.getTextureId()).toShort());
            // row_ and column_ are in the layout of the screenOrientation argument, which is why
            // that value is written to ClassicalGameData with them.
            contentValues.put("row_",
                    tableDataSave.getRow());
            contentValues.put("column_",
                    tableDataSave.getColumn());
            // заносим в бд
            sqLiteDatabase.insert("ClassicalObjectSaved",
                    null,
                    contentValues);
        }

        // очищаем контент
        contentValues.clear();
        // в изменяемую запись
        contentValues.put("screen_orientation", screenOrientation);
        // где ID = 1
        sqLiteDatabase.update(
                "ClassicalGameData",
                contentValues,
                "id = 1",
                null
        );
    }
    // чтение данных таблицы
    public TableDataSave.TableDataList getTableDataSaved(){

        TableDataSave.TableDataList mTableDataSavesList = new TableDataSave.TableDataList();

        Cursor mCursor = null;


        try {

            // получаем текущюю ориенатцию экрана (14 - альбомная, 15 - портретная)
            short orientation = ScreenOrientation.getInstance().getOrientation();

            // получаем ориентацию из бд
            mCursor = object.sqLiteDatabase.rawQuery("SELECT screen_orientation FROM ClassicalGameData",
                    null);

            // она должна быть
            // но на всяк
            short mScreenOrientation = mCursor.moveToFirst() ?
                    mCursor.getShort(mCursor.getColumnIndex("screen_orientation")) :
                    ConstShort.SCREEN_ORIENTATION_LANDSCAPE;

            // Closed here because mCursor is reassigned for the second query, and the finally
            // block closes only the cursor it holds last.
            closeCursor(mCursor);

            // если мы перевернули устройство
            TableDataSave[] byDirectionOrientation =
                    mScreenOrientation != orientation ?
                            new TableDataSave[112] :
                            null;

            // A non-null array marks a mismatch between stored and current orientation. Any stored
            // value other than portrait, including the 0 written by prepareDataGame_v2_0, is
            // treated as landscape layout when indexing.
            mCursor = object.sqLiteDatabase.rawQuery(
                    "SELECT group_id,object_id,texture_id,row_,column_ FROM ClassicalObjectSaved",
                    null);

            if (mCursor.moveToFirst()) {
                do {
                    ObjectID groupId = new ObjectID(mCursor.getShort(mCursor.getColumnIndex("group_id")));
                    ObjectID objectId = new ObjectID(mCursor.getShort(mCursor.getColumnIndex("object_id")));
                    ObjectID textureID = new ObjectID(mCursor.getShort(mCursor.getColumnIndex("texture_id")));
                    short row = mCursor.getShort(mCursor.getColumnIndex("row_"));
                    short column = mCursor.getShort(mCursor.getColumnIndex("column_"));

                    if (byDirectionOrientation != null){

                        // The index is the landscape slot row * COLUMNS + column. Writing COLUMNS
                        // as C, a landscape cell at row 1, column 4 lands in slot C + 4.
                        int i = row * TableObjects.COLUMNS + column;

                        // если изначально были перевернуты
                        // применяем повторное преобразование
                        if (mScreenOrientation == ConstShort.SCREEN_ORIENTATION_PORTRAIT){
                            // A portrait save swaps the roles: portrait row 2, column 5 goes to
                            // slot 5 * C + 2, the same slot as landscape row 5, column 2. The
                            // array therefore always holds landscape positions, and every index
                            // must stay below 112.
                            i = column * TableObjects.COLUMNS + row;
                        }

                        // Row and column are not passed here; the re-emit loop below sets them
                        // from the current layout.
                        byDirectionOrientation[i] = new TableDataSave(groupId, objectId, textureID);
                    } else {
                        // Same orientation: the saved coordinates are used unchanged.
                        TableDataSave mTableDataSave = new TableDataSave(groupId, objectId, textureID, row, column);
                        mTableDataSavesList.add(mTableDataSave);
                    }
                } while (mCursor.moveToNext());

                // в данном месте уже резултат
                // просто распихиваем его по массиву
                if (byDirectionOrientation != null){
                    // временные крайние значения зависят
                    // от переданной ориетации
                    int lastColumnStep = orientation != ConstShort.SCREEN_ORIENTATION_PORTRAIT ? TableObjects.COLUMNS : TableObjects.ROWS;
                    // In portrait the grid is turned sideways, so rows run up to COLUMNS and
                    // columns up to ROWS.
                    int lastRowStep = orientation != ConstShort.SCREEN_ORIENTATION_PORTRAIT ? TableObjects.ROWS : TableObjects.COLUMNS;


                    // Walking rows and then columns emits cells in row-major order of the current
                    // layout, so the list order can differ from the query order.
                    for (short r = 0; r < lastRowStep; r++){
                        for (short c = 0; c < lastColumnStep;c++){
                            // On a landscape screen the index is the landscape slot itself, so the
                            // earlier slot 5 * C + 2 is met at r = 5, c = 2 and that cell returns
                            // as row 5, column 2.
                            int ind = r * TableObjects.COLUMNS + c;

                            // если изначально нужно перевернуть
                            // применяем повторно преобразование

                            if (orientation == ConstShort.SCREEN_ORIENTATION_PORTRAIT){
                                // On a portrait screen the lookup transposes back, so slot C + 4
                                // from a landscape save is met at r = 4, c = 1 and that cell
                                // returns as row 4, column 1.
                                ind = c * TableObjects.COLUMNS + r;
                            }

                            // Empty slots are positions with no saved object and are skipped.
                            if (byDirectionOrientation[ind] != null){
                                // The objects held in the array get their coordinates overwritten
                                // in place before they are added to the list.
                                byDirectionOrientation[ind].setRow(r);
                                byDirectionOrientation[ind].setColumn(c);
                                mTableDataSavesList.add(byDirectionOrientation[ind]);
                            }
                        }
                    }
                }
            }
        } finally {
            closeCursor(mCursor);
        }
        return mTableDataSavesList;
    }

    //
    // Survival game
    //

    private DataGameSurvival getSurvivalGameData() {
        Cursor mCursor = null;

        DataGameSurvival dataGameSurvival;

        try {
            // извлечение данных
            mCursor = object.sqLiteDatabase.rawQuery(
                    "SELECT level,all_score,current_score,bonus_score,time_in_milliseconds," +
                            "multiplier_step,cars_pairs_available,cars_pairs_removed," +
                            "is_activated_level_session,is_game_over,is_victory" +
                            " FROM SurvivalGameData WHERE id = 1",
                    null);

            // теоретически запись есть всегда
            // но на случай если ее нету
            // создаем новую
            if (mCursor.moveToFirst()) {

                int mLevel = mCursor.getInt(mCursor.getColumnIndex("level"));
                int mAllScore = mCursor.getInt(mCursor.getColumnIndex("all_score"));
                short mCurrScore = mCursor.getShort(mCursor.getColumnIndex("current_score"));
                short mBonusScore = mCursor.getShort(mCursor.getColumnIndex("bonus_score"));
                int mTimeInMilliseconds = mCursor.getInt(mCursor.getColumnIndex("time_in_milliseconds"));
                // multiplier_step is the only column read as a float; saveSurvivalGameData writes
                // it back from getMultiplierStep.
                float mMultiplierStep = mCursor.getFloat(mCursor.getColumnIndex("multiplier_step"));
                short mCarsPairsAvailable = mCursor.getShort(mCursor.getColumnIndex("cars_pairs_available"));
                short mCarsPairsRemoved = mCursor.getShort(mCursor.getColumnIndex("cars_pairs_removed"));
                boolean mIsLevelSession = mCursor.getInt(mCursor.getColumnIndex("is_activated_level_session")) == 1;
                boolean mIsGameOver = mCursor.getInt(mCursor.getColumnIndex("is_game_over")) == 1;
                boolean mIsVictory = mCursor.getInt(mCursor.getColumnIndex("is_victory")) == 1;


                // The three flags are passed before the multiplier and pair counts, unlike the
                // SELECT order, so the order here must match the constructor's parameters.
                dataGameSurvival = new DataGameSurvival(mLevel, mAllScore,
                        mCurrScore, mBonusScore,
                        mTimeInMilliseconds,
                        mIsLevelSession, mIsGameOver, mIsVictory,
                        mMultiplierStep,
                        mCarsPairsAvailable, mCarsPairsRemoved);

            } else {
                dataGameSurvival = new DataGameSurvival();
            }
        }finally {
            closeCursor(mCursor);
        }
        return dataGameSurvival;
    }

    /**
     * Writes every stored survival column to row id 1. Like the classical save it only updates, so
     * nothing is written when that row is missing.
     */
    public void saveSurvivalGameData(DataGameSurvival dataGameSurvival){

        ContentValues contentValues = new ContentValues();
        contentValues.put("level", dataGameSurvival.getLevel());
        contentValues.put("all_score", dataGameSurvival.getAllScore());
        contentValues.put("current_score", dataGameSurvival.getCurrScore());
        contentValues.put("bonus_score", dataGameSurvival.getBonusScore());
        contentValues.put("time_in_milliseconds", dataGameSurvival.getTimeInMillis());

        contentValues.put("multiplier_step", dataGameSurvival.getMultiplierStep());
        contentValues.put("cars_pairs_available", dataGameSurvival.getCarsPairsAvailable());
        contentValues.put("cars_pairs_removed", dataGameSurvival.getCarsPairsRemoved());

        contentValues.put("is_activated_level_session", dataGameSurvival.isActivatedLevelSession() ? 1 : 0);
        contentValues.put("is_game_over", dataGameSurvival.isGameOver() ? 1 : 0);
        contentValues.put("is_victory", dataGameSurvival.isVictory() ? 1 : 0);

        object.sqLiteDatabase.update(
                "SurvivalGameData",
                contentValues,
                "id = 1",
                null
        );
    }

    //
    // Other
    //

    // проверка на активность сессии игры
    public boolean isActivatedLevelSessionGame(short gameID) {

        Cursor cursor = null;

        try {
            String tableName = null;

            if (gameID == ConstShort.CLASSICAL_GAME_ID) {
                tableName = "ClassicalGameData";
            } else if (gameID == ConstShort.SURVIVAL_GAME_ID) {
                tableName = "SurvivalGameData";
            }

            cursor = object.sqLiteDatabase.rawQuery("SELECT is_activated_level_session" +
                            " FROM " +
                            tableName + " WHERE id = 1",
                    null
            );

            // moveToFirst is evaluated first, so the column is read only when a row exists; any
            // positive value counts as active.
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("is_activated_level_session")) > 0;
        } finally {
            closeCursor(cursor);
        }
    }

    // удаление информации и закрытие сессии игры
    public void closeLevelSessionGame(short gameID){

        ContentValues contentValues = new ContentValues();
        contentValues.put("current_score", 0);
        contentValues.put("bonus_score", 0);
        contentValues.put("time_in_milliseconds", 0);
        contentValues.put("is_activated_level_session", 0);
        contentValues.put("is_game_over", 0);

        // если это класическая игра
        if (gameID == ConstShort.CLASSICAL_GAME_ID){
            // удаление данных о таблице
            sqLiteDatabase.delete("ClassicalObjectSaved", null,null);
        } else if (gameID == ConstShort.SURVIVAL_GAME_ID){
            // удаляем данные о выйгрышии и кол-ве пар машин
            contentValues.put("cars_pairs_removed", 0);
            // cars_pairs_available and multiplier_step keep their values across the reset.
            contentValues.put("is_victory", 0);
        }

        // обновлнение полей таблицы данных игры
        if (gameID == ConstShort.CLASSICAL_GAME_ID){
            // For an ID matching neither constant, nothing is deleted or written.
            object.sqLiteDatabase.update(
                    "ClassicalGameData",
                    contentValues,
                    "id = 1",
                    null
            );
        } else if (gameID == ConstShort.SURVIVAL_GAME_ID){
            object.sqLiteDatabase.update(
                    "SurvivalGameData",
                    contentValues,
                    "id = 1",
                    null
            );
        }
    }

    // сохранение данных помощи для игры классик
    public void saveClassicalGameHelp(HelpGameClassical helpGameClassical){
        // количество подсказок
        ContentValues contentValues = new ContentValues();
        contentValues.put("quantity_help_hint",
                helpGameClassical.getQuantityHint());
        contentValues.put("quantity_help_refresh",
                helpGameClassical.getQuantityRefresh());
        // апдейт записи
        object.sqLiteDatabase.update(
                "ClassicalGameHelp",
                contentValues,
                null,
                null
        );
    }
    // сохранения данных помощи для игры
    // На выживание
    public void saveSurvivalGameHelp(HelpGameSurvival helpGameSurvival){
        // As with the classical help, every row of SurvivalGameHelp is updated and nothing is
        // inserted.
        ContentValues contentValues = new ContentValues();
        contentValues.put("quantity_help_time",
                helpGameSurvival.getQuantityHelpTime());
        contentValues.put("quantity_help_brake",
                helpGameSurvival.getQuantityHelpBrake());
        // The flag is stored as 1 or 0, and getSurvivalGameHelp reads only exactly 1 back as true.
        contentValues.put("is_used_help_time",
                helpGameSurvival.isUsedHelpTime()? 1 : 0);
        // апдейт записи
        object.sqLiteDatabase.update(
                "SurvivalGameHelp",
                contentValues,
                null,
                null
        );
    }

    //
    // Help
    //

    // получение данных помощи игры класика
    private HelpGameClassical getClassicalGameHelp() {
        // The query has no filter and uses whichever row is returned first.
        Cursor mCursor = null;
        HelpGameClassical helpGameClassical;

        try {
            // запрос на извлечение данных о количестве помоши
            mCursor = object.sqLiteDatabase.rawQuery(
                    "SELECT quantity_help_hint,quantity_help_refresh FROM ClassicalGameHelp",
                    null
            );
            // если запись есть
            if (mCursor.moveToFirst()){
                short quantityHelp = mCursor.getShort(mCursor.getColumnIndex("quantity_help_hint"));
                short quantityRefresh = mCursor.getShort(mCursor.getColumnIndex("quantity_help_refresh"));

                helpGameClassical = new HelpGameClassical(quantityHelp, quantityRefresh);
            } else {
                // теоретически запись с количеством
                // должна быль извлечена в 100% всегда
                // В любом другом случае нужно
                // создать запись и обнулить веса
                ContentValues contentValues = new ContentValues();
                // Inserting the zero row here gives later saveClassicalGameHelp updates a row to
                // change.
                contentValues.put("quantity_help_hint", 0);
                contentValues.put("quantity_help_refresh", 0);
                // записалл
                object.sqLiteDatabase.insert(
                        "ClassicalGameHelp",
                        null,
                        contentValues);
                // стандартные
                helpGameClassical = new HelpGameClassical();
            }
        } finally {
            closeCursor(mCursor);
        }
        return helpGameClassical;
    }
    // получение данных помощи для игры на выживания
    private HelpGameSurvival getSurvivalGameHelp() {
        Cursor mCursor = null;
        HelpGameSurvival helpGameSurvival;

        try{
            // запрос на извлечение данных о количестве помоши
            mCursor = object.sqLiteDatabase.rawQuery(
                    "SELECT quantity_help_time,quantity_help_brake,is_used_help_time FROM SurvivalGameHelp",
                    null
            );

            // если запись есть
            if (mCursor.moveToFirst()){
                short quantityTimeHelp = mCursor.getShort(mCursor.getColumnIndex("quantity_help_time"));
                short quantityBrakeHelp = mCursor.getShort(mCursor.getColumnIndex("quantity_help_brake"));
                // Only a stored value of exactly 1 reads as true.
                boolean isUsedHelpTime = mCursor.getInt(mCursor.getColumnIndex("is_used_help_time")) == 1;

                helpGameSurvival = new HelpGameSurvival(
                        quantityTimeHelp,
                        quantityBrakeHelp,
                        isUsedHelpTime
                );
            } else {
                // теоретически запись с количеством
                // должна быль извлечена в 100% всегда
                // В любом другом случае нужно
                // создать запись и обнулить веса
                ContentValues contentValues = new ContentValues();
                // As in getClassicalGameHelp, this zero row is what later saveSurvivalGameHelp
                // updates modify.
                contentValues.put("quantity_help_time", 0);
                contentValues.put("quantity_help_brake", 0);
                contentValues.put("is_used_help_time", 0);
                // записалл
                object.sqLiteDatabase.insert("SurvivalGameHelp",
                        null,
                        contentValues);
                // стандартные
                helpGameSurvival = new HelpGameSurvival();
            }
        }finally {
            closeCursor(mCursor);
        }
        return helpGameSurvival;
    }


    //
    // Подготовка данных игр при обновлении БД
    //
    public void prepareDataGame_v2_0(){
        // Seeds row id 1 of both data tables with zeros, then copies each game's max_score from
        // StatisticsGame into its all_score. Until these rows exist, readers return defaults and
        // every id 1 update changes nothing.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 1);
        contentValues.put("level", 0);
        contentValues.put("all_score", 0);
        contentValues.put("current_score", 0);
        contentValues.put("bonus_score", 0);
        contentValues.put("time_in_milliseconds", 0);
        contentValues.put("direction", 0);
        contentValues.put("is_activated_level_session", 0);
        contentValues.put("is_game_over", 0);
        contentValues.put("screen_orientation", 0);

        // запись
        object.sqLiteDatabase.insert(
                "ClassicalGameData",
                null,
                contentValues
        );

        // Заполнение таблици игры на выживание
        contentValues.clear();
        contentValues.put("id", 1);
        contentValues.put("level", 0);
        contentValues.put("all_score", 0);
        contentValues.put("current_score", 0);
        contentValues.put("bonus_score", 0);
        contentValues.put("time_in_milliseconds", 0);
        contentValues.put("multiplier_step", 0);
        contentValues.put("cars_pairs_available", 0);
        contentValues.put("cars_pairs_removed", 0);
        contentValues.put("is_activated_level_session", 0);
        contentValues.put("is_game_over", 0);
        contentValues.put("is_victory", 0);

        // запись
        object.sqLiteDatabase.insert(
                "SurvivalGameData",
                null,
                contentValues
        );


        // StatisticsGame rows are matched on the literals 1 and 2 below, not on the ConstShort
        // game IDs used elsewhere in this class.
        Cursor mCursor = null;
        try {// получаем данные из статистики о рекордах
            short mGameID;
            int maxScore;

            // после перезаниска восстанавливаем данные
            // тоесть ранее полученные данные о максимольном числе

            // запрос на данные из таблици
            mCursor = object.sqLiteDatabase.rawQuery(
                    "SELECT game_id, max_score FROM StatisticsGame",
                    null
            );

            if (mCursor.moveToFirst()) {

                do {
                    // очищаем для  записи значений по игре
                    // в цокл после записи в базу данных
                    contentValues.clear();
                    // с курсора получаем информацию по игре и макс результату
                    mGameID = mCursor.getShort(mCursor.getColumnIndex("game_id"));
                    maxScore = mCursor.getInt(mCursor.getColumnIndex("max_score"));
                    // если игра классика (в статистике её id = 1)
                    if (mGameID == 1) {
                        // вносим в значения запроса макс результат в поле всех очков
                        contentValues.put("all_score", maxScore);
                        // обновляем поля таблицы с информацией об игре классика
                        // в строке с id = 1
                        object.sqLiteDatabase.update("ClassicalGameData",
                                contentValues,
                                "id = 1",
                                null

                        );
                    } else if (mGameID == 2) {

                        // Rows with any other game_id are skipped, and if several rows share an
                        // ID, the last one read wins.
                        contentValues.put("all_score", maxScore);

                        object.sqLiteDatabase.update(
                                "SurvivalGameData",
                                contentValues,
                                "id = 1",
                                null
                        );
                    }
                } while (mCursor.moveToNext());
            }
        } finally {
            closeCursor(mCursor);
        }
    }

    // получение очков
    public int getScore(short forGame){
        Cursor cursor = null;
        try {
            int result = 0;
            String mNameTable = forGame == ConstShort.CLASSICAL_GAME_ID ? "ClassicalGameData" : "SurvivalGameData";
            // The query has no id filter, so the first row returned supplies the score.
            cursor = object.sqLiteDatabase.rawQuery("SELECT all_score + current_score AS all_score" +
                            " FROM " + mNameTable,
                    null);

            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("all_score"));
            }
            return result;
        } finally {
            closeCursor(cursor);
        }
    }




    // закрыть
    private void closeCursor(Cursor cursor) {

        if (cursor != null) {
            cursor.close();
        }
    }
}
