package app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import noviaprims.txt.R;

/**
 * Shows the lyrics that LyricsHolder holds, through the Hangeul, Romanization and English fragments
 * that its layout names.
 */
public class LyricsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);
    }
}
