package app.data;

/**
 * One row of the more table, with the app's icon as PNG bytes.
 */
public class MoreApp {
    public String id;
    public String name;
    public String link;
    public byte[] icon;

    public MoreApp(String id, String name, String link, byte[] icon) {
        this.id = id;
        this.name = name;
        this.link = link;
        this.icon = icon;
    }
}
