package app.data;

/**
 * Holds the lyrics of the song last tapped, for the lyrics screen's fragments to read.
 */
public class LyricsHolder {
    private static final LyricsHolder instance = new LyricsHolder();

    public String hangeul;
    public String romanization;
    public String english;

    public static LyricsHolder getInstance() {
        return instance;
    }
}
