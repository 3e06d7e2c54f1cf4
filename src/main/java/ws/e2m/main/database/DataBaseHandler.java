/*
 * Persists sync results in SQLite. Each insertorupdate method turns its model list into one
 * ContentValues row per item and passes the rows to replaceRows, which writes them in one
 * transaction with replace-on-conflict. Every table's primary key pairs EventID with ID
 * (LastUpdate pairs DataType with EventID), so writing the same pair again replaces the earlier
 * row, while the same ID under another event is a separate row. insertLastUpdateTime records, per
 * type and event, when data was last taken.
 */
package ws.e2m.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ws.e2m.main.models.AppSettings;
import ws.e2m.main.models.EntityOptions;
import ws.e2m.main.models.MenuGroup;

/**
 * The app's local store: menu groups, app settings, session entity options and the last update
 * time of each data type per event. Rows are keyed by event and ID.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "e2m.db";
    /**
     * SQLiteOpenHelper stores this number in the file. onCreate runs only for a new file, and
     * raising the number makes it call onUpgrade on devices that hold a lower one.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Opens nothing yet: the file is created or opened on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The DisplayOrder columns of AppSettings and EntityOptions are TEXT, so ORDER BY on them
     * compares as text ('10' before '9'), while HomeMenuDisplayOrder is INTEGER.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE MenuGroup (ID TEXT, EventID TEXT, Name TEXT, ImageURL TEXT,"
                + " HomeMenuDisplayOrder INTEGER, MenuGroupIconLocalPath TEXT, PRIMARY KEY (EventID, ID))");
        db.execSQL("CREATE TABLE AppSettings (EventID TEXT, EntityID TEXT, EntityName TEXT, ID TEXT,"
                + " Type TEXT, OptionCode TEXT, IsActive TEXT, Name TEXT, Descr TEXT, ImageURL TEXT,"
                + " ImageBlob BLOB, OffsetImageURL TEXT, OffsetImageBlob BLOB, IsOffset TEXT, OffsetName TEXT,"
                + " OffsetDescr TEXT, CaptionKey TEXT, DisplayOrder TEXT, PRIMARY KEY (EventID, ID))");
        db.execSQL("CREATE TABLE EntityOptions (EventID TEXT, ID TEXT, Name TEXT, ParentID TEXT,"
                + " Description TEXT, DisplayOrder TEXT, EntityType TEXT, ImageURI TEXT, EntityIconBlob BLOB,"
                + " ImageURIOff TEXT, EntityIconBlobOff BLOB, IsActive TEXT, OptionCode TEXT, OptionType TEXT,"
                + " NameOff TEXT, PRIMARY KEY (EventID, ID))");
        db.execSQL("CREATE TABLE LastUpdate (DataType TEXT, EventID TEXT, LastUpdateTime TEXT,"
                + " PRIMARY KEY (DataType, EventID))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * execSQL runs one statement with no bind arguments and returns nothing, so it suits
     * statements that change data, not SELECT.
     */
    public void ExecuteRequest(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /** Records the date for that type and event, through db, or through this handler when db is null. */
    public void insertLastUpdateTime(String dataType, String date, String eventId, SQLiteDatabase db) {
        // DataType and EventID form the key, so a second call for the same pair overwrites the
        // stored time instead of adding a row.
        ContentValues values = new ContentValues();
        values.put("DataType", dataType);
        values.put("EventID", eventId);
        values.put("LastUpdateTime", date);
        (db != null ? db : getWritableDatabase()).insertWithOnConflict("LastUpdate", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertorupdateMenuGroup(List<MenuGroup> menuGroups) {
        List<ContentValues> rows = new ArrayList<>();
        // Null items are skipped. An empty list still reaches replaceRows and commits an empty
        // transaction, changing nothing.
        for (MenuGroup menuGroup : menuGroups) {
            if (menuGroup == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("ID", menuGroup.getId());
            values.put("EventID", menuGroup.getEventId());
            values.put("Name", menuGroup.getName());
            values.put("ImageURL", menuGroup.getImageUrl());
            // Stored as INTEGER; a group whose JSON had no order arrives here as 0.
            values.put("HomeMenuDisplayOrder", menuGroup.getHomeMenuDisplayOrder());
            values.put("MenuGroupIconLocalPath", menuGroup.getMenuGroupIconLocalPath());
            rows.add(values);
        }
        replaceRows("MenuGroup", rows);
    }

    public void insertorupdateAppSettings(List<AppSettings> appSettingsList) {
        List<ContentValues> rows = new ArrayList<>();
        for (AppSettings appSettings : appSettingsList) {
            ContentValues values = new ContentValues();
            // Each field is copied to one column; the two byte arrays become BLOB values and may
            // be null.
            values.put("EventID", appSettings.eventId);
            values.put("EntityID", appSettings.entityId);
            values.put("EntityName", appSettings.entityName);
            values.put("ID", appSettings.Id);
            values.put("Type", appSettings.type);
            values.put("OptionCode", appSettings.optionCode);
            values.put("IsActive", appSettings.isActive);
            values.put("Name", appSettings.name);
            values.put("Descr", appSettings.descr);
            values.put("ImageURL", appSettings.imageUrl);
            values.put("ImageBlob", appSettings.imageBlob);
            values.put("OffsetImageURL", appSettings.OffsetImageURL);
            values.put("OffsetImageBlob", appSettings.offsetImageBlob);
            values.put("IsOffset", appSettings.isOffset);
            values.put("OffsetName", appSettings.offsetName);
            values.put("OffsetDescr", appSettings.offsetDescr);
            values.put("CaptionKey", appSettings.captionKey);
            values.put("DisplayOrder", appSettings.displayOrder);
            rows.add(values);
        }
        replaceRows("AppSettings", rows);
    }

    public void insertorupdateEntityOptions(List<EntityOptions> entityOptionsList) {
        List<ContentValues> rows = new ArrayList<>();
        for (EntityOptions entityOptions : entityOptionsList) {
            ContentValues values = new ContentValues();
            values.put("EventID", entityOptions.eventID);
            values.put("ID", entityOptions.ID);
            values.put("Name", entityOptions.Name);
            values.put("ParentID", entityOptions.ParentID);
            values.put("Description", entityOptions.Description);
            values.put("DisplayOrder", entityOptions.DisplayOrder);
            values.put("EntityType", entityOptions.EntityType);
            values.put("ImageURI", entityOptions.ImageURI);
            values.put("EntityIconBlob", entityOptions.EntityIconBlob);
            values.put("ImageURIOff", entityOptions.ImageURIOff);
            values.put("EntityIconBlobOff", entityOptions.EntityIconBlobOff);
            values.put("IsActive", entityOptions.IsActive);
            values.put("OptionCode", entityOptions.OptionCode);
            values.put("OptionType", entityOptions.OptionType);
            values.put("NameOff", entityOptions.NameOff);
            rows.add(values);
        }
        replaceRows("EntityOptions", rows);
    }

    /** Inserts or replaces each row, keyed by event and ID, in one transaction. */
    private void replaceRows(String table, List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // If an insert throws, endTransaction runs without setTransactionSuccessful and the whole
        // batch is rolled back, so a list is stored whole or not at all, with one commit instead
        // of one per row.
        db.beginTransaction();
        try {
            for (ContentValues values : rows) {
                // CONFLICT_REPLACE deletes the row holding the same key and inserts this one, so a
                // row for E1 and ID 1 written twice keeps only the later values.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
