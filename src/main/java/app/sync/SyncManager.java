/*
 * Refreshes the local lyrics database from a remote JSON API. Each sync method shows a progress
 * dialog and sends one request through ApiClient. On a response, the callbacks defined here parse
 * the body, delete every row of their target table, insert one row per element of the named JSON
 * array and close the dialog. A network failure closes the dialog with a "No internet connection"
 * toast, and a parse error goes through showParsingError. Albums differ: each photo is fetched by
 * Glide on the UI thread, the album's row is inserted only when its bitmap arrives, and the
 * callback for the last array position closes the dialog.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.DatabaseHelper;

public class SyncManager {

    /**
     * Supplies the context for dialogs, toasts, database helpers and Glide, and runOnUiThread for
     * the photo loads.
     */
    public AppCompatActivity activity;

    public SyncManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Closes a sync's dialog and shows why its response could not be read. */
    void showParsingError(ProgressDialog dialog, Exception e) {
        // The dialog is dismissed before the toast appears, and the toast uses the application
        // context.
        dialog.dismiss();
        Toast.makeText(activity.getApplicationContext(),
                "Json parsing error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    public void syncAlbums() {
        // The dialog is shown before the request is sent, so every path through the callback has
        // to dismiss it.
        ProgressDialog dialog = ProgressDialog.show(
                activity, "", "Updating Lyrics . . .");
        new ApiClient(new AlbumListCallback(this, dialog))
                .request("https://lyrics-api.example/json/txt00/all_album.php", null, 0);
    }

    /**
     * Handles the album list response. It shares one dialog with its inner classes, and the dialog
     * is dismissed on failure, on a parse error, on an empty list, or by the last album's photo
     * callback.
     */
    public class AlbumListCallback implements ApiClient.ApiCallback {

        private final SyncManager syncManager;
        private final ProgressDialog dialog;

        public AlbumListCallback(SyncManager syncManager, ProgressDialog dialog) {
            this.syncManager = syncManager;
            this.dialog = dialog;
        }

        @Override
        public void onFailure(IOException e) {
            dialog.dismiss();
            Toast.makeText(syncManager.activity, "No internet connection", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            try {
                // The body is read whole as one string; an IOException while reading it is
                // declared by onResponse and not caught here.
                JSONObject reader = new JSONObject(response.body().string());
                JSONArray sys = reader.getJSONArray("album");

                // Each response builds its own helper for the delete, and every album target built
                // below reuses this same helper for its insert.
                DatabaseHelper database = new DatabaseHelper(syncManager.activity);
                SQLiteDatabase dbs = database.getWritableDatabase();
                // Old albums are deleted before any new row exists, and new rows arrive only as
                // photos load. So the table is only partly filled until the last load ends, and an
                // album whose photo fails stays absent.
                dbs.execSQL("delete from txt00_album");
                dbs.close();

                for (int i = 0; i < sys.length(); i++) {

                    JSONObject data = sys.getJSONObject(i);

                    Log.i("data", String.valueOf(data));

                    final String id_album = data.getString("id_album");
                    final String name_album = data.getString("name_album");
                    final String id_version = data.getString("id_version");
                    final String release_date = data.getString("release_date");
                    String photo = data.getString("photo");
                    final String popular_album = data.getString("popular_album");

                    // Glide must start loads on the main thread, so each album is posted there
                    // with its own loader and target. i travels along so that the last position
                    // can close the dialog; for example, three albums post loaders for positions
                    // 0, 1 and 2, and only position 2's callback dismisses.
                    syncManager.activity.runOnUiThread(new AlbumPhotoLoader(this, photo, database, id_album, name_album, id_version, release_date, popular_album, i, sys, dialog));
                }
                // an empty list has no last album to close the dialog
                if (sys.length() == 0) {
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                Log.e(AlbumListCallback.class.getSimpleName(), e.getLocalizedMessage());
                // Loaders posted for elements before the bad one still run and insert their
                // albums.
                syncManager.showParsingError(dialog, e);
            }
        }

        /**
         * Loads one album's photo with Glide, as a bitmap, into the AlbumInsertCallback that
         * stores that album's row.
         */
        public class AlbumPhotoLoader implements Runnable {
            private final AlbumListCallback callback;
            private final String photo;
            private final AlbumInsertCallback target;

            public AlbumPhotoLoader(AlbumListCallback callback, String photo, DatabaseHelper database, String id_album, String name_album, String id_version, String release_date, String popular_album, int index, JSONArray sys, ProgressDialog dialog) {
                this.callback = callback;
                this.photo = photo;
                // One target is built per album here, holding that row's values until Glide
                // delivers the bitmap.
                this.target = new AlbumInsertCallback(database, id_album, name_album, id_version, release_date, popular_album, index, sys, dialog);
            }

            @Override
            public void run() {
                // photo is passed to Glide as the load model, decoded as a Bitmap and handed to
                // this album's target.
                Glide.with(callback.syncManager.activity).asBitmap().load(photo).into(target);
            }
        }

        public class AlbumInsertCallback extends SimpleTarget<Bitmap> {
            private final String albumId;
            private final String albumName;
            private final String versionId;
            private final String releaseDate;
            private final String popularAlbum;
            /**
             * Position in the response array; only the callback for the last position dismisses
             * the dialog, whether or not earlier inserts have finished or its photo loaded.
             */
            private final int index;
            /**
             * Kept only for its length, which tells whether this target is at the last position.
             */
            private final JSONArray jsonArray;
            private final ProgressDialog dialog;
            private final DatabaseHelper databaseHelper;

            public AlbumInsertCallback(DatabaseHelper database, String id_album, String name_album, String id_version, String release_date, String popular_album, int index, JSONArray sys, ProgressDialog dialog) {
                this.databaseHelper = database;
                this.albumId = id_album;
                this.albumName = name_album;
                this.versionId = id_version;
                this.releaseDate = release_date;
                this.popularAlbum = popular_album;
                this.index = index;
                this.jsonArray = sys;
                this.dialog = dialog;
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored; these bytes become the
                // photo BLOB that getAllAlbums returns.
                resource.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] photoBytes = stream.toByteArray();

                // Each callback opens and closes the database for its own single insert.
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id_album", albumId);
                values.put("name_album", albumName);
                values.put("id_version", versionId);
                values.put("release_date", releaseDate);
                values.put("photo", photoBytes);
                values.put("popular_album", popularAlbum);
                // A repeated id_album conflicts with the primary key, so SQLiteDatabase.insert
                // returns -1 and that album is skipped.
                db.insert("txt00_album", null, values);
                db.close();

                // the last album of the response closes the progress dialog
                if (index == jsonArray.length() - 1) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // the album is not stored, but the last one still closes the dialog
                if (index == jsonArray.length() - 1) {
                    dialog.dismiss();
                }
            }
        }
    }

    public void syncMoreApps() {
        ProgressDialog dialog = ProgressDialog.show(activity, "", "Updating Lyrics . . .");
        // Follows the same dialog pattern as the other syncs, with the response handled by
        // MoreAppListCallback.
        new ApiClient(new MoreAppListCallback(this, dialog)).request("https://lyrics-api.example/json/app/more.php", null, 0);
    }

    public void syncAlbumSongs() {
        ProgressDialog dialog = ProgressDialog.show(activity, "", "Updating Lyrics . . .");
        // Handles the song-to-album links. Unlike albums, every insert runs inside onResponse, so
        // the dialog can close right after the loop.
        new ApiClient(new ApiClient.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                dialog.dismiss();
                Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject reader = new JSONObject(response.body().string());
                    JSONArray sys = reader.getJSONArray("album_song");

                    DatabaseHelper database = new DatabaseHelper(activity);

                    SQLiteDatabase dbs = database.getWritableDatabase();
                    // Old links are deleted first, so a parsing error partway through leaves only
                    // the rows before it, closes the dialog and shows the error.
                    dbs.execSQL("delete from txt00_song_album");
                    dbs.close();

                    for (int i = 0; i < sys.length(); i++) {

                        JSONObject data = sys.getJSONObject(i);
                        // Every field is read with getString, so numeric JSON values also come
                        // back as text, for example 12 as "12", before the parsing below.
                        String id_songalbum = data.getString("id_song_album");
                        String id_song = data.getString("id_song");
                        String id_album = data.getString("id_album");
                        String track = data.getString("track");

                        // Both values must be whole-number strings; Integer.parseInt throws
                        // NumberFormatException, handled below like a JSONException.
                        int id_songalbum_int = Integer.parseInt(id_songalbum);
                        int track_int = Integer.parseInt(track);

                        SQLiteDatabase db = database.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        // id_song_album is the primary key, so a repeated value makes insert
                        // return -1 and that link is skipped.
                        values.put("id_song_album", id_songalbum_int);
                        values.put("id_song", id_song);
                        values.put("id_album", id_album);
                        values.put("track", track_int);
                        db.insert("txt00_song_album", null, values);
                        db.close();
                    }
                    // Reached only after every element is inserted; an empty array deletes all
                    // links and closes the dialog at once.
                    dialog.dismiss();
                } catch (JSONException | NumberFormatException e) {
                    Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
                    showParsingError(dialog, e);
                }
            }
        }).request("https://lyrics-api.example/json/txt00/album_song.php", null, 0);
    }

    public void syncSongs() {
        ProgressDialog dialog = ProgressDialog.show(activity, "", "Updating Lyrics . . .");
        new ApiClient(new ApiClient.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                dialog.dismiss();
                Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject reader = new JSONObject(response.body().string());
                    JSONArray sys = reader.getJSONArray("song");

                    DatabaseHelper database = new DatabaseHelper(activity);

                    SQLiteDatabase dbs = database.getWritableDatabase();
                    // Clearing first means that an empty array leaves no songs, and a parse error
                    // partway through keeps only the songs before it.
                    dbs.execSQL("delete from txt00_song");
                    dbs.close();

                    for (int i = 0; i < sys.length(); i++) {

                        JSONObject data = sys.getJSONObject(i);
                        String id_song = data.getString("id_song");
                        String name_song = data.getString("name_song");
                        String id_version = data.getString("id_version");
                        String hangeul = data.getString("hangeul");
                        String romanization = data.getString("romanization");
                        String english = data.getString("english");
                        // ContentValues is keyed by column name, so reading the fields in a
                        // different order from the table's columns does not matter.
                        String id_status = data.getString("id_status");
                        String popular_song = data.getString("popular_song");

                        SQLiteDatabase db = database.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("id_song", id_song);
                        values.put("name_song", name_song);
                        values.put("id_status", id_status);
                        values.put("hangeul", hangeul);
                        values.put("romanization", romanization);
                        values.put("english", english);
                        values.put("id_version", id_version);
                        // popular_song arrives as text; the INT column's integer affinity stores
                        // numeric text such as "1" as the number 1.
                        values.put("popular_song", popular_song);
                        db.insert("txt00_song", null, values);
                        db.close();
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    // A missing field throws JSONException at that element, which closes the
                    // dialog and keeps the songs inserted before it.
                    Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
                    showParsingError(dialog, e);
                }
            }
        }).request("https://lyrics-api.example/json/txt00/all_song.php", null, 0);
    }

    public void syncVersions() {
        ProgressDialog dialog = ProgressDialog.show(activity, "", "Updating Lyrics . . .");
        new ApiClient(new ApiClient.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                dialog.dismiss();
                Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject reader = new JSONObject(response.body().string());
                    JSONArray sys = reader.getJSONArray("version");

                    DatabaseHelper database = new DatabaseHelper(activity);

                    SQLiteDatabase dbs = database.getWritableDatabase();
                    // Version rows feed the join in getAllAlbums, so while this table is empty no
                    // album is listed.
                    dbs.execSQL("delete from version");
                    dbs.close();

                    for (int i = 0; i < sys.length(); i++) {
                        JSONObject data = sys.getJSONObject(i);
                        String id_version = data.getString("id_version");
                        String name_version = data.getString("name_version");

                        SQLiteDatabase db = database.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("id_version", id_version);
                        values.put("name_version", name_version);
                        db.insert("version", null, values);
                        db.close();
                    }
                    // Dismissed after every version is stored; an empty array clears the table and
                    // closes the dialog at once.
                    dialog.dismiss();
                } catch (JSONException e) {
                    // As in the other syncs, a parse error closes the dialog and shows a long toast.
                    showParsingError(dialog, e);
                }
            }
        }).request("https://lyrics-api.example/json/version.php", null, 0);
    }

    public void syncStatuses() {

        ProgressDialog dialog = ProgressDialog.show(activity, "", "Updating Lyrics . . .");
        new ApiClient(new ApiClient.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                dialog.dismiss();
                Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject reader = new JSONObject(response.body().string());
                    JSONArray sys = reader.getJSONArray("status");

                    DatabaseHelper database = new DatabaseHelper(activity);

                    SQLiteDatabase dbs = database.getWritableDatabase();
                    // Status rows map an id_status to a name, while the songs store only the id.
                    dbs.execSQL("delete from status");
                    dbs.close();

                    for (int i = 0; i < sys.length(); i++) {
                        JSONObject data = sys.getJSONObject(i);

                        String id_status = data.getString("id_status");
                        String name_status = data.getString("name_status");

                        SQLiteDatabase db = database.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("id_status", id_status);
                        values.put("name_status", name_status);
                        db.insert("status", null, values);
                        db.close();
                    }
                    // Dismissed after every status is stored; an empty array clears the table and
                    // closes the dialog at once.
                    dialog.dismiss();
                } catch (JSONException e) {
                    showParsingError(dialog, e);
                }
            }
        }).request("https://lyrics-api.example/json/status.php", null, 0);
    }
}
