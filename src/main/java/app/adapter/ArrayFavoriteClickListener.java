package app.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import app.data.DatabaseHelper;
import app.data.Song;

/**
 * A tap on a row's heart removes the song from the favorites if it is one, else adds it, and
 * rebinds the list.
 */
public class ArrayFavoriteClickListener implements View.OnClickListener {

    private final SongArrayAdapter adapter;
    private final Song song;

    public ArrayFavoriteClickListener(SongArrayAdapter adapter, Song song) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        toggle(adapter.database, adapter.favoriteIds, song.id);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the song's favorite state in the database and in favoriteIds; true when it is now a
     * favorite.
     */
    static boolean toggle(DatabaseHelper database, ArrayList<String> favoriteIds, String id) {
        if (database.isFavorite(id)) {
            database.removeFavorite(id);
            favoriteIds.removeAll(Collections.singleton(id));
            return false;
        }
        database.addFavorite(id);
        favoriteIds.add(id);
        return true;
    }
}
