/*
 * Before anything is inflated, onCreate reads the stored theme state and sets AppCompat's default
 * night mode, then wires up both lists and fills them through loadSongs. loadSongs hands both
 * adapters the same favoriteIds list, so a heart tapped in either list changes the list the other
 * one reads. The lists are rebuilt each time the window regains focus. The Update item only starts
 * SyncManager's six syncs, and the Theme item toggles the stored state between 0 and 1.
 */
package app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.SongArrayAdapter;
import app.adapter.SongRecyclerAdapter;
import app.data.DatabaseHelper;
import app.data.Song;
import app.sync.SyncManager;
import noviaprims.txt.R;

/**
 * The launcher: all songs above, the favorite songs below, and a menu to update the catalog and
 * to flip the theme.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Item ids given to menu.add and matched in onOptionsItemSelected; the tests also select menu
     * items by these ids.
     */
    public static final int MENU_UPDATE = 1;
    public static final int MENU_THEME = 2;

    private DatabaseHelper database;
    private RecyclerView songList;
    private ListView favoriteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        database = new DatabaseHelper(this);
        // Set before super.onCreate so AppCompat creates this activity in the stored mode.
        applyTheme(database.getThemeState());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        songList = findViewById(R.id.list_song);
        // A RecyclerView lays out no rows until it has a LayoutManager.
        songList.setLayoutManager(new LinearLayoutManager(this));
        favoriteList = findViewById(R.id.list_fav);
        loadSongs();
    }

    /** Reloads both lists, so they show what a sync or the lyrics screen changed meanwhile. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            loadSongs();
        }
    }

    private void loadSongs() {
        ArrayList<Song> songs = new ArrayList<>(database.getAllSongs());
        ArrayList<String> favoriteIds = database.getFavoriteIds();
        ArrayList<Song> favorites = new ArrayList<>();
        for (Song song : songs) {
            // Favorites keep the all-songs order: with songs S1, S2 and favoriteIds [S2],
            // favorites is [S2], and an id with no matching song is left out.
            if (favoriteIds.contains(song.id)) {
                favorites.add(song);
            }
        }
        songList.setAdapter(new SongRecyclerAdapter(this, songs, favoriteIds));
        favoriteList.setAdapter(new SongArrayAdapter(this, R.layout.cardview_song, favorites, favoriteIds));
    }

    private static void applyTheme(int state) {
        AppCompatDelegate.setDefaultNightMode(state == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_UPDATE, Menu.NONE, "Update");
        menu.add(Menu.NONE, MENU_THEME, Menu.NONE, "Theme");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_UPDATE) {
            SyncManager sync = new SyncManager(this);
            // Nothing is reloaded here; the lists refresh when the window next regains focus.
            sync.syncVersions();
            sync.syncStatuses();
            sync.syncAlbums();
            sync.syncSongs();
            sync.syncAlbumSongs();
            sync.syncMoreApps();
            return true;
        }
        if (item.getItemId() == MENU_THEME) {
            // Any state other than 1 becomes 1: stored 0 gives 1 and night mode, stored 1 gives 0
            // and day mode.
            int state = database.getThemeState() == 1 ? 0 : 1;
            database.setThemeState(state);
            applyTheme(state);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
