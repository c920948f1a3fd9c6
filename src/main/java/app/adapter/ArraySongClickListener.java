/*
 * open copies the three lyric texts into the shared LyricsHolder and then starts LyricsActivity;
 * it is static so the RecyclerView's listener can reuse it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.LyricsActivity;
import app.data.LyricsHolder;
import app.data.Song;

/**
 * A tap on a row puts the song's lyrics into LyricsHolder and opens the lyrics screen.
 */
public class ArraySongClickListener implements View.OnClickListener {

    private final SongArrayAdapter adapter;
    private final Song song;

    public ArraySongClickListener(SongArrayAdapter adapter, Song song) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        open(adapter.context, song);
    }

    static void open(Context context, Song song) {
        LyricsHolder lyrics = LyricsHolder.getInstance();
        // Filled before startActivity because the lyrics screen reads the holder, not Intent
        // extras; the next tap overwrites it.
        lyrics.hangeul = song.hangeul;
        lyrics.romanization = song.romanization;
        lyrics.english = song.english;
        context.startActivity(new Intent(context, LyricsActivity.class));
    }
}
