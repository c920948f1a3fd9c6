package app.adapter;

import android.view.View;

/**
 * A tap on a RecyclerView row opens the lyrics of the song at the position bound to it.
 */
public class RecyclerSongClickListener implements View.OnClickListener {

    private final SongRecyclerAdapter adapter;
    private final int position;

    public RecyclerSongClickListener(SongRecyclerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ArraySongClickListener.open(adapter.context, adapter.songs.get(position));
    }
}
