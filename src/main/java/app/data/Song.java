package app.data;

/**
 * One row of txt00_song; DatabaseHelper.getAllSongs fills the fields in column order.
 */
public class Song {
    public String id;
    public String name;
    public String status;
    public String version;
    public String hangeul;
    public String romanization;
    public String english;
    public String popular;
}
