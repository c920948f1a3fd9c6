/*
 * Binds a list of Song objects to cards in a RecyclerView. onCreateViewHolder inflates a card and
 * wraps it in a SongViewHolder, which finds its three views once. onBindViewHolder then fills in
 * the name and status for a position and shows a filled heart when the song's id matches any
 * favorite id, ignoring case. It also attaches card and heart click handlers that receive this
 * adapter and the position, and the heart handler also gets the holder. The songs and favoriteIds
 * lists are the caller's own, held by reference.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.DatabaseHelper;
import app.data.Song;
import noviaprims.txt.R;

public class SongRecyclerAdapter extends RecyclerView.Adapter {

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView statusText;
        public ImageButton favButton;

        public SongViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.name_song);
            statusText = view.findViewById(R.id.status_song);
            favButton = view.findViewById(R.id.btn_fav);
        }
    }

    public Context context;
    public ArrayList<Song> songs;
    public ArrayList<String> favoriteIds;
    public DatabaseHelper database;

    public SongRecyclerAdapter(Context context, ArrayList<Song> songs, ArrayList<String> favoriteIds) {
        this.context = context;
        this.songs = songs;
        this.favoriteIds = favoriteIds;
        this.database = new DatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, int pos) {

        // onCreateViewHolder only ever creates SongViewHolder instances, so this cast holds for
        // every holder bound here.
        SongViewHolder holder = (SongViewHolder) vholder;
        String title = songs.get(pos).name;
        String status = songs.get(pos).status;
        holder.titleText.setText(title);
        holder.statusText.setText(status);

        // pos is fixed when the row is bound, so the handler refers to the index the row had at
        // that moment.
        holder.itemView.setOnClickListener(new RecyclerSongClickListener(this, pos));

        // recycled holders may still show the icon of a previous favorite
        holder.favButton.setImageResource(R.drawable.ic_favorite_border);
        // Any match turns the heart filled; the loop does not stop early, and a duplicate id only
        // sets the same icon again.
        for (int i = 0; i < favoriteIds.size(); i++) {
            if (favoriteIds.get(i).equalsIgnoreCase(songs.get(pos).id)) {
                holder.favButton.setImageResource(R.drawable.ic_favorite);
            }
        }
        holder.favButton.setOnClickListener(new RecyclerFavoriteClickListener(this, pos, holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout parameters but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_song, parent, false);

        return new SongViewHolder(view);
    }
}
