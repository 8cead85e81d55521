package unnamed;

/**
 * One advertisement video, as the Advertisement table stores it. downloadState is what the list
 * shows for it (3: downloaded).
 */
public class Advertisement {
    public int id;
    public int idInServer;
    public String name;
    public String fileName;
    public String other;
    public String link;
    public String description;
    public long time;
    public long capacity;
    public boolean downloaded;
    public int downloadState;
}
