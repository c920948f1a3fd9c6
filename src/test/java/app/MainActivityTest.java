/*
 * Robolectric runs MainActivity on a real DatabaseHelper whose song table gets two rows before the
 * activity starts, so onCreate's first loadSongs shows them. Tests tap rows and hearts, then read
 * row texts, the resource id behind each heart drawable, the stored favorites and AppCompat's
 * night mode. Every activity the tests start is recorded and walked through pause, stop and
 * destroy afterwards. The row helpers idle the main looper first so that pending layout has run.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.data.DatabaseHelper;
import noviaprims.txt.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private DatabaseHelper database;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Rows are inserted before start so the activity's first load sees both songs; Robolectric
        // gives each test fresh app data.
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        addSong("S1", "First Song", "NEW", "han one", "rom one", "eng one");
        addSong("S2", "Second Song", "OLD", "han two", "rom two", "eng two");
        activity = start(MainActivity.class, null);
    }

    private void addSong(String id, String name, String status, String hangeul, String romanization, String english) {
        ContentValues values = new ContentValues();
        values.put("id_song", id);
        values.put("name_song", name);
        values.put("id_status", status);
        values.put("hangeul", hangeul);
        values.put("romanization", romanization);
        values.put("english", english);
        // Only these columns are set: status is what status_song shows, and the lyric texts are
        // what the lyrics screen must show.
        database.getWritableDatabase().insert("txt00_song", null, values);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private View songRow(int position) {
        // getChildAt counts laid-out children, so a position matches a row only while every row is
        // on screen, as both are here.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.list_song)).getChildAt(position);
    }

    private View favoriteRow(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(R.id.list_fav)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int heart(View row) {
        // Robolectric records the resource a drawable was created from, so hearts are compared
        // against R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.btn_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void songsShowAsRowsWithTitleAndStatus() {
        assertEquals("First Song", text(songRow(0), R.id.name_song));
        assertEquals("NEW", text(songRow(0), R.id.status_song));
        assertEquals("Second Song", text(songRow(1), R.id.name_song));
        assertEquals(R.drawable.ic_favorite_border, heart(songRow(1)));
    }

    @Test
    public void heartsAddAndRemoveFavoritesInBothLists() {
        songRow(1).findViewById(R.id.btn_fav).performClick();
        assertTrue(database.isFavorite("S2"));
        assertEquals(R.drawable.ic_favorite, heart(songRow(1)));

        // Calling the focus callback directly runs loadSongs, which rebuilds favorites as [S2].
        activity.onWindowFocusChanged(true);
        assertEquals("Second Song", text(favoriteRow(0), R.id.name_song));
        assertEquals(R.drawable.ic_favorite, heart(favoriteRow(0)));
        // The favorites adapter keeps its rows and only rebinds, so row 0 stays and its heart
        // turns to the border.
        favoriteRow(0).findViewById(R.id.btn_fav).performClick();
        assertFalse(database.isFavorite("S2"));
        assertEquals(R.drawable.ic_favorite_border, heart(favoriteRow(0)));
        favoriteRow(0).findViewById(R.id.btn_fav).performClick();
        assertTrue(database.isFavorite("S2"));
        assertEquals(R.drawable.ic_favorite, heart(favoriteRow(0)));

        songRow(1).findViewById(R.id.btn_fav).performClick();
        assertFalse(database.isFavorite("S2"));
        assertEquals(R.drawable.ic_favorite_border, heart(songRow(1)));
        activity.onWindowFocusChanged(true);
        // After S2 leaves the favorites, a reload leaves the favorites list empty.
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_fav)).getCount());
    }

    private String lyricsShown(int id) {
        // Each started intent can be taken only once, which is why every lookup follows its own
        // tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LyricsActivity.class.getName(), intent.getComponent().getClassName());
        LyricsActivity lyrics = start(LyricsActivity.class, intent);
        return ((TextView) lyrics.findViewById(id)).getText().toString();
    }

    @Test
    public void rowTapInEitherListOpensTheSongsLyrics() {
        songRow(1).performClick();
        assertEquals("han two", lyricsShown(R.id.txt_han));
        songRow(1).performClick();
        assertEquals("rom two", lyricsShown(R.id.txt_rom));
        songRow(1).performClick();
        assertEquals("eng two", lyricsShown(R.id.txt_eng));

        // Stored directly, so only the reload puts S1 at favorites row 0.
        database.addFavorite("S1");
        activity.onWindowFocusChanged(true);
        favoriteRow(0).performClick();
        assertEquals("han one", lyricsShown(R.id.txt_han));
    }

    @Test
    public void themeItemFlipsTheStoredStateAndNightMode() {
        // The initial state is not 1, so one flip stores 1 and turns on night mode.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_THEME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, database.getThemeState());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        tearDown();
        // Reset so the next assert can pass only if the new activity's onCreate restores night
        // mode from the database.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        MainActivity next = start(MainActivity.class, null);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Runs the schema upgrade from 2 to 3 by hand; the stored theme must survive it.
        database.onUpgrade(database.getWritableDatabase(), 2, 3);
        assertEquals(1, database.getThemeState());

        // Flipping back turns 1 into 0 and selects day mode.
        shadowOf(next).clickMenuItem(MainActivity.MENU_THEME);
        assertEquals(0, database.getThemeState());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
