/*
 * onFailure closes the dialog with a toast. onResponse parses the "more" array, empties the table,
 * then starts one Glide bitmap load per app. Each load that succeeds compresses the bitmap to PNG
 * and inserts that app's row, while a failed load inserts nothing. Whichever callback belongs to
 * the last index closes the dialog, and an empty array closes it at once. JSON errors go to
 * SyncManager.showParsingError with the same dialog.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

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

/**
 * Replaces the more table with the API's apps; each app's row is inserted once its icon has
 * loaded, as PNG bytes, and the last app's row, or its failed icon, closes the dialog.
 */
public class MoreAppListCallback implements ApiClient.ApiCallback {

    private final SyncManager syncManager;
    private final ProgressDialog dialog;

    public MoreAppListCallback(SyncManager syncManager, ProgressDialog dialog) {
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
            // A missing "more" key, or a body that is not a JSON object such as "[]", throws
            // JSONException and takes the parsing-error path.
            JSONArray sys = new JSONObject(response.body().string()).getJSONArray("more");

            DatabaseHelper database = new DatabaseHelper(syncManager.activity);
            SQLiteDatabase dbs = database.getWritableDatabase();
            // The table is emptied before any icon loads, so once the loads finish it holds only
            // rows from this response.
            dbs.execSQL("delete from more");
            dbs.close();

            for (int i = 0; i < sys.length(); i++) {
                JSONObject data = sys.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id_app", data.getString("id_app"));
                values.put("name_app", data.getString("name_app"));
                values.put("link", data.getString("link"));
                // With two apps only i = 1 is last, so the dialog waits on that app's icon
                // callback.
                boolean last = i == sys.length() - 1;

                Glide.with(syncManager.activity).asBitmap().load(data.getString("icon_app")).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        resource.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        values.put("icon_app", stream.toByteArray());

                        SQLiteDatabase db = database.getWritableDatabase();
                        db.insert("more", null, values);
                        db.close();
                        if (last) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed icon gets no row, but it must still close the dialog when it
                        // belongs to the last app.
                        if (last) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            // With zero apps no Glide callback ever runs, so this is the only dismissal.
            if (sys.length() == 0) {
                dialog.dismiss();
            }
        } catch (JSONException e) {
            Log.e(MoreAppListCallback.class.getSimpleName(), e.getLocalizedMessage());
            syncManager.showParsingError(dialog, e);
        }
    }
}
