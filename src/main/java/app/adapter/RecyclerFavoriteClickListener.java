/*
 * Runs ArrayFavoriteClickListener.toggle on the recycler adapter's database and shared
 * favoriteIds, then changes only this row's heart instead of rebinding the list.
 */
package app.adapter;

import android.view.View;

import noviaprims.txt.R;

/**
 * A tap on a RecyclerView row's heart flips the song's favorite state and the heart's icon.
 */
public class RecyclerFavoriteClickListener implements View.OnClickListener {

    private final SongRecyclerAdapter adapter;
    private final int position;
    private final SongRecyclerAdapter.SongViewHolder holder;

    public RecyclerFavoriteClickListener(SongRecyclerAdapter adapter, int position, SongRecyclerAdapter.SongViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        boolean favorite = ArrayFavoriteClickListener.toggle(adapter.database, adapter.favoriteIds, adapter.songs.get(position).id);
        // toggle returns true when the song is now a favorite, which shows ic_favorite; false
        // shows ic_favorite_border.
        holder.favButton.setImageResource(favorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
    }
}
