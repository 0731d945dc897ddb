/*
 * Creates the schema by executing, as SQL, the text inside each table element of the database XML
 * resource. This runs both for a new database file and on an upgrade to version 2.
 */
package com.calrania.cars.database;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrania.cars.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so createTable can load the XML resource when SQLiteOpenHelper calls back.
     */
    private Context context;

    DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a target version of 2 reruns the creation SQL; any other upgrade changes nothing
        // here.
        if (newVersion == 2){
            createTable(db);
        }
    }

    // выполняет SQL из текста тегов <table> ресурса database.xml
    private void createTable(SQLiteDatabase db){
        XmlResourceParser parser = context.getResources().getXml(R.xml.database);

        try {
            int eventType = parser.getEventType();

            String tagName = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG){

                    tagName = parser.getName();
                } else if (eventType == XmlPullParser.TEXT){

                    // Text counts only while inside a table element, because tagName is cleared on
                    // each end tag and any text after it is skipped.
                    if (tagName != null && tagName.equals("table")) {

                        String tableQuery = parser.getText();

                        // One statement per table element. An SQLException thrown here is not
                        // caught below and propagates out of onCreate or onUpgrade.
                        db.execSQL(tableQuery);
                    }

                } else if (eventType == XmlPullParser.END_TAG){

                    tagName = null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {

            // A parse error ends the loop, and tables already created by earlier statements
            // remain.
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }
}
