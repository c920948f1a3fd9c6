/*
 * A local HttpServer on a free port answers from the routes map, and the lyrics.api property
 * points ApiClient's URLs at it before MainActivity starts. Each test serves JSON and starts the
 * syncs, either through the Update item or a SyncManager. It then polls the main looper until
 * every shown dialog has closed, because OkHttp and Glide finish on other threads and post back.
 * Finally it checks table contents and order, or the toasts that failures leave.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.MainActivity;
import app.data.Album;
import app.data.DatabaseHelper;
import app.data.MoreApp;
import app.data.Song;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /**
     * The first four bytes of any PNG file; stored photos and icons are compared against it to
     * show they were saved as PNG.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private final Map<String, byte[]> routes = new HashMap<>();
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private DatabaseHelper database;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = routes.getOrDefault(path, new byte[0]);
            // An unknown path gets 404 and an empty body; a length of 0 makes HttpServer send the
            // body chunked.
            exchange.sendResponseHeaders(routes.containsKey(path) ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A URL made of the API address plus json/version.php then reaches this server at
        // /json/version.php.
        System.setProperty("lyrics.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        database = new DatabaseHelper(controller.get());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop(0);
        // Cleared so later tests go back to the built-in API address.
        System.clearProperty("lyrics.api");
    }

    private void serve(String path, String json) {
        // Lets JSON be written with single quotes: {'a': '1'} is served as {"a": "1"}.
        routes.put(path, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Idles the main looper until done holds, for ten seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms. idle runs the callbacks that ApiClient and Glide posted to
        // the main looper, and the sleep lets their threads progress.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test when the condition never held within the ten seconds.
        assertTrue(done.getAsBoolean());
    }

    private static void awaitDialogs() throws InterruptedException {
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private int count(String table) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT * FROM " + table, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void updateReplacesEveryTableWithTheApisRows() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A real 4 × 4 PNG, so Glide can decode it and the callbacks have a bitmap to compress.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        routes.put("/img.png", image.toByteArray());
        String img = System.getProperty("lyrics.api") + "img.png";
        serve("/json/version.php", "{'version': [{'id_version': '1', 'name_version': 'KR'}, {'id_version': '2', 'name_version': 'JP'}]}");
        serve("/json/status.php", "{'status': [{'id_status': 'NEW', 'name_status': 'New release'}]}");
        // A3 points at version 9, which the version rows lack; the test expects it to be absent
        // from getAllAlbums.
        serve("/json/txt00/all_album.php", "{'album': ["
                + "{'id_album': 'A1', 'name_album': 'Older', 'id_version': '1', 'release_date': '2019-03-01', 'photo': '" + img + "', 'popular_album': '1'},"
                + "{'id_album': 'A2', 'name_album': 'Newer', 'id_version': '2', 'release_date': '2021-11-20', 'photo': '" + img + "', 'popular_album': '0'},"
                + "{'id_album': 'A3', 'name_album': 'No version', 'id_version': '9', 'release_date': '2022-01-01', 'photo': '" + img + "', 'popular_album': '0'}]}");
        serve("/json/txt00/all_song.php", "{'song': [{'id_song': 'S1', 'name_song': 'One', 'id_version': '1', 'hangeul': 'han',"
                + " 'romanization': 'rom', 'english': 'eng', 'id_status': 'NEW', 'popular_song': '1'}]}");
        serve("/json/txt00/album_song.php", "{'album_song': [{'id_song_album': '1', 'id_song': 'S1', 'id_album': 'A1', 'track': '3'},"
                + " {'id_song_album': '2', 'id_song': 'S1', 'id_album': 'A2', 'track': '1'}]}");
        serve("/json/app/more.php", "{'more': [{'id_app': 'Z', 'name_app': 'Zither', 'link': 'z', 'icon_app': '" + img + "'},"
                + " {'id_app': 'B', 'name_app': 'Banjo', 'link': 'b', 'icon_app': '" + img + "'}]}");
        // A stale song the update must remove, since only S1 is expected afterwards.
        database.getWritableDatabase().execSQL("INSERT INTO txt00_song(id_song, name_song) VALUES ('OLD', 'stale')");

        shadowOf(controller.get()).clickMenuItem(MainActivity.MENU_UPDATE);
        awaitDialogs();

        List<Song> songs = database.getAllSongs();
        assertEquals(1, songs.size());
        assertEquals("han", songs.get(0).hangeul);
        assertEquals(2, count("txt00_song_album"));
        assertEquals(1, count("status"));

        List<Album> albums = database.getAllAlbums();
        assertEquals(2, albums.size());
        // The newest release is expected first, with its version id 2 resolved to the name JP.
        assertEquals("Newer", albums.get(0).name);
        assertEquals("JP", albums.get(0).version);
        assertEquals("Older", albums.get(1).name);
        assertArrayEquals(PNG, Arrays.copyOf(albums.get(1).photo, 4));

        List<MoreApp> apps = database.getAllMoreApps();
        // Served as Zither then Banjo, but expected back as Banjo then Zither.
        assertEquals("Banjo", apps.get(0).name);
        assertEquals("Zither", apps.get(1).name);
        assertArrayEquals(PNG, Arrays.copyOf(apps.get(1).icon, 4));
    }

    @Test
    public void refusedConnectionClosesEachDialogWithAToast() throws Exception {
        // With the server gone every request is refused, so each of the six syncs should close its
        // dialog with the no-connection toast.
        server.stop(0);

        shadowOf(controller.get()).clickMenuItem(MainActivity.MENU_UPDATE);
        awaitDialogs();

        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badJsonClosesEachDialogWithAParsingError() throws Exception {
        // Each endpoint breaks differently: text that is not JSON, missing keys, the wrong array
        // name, an empty track number and a top-level array, so each of the six syncs fails to
        // parse.
        serve("/json/version.php", "not json");
        serve("/json/status.php", "{'status': [{'id_status': 'NEW'}]}");
        serve("/json/txt00/all_album.php", "{'album': [{'id_album': 'A1'}]}");
        serve("/json/txt00/all_song.php", "{'songs': []}");
        serve("/json/txt00/album_song.php", "{'album_song': [{'id_song_album': '1', 'id_song': 'S1', 'id_album': 'A1', 'track': ''}]}");
        serve("/json/app/more.php", "[]");

        shadowOf(controller.get()).clickMenuItem(MainActivity.MENU_UPDATE);
        awaitDialogs();

        assertEquals(6, ShadowToast.shownToastCount());
        // Two of the six messages are checked by text: the missing status name and the empty
        // track.
        assertTrue(ShadowToast.showedToast("Json parsing error: No value for name_status"));
        assertTrue(ShadowToast.showedToast("Json parsing error: For input string: \"\""));
    }

    @Test
    public void emptyListsAndFailedLastImagesCloseTheDialogs() throws Exception {
        String missing = System.getProperty("lyrics.api") + "missing.png";
        // Calls two syncs directly so only the albums and more-app paths run.
        SyncManager sync = new SyncManager(controller.get());
        serve("/json/txt00/all_album.php", "{'album': []}");
        // First round: no albums, and one app whose icon gets 404, so the last icon's failure must
        // close the dialog.
        serve("/json/app/more.php", "{'more': [{'id_app': 'Z', 'name_app': 'Zither', 'link': 'z', 'icon_app': '" + missing + "'}]}");
        sync.syncAlbums();
        sync.syncMoreApps();
        awaitDialogs();

        // The second round swaps the cases: one album whose photo fails, and no apps, which closes
        // the more dialog at once.
        serve("/json/txt00/all_album.php", "{'album': [{'id_album': 'A1', 'name_album': 'Older', 'id_version': '1',"
                + " 'release_date': '2019-03-01', 'photo': '" + missing + "', 'popular_album': '1'}]}");
        serve("/json/app/more.php", "{'more': []}");
        sync.syncAlbums();
        sync.syncMoreApps();
        awaitDialogs();
        // Neither round counts as a failure, so no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
