/*
 * Keeps the app's lyrics catalog in a local SQLite database and reads it back for the screens.
 * onCreate builds the album, song, song-to-album, favorite, status, version, more-apps and theme
 * tables. onUpgrade drops all of these except theme and then calls onCreate again, so synced data
 * is erased while the theme row survives. Favorites are rows in txt00_fav, looked up by song id.
 * The list getters map cursor rows to Album, Song and MoreApp objects by column position, and the
 * theme methods read and write the state of the single 'tema' row.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on an existing
        // database, which empties every synced table.
        super(context, "txt00_lyrics", null, 3);
    }

    //create database
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE txt00_album(id_album VARCHAR(12) PRIMARY KEY, name_album VARCHAR(100), id_version VARCHAR(1), release_date date, photo BLOB, popular_album INT(1))");
        db.execSQL("CREATE TABLE txt00_song(id_song VARCHAR(10) PRIMARY KEY, name_song VARCHAR(100), id_status VARCHAR(4), id_version VARCHAR(1), hangeul TEXT, romanization TEXT, english TEXT, popular_song INT(1))");
        db.execSQL("CREATE TABLE txt00_song_album(id_song_album INT(10) PRIMARY KEY, id_song VARCHAR(10), id_album VARCHAR(12), track INT(2))");
        // id_fav gets a random UUID, so the key never stops the same song from being stored twice.
        db.execSQL("CREATE TABLE txt00_fav(id_fav VARCHAR(36) PRIMARY KEY, id_song VARCHAR(10))");
        db.execSQL("CREATE TABLE status(id_status VARCHAR(4) PRIMARY KEY, name_status VARCHAR(30))");
        db.execSQL("CREATE TABLE version(id_version VARCHAR(1) PRIMARY KEY, name_version VARCHAR(10))");
        db.execSQL("CREATE TABLE more(id_app VARCHAR(9) PRIMARY KEY, name_app VARCHAR(100), link VARCHAR(100), icon_app BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS theme(tema VARCHAR(4) PRIMARY KEY, state INT(1))");
        // The theme table holds a single row keyed 'tema'; its state starts at 0, and an upgrade
        // keeps the stored row.
        db.execSQL("INSERT OR IGNORE INTO theme(tema, state) VALUES ('tema', '0')");
    }

    //update database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS txt00_album");
        db.execSQL("DROP TABLE IF EXISTS txt00_song");
        db.execSQL("DROP TABLE IF EXISTS txt00_song_album");
        db.execSQL("DROP TABLE IF EXISTS txt00_fav");
        db.execSQL("DROP TABLE IF EXISTS status");
        db.execSQL("DROP TABLE IF EXISTS version");
        db.execSQL("DROP TABLE IF EXISTS more");
        // theme is created with IF NOT EXISTS and seeded with INSERT OR IGNORE, so running
        // onCreate over the kept theme table leaves its stored state as it was.
        onCreate(db);
    }

    //favorite section
    public boolean isFavorite(String songId) {
        String query = "SELECT * FROM txt00_fav WHERE id_song = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(songId)});
        int count = cursor.getCount();
        cursor.close();

        // Any number of matching rows gives true, including duplicates of the same song.
        return count > 0;
    }

    public ArrayList<String> getFavoriteIds() {
        ArrayList<String> favoriteIds = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM txt00_fav", null);
        if (cursor.moveToFirst()) {
            do {
                // Column 1 is id_song, following the CREATE TABLE order id_fav, id_song; a song
                // added twice appears twice in the list.
                favoriteIds.add(cursor.getString(1));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return favoriteIds;
    }

    public void addFavorite(String songId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id_fav", UUID.randomUUID().toString());
        cv.put("id_song", songId);
        db.insert("txt00_fav", null, cv);
        // After this close, the next getWritableDatabase call opens the database again.
        db.close();
    }

    public void removeFavorite(String songId) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row for the song, including duplicates made by repeated addFavorite calls.
        db.execSQL("delete from txt00_fav where id_song=?", new Object[]{songId});
        db.close();
    }
    //end favorite section

    //get data method
    public ArrayList<Album> getAllAlbums() {
        ArrayList<Album> albumList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // The comma join keeps only albums whose id_version has a row in version, so albums are
        // missing until versions are synced. Rows come in descending order of the stored
        // release_date value.
        Cursor cursor = db.rawQuery("SELECT a.id_album, a.name_album, v.name_version, a.release_date, a.photo FROM txt00_album a,version v WHERE a.id_version = v.id_version ORDER BY a.release_date DESC", null);

        if (cursor.moveToFirst()) {
            do {
                Album album = new Album(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getBlob(4));
                albumList.add(album);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return albumList;
    }

    public List<Song> getAllSongs() {
        List<Song> songList = new ArrayList<>();

        SQLiteDatabase db = getWritableDatabase();
        // SELECT * relies on the CREATE TABLE column order read below: 0 id_song, 1 name_song, 2
        // id_status, 3 id_version, 4 hangeul, 5 romanization, 6 english, 7 popular_song. So
        // song.status holds the status id, not its name.
        Cursor cursor = db.rawQuery("SELECT * FROM txt00_song", null);

        if (cursor.moveToFirst()) {
            do {
                Song song = new Song();
                song.id = cursor.getString(0);
                song.name = cursor.getString(1);
                song.status = cursor.getString(2);
                song.version = cursor.getString(3);
                song.hangeul = cursor.getString(4);
                song.romanization = cursor.getString(5);
                song.english = cursor.getString(6);
                song.popular = cursor.getString(7);
                songList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songList;
    }

    public ArrayList<MoreApp> getAllMoreApps() {
        ArrayList<MoreApp> moreApps = new ArrayList<>();

        SQLiteDatabase db = getWritableDatabase();
        // Columns come in the order id_app, name_app, link, icon_app, and rows are sorted by app
        // name.
        Cursor cursor = db.rawQuery("SELECT * FROM more ORDER BY name_app", null);

        if (cursor.moveToFirst()) {
            do {
                MoreApp moreApp = new MoreApp(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3));
                moreApps.add(moreApp);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return moreApps;
    }

    public void setThemeState(int state) {
        SQLiteDatabase db = getWritableDatabase();
        // state is an int, so the built SQL can only hold digits in the value.
        db.execSQL("update theme set state = '" + state + "' where theme.tema = 'tema'");
        db.close();
    }

    public int getThemeState() {
        SQLiteDatabase db = getReadableDatabase();

        // Selects the row keyed 'tema' that onCreate seeds, with state as column 1.
        Cursor c = db.query("theme", new String[]{"tema", "state"}, "tema=?", new String[]{"tema"}, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }

        // getInt reads the seeded text '0', and the digit strings written by setThemeState, as
        // numbers.
        int state = c.getInt(1);
        c.close();
        return state;
    }
}
