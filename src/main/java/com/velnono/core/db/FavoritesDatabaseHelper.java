/*
 * Stores favorites in one SQLite table of id, explore type and the time they were added, and
 * rebuilds the saved places from the content held by DataManager. Adding, removing and checking go
 * by id alone. Reading all of them joins each stored row back to its explore object, so the result
 * depends on the content currently loaded.
 */
package com.velnono.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnono.core.helper.DataManager;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreType;

import java.util.ArrayList;

/**
 * The places saved as favorites, by id and explore type; the objects themselves come from the
 * current content.
 */
public class FavoritesDatabaseHelper extends SQLiteOpenHelper
{
    private static final String TAG = FavoritesDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "favorites";

    public FavoritesDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id is the primary key, so a place holds at most one row whatever its type.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, type INTEGER NOT NULL, added INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void addFavorite(ExploreObject exploreObject)
    {
        ContentValues values = new ContentValues();
        values.put("id", exploreObject.getId());
        values.put("type", exploreObject.getExploreType().getType());
        // Milliseconds since the epoch; the only column getAllFavorites sorts by.
        values.put("added", System.currentTimeMillis());
        // Re-adding an existing id replaces its row with a fresh time, which moves it to the end
        // of getAllFavorites: favorites A, B, then A again read back as B, A.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(ExploreObject exploreObject)
    {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{exploreObject.getId()});
    }

    public boolean isFavorite(ExploreObject exploreObject)
    {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "id = ?", new String[]{exploreObject.getId()}, null, null, null)) {
            // True when at least one row matches; the try block closes the cursor either way.
            return cursor.moveToFirst();
        }
    }

    /**
     * In the order they were added; a favorite that the content no longer has is left out.
     */
    public ArrayList<ExploreObject> getAllFavorites()
    {
        ArrayList<ExploreObject> favorites = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "type"}, null, null, null, null, "added")) {
            while (cursor.moveToNext()) {
                // Columns follow the projection: 0 is the id, 1 is the stored type number.
                ExploreObject exploreObject = DataManager.getInstance().getExploreObjectForExploreType(ExploreType.getExploreType(cursor.getInt(1)), cursor.getString(0));
                if (exploreObject != null) {
                    favorites.add(exploreObject);
                }
            }
        }
        return favorites;
    }
}
