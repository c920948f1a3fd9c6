/*
 * Turns each Song into a song card for a list view. The card shows the song's name and status, and
 * a filled heart when the song's id matches any favorite id, ignoring case. The card and the heart
 * each get a click handler, and both handlers receive this adapter and that song.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.DatabaseHelper;
import app.data.Song;
import noviaprims.txt.R;

public class SongArrayAdapter extends ArrayAdapter<Song> {

    public Context context;
    /**
     * Held by reference, as passed in, and not copied; getView compares each entry with the song
     * id, ignoring case.
     */
    public ArrayList<String> favoriteIds;
    public DatabaseHelper database;

    public SongArrayAdapter(Context context, int resource, ArrayList<Song> items, ArrayList<String> favoriteIds) {
        super(context, resource, items);
        this.context = context;
        this.favoriteIds = favoriteIds;
        database = new DatabaseHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the attach flag has no effect, and the layout parameters declared
            // on the card's root are dropped.
            view = inflater.inflate(R.layout.cardview_song, null, true);
        }

        Song song = getItem(position);

        // Set on every call, so a reused view never keeps the handler of the song it showed
        // before.
        view.setOnClickListener(new ArraySongClickListener(this, song));

        TextView titleText = view.findViewById(R.id.name_song);
        titleText.setText(song.name);

        TextView statusText = view.findViewById(R.id.status_song);
        statusText.setText(song.status);
        ImageView favButton = view.findViewById(R.id.btn_fav);
        // Reset to the empty heart first, since a reused convertView may still show a filled one.
        favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_border));
        for (int i = 0; i < favoriteIds.size(); i++) {
            if (favoriteIds.get(i).equalsIgnoreCase(song.id)) {
                favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
            }
        }
        favButton.setOnClickListener(new ArrayFavoriteClickListener(this, song));

        return view;
    }
}
