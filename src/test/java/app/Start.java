package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.Album;
import app.data.DatabaseHelper;
import app.data.MoreApp;
import noviaprims.txt.R;

/**
 * The start, run by name (see README): Robolectric hosts the main activity with lyrics.api
 * pointing at the API stand-in, selects "Update", waits until the sync dialogs have closed, gives
 * the window its focus back and prints the rows that both lists show, then the albums and
 * the more apps stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(MainActivity.MENU_UPDATE);
        for (int i = 0; i < 600 && ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        print("Songs", activity.findViewById(R.id.list_song));
        print("Favorites", activity.findViewById(R.id.list_fav));

        DatabaseHelper database = new DatabaseHelper(activity);
        for (Album album : database.getAllAlbums()) {
            System.out.println("Album: " + album.name + " (" + album.version + ", " + album.releaseDate + ", photo " + album.photo.length + " bytes)");
        }
        for (MoreApp app : database.getAllMoreApps()) {
            System.out.println("More app: " + app.name + " (icon " + app.icon.length + " bytes)");
        }
    }

    private static void print(String title, ViewGroup list) {
        System.out.println(title + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.name_song)).getText()
                    + " [" + ((TextView) row.findViewById(R.id.status_song)).getText() + "]");
        }
    }
}
