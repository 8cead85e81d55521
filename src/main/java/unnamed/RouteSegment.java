package unnamed;

/**
 * One answer of a survey question as it is sent back (FareGroup.routes): the option id, whether
 * it was picked, and its text or the comment.
 */
public class RouteSegment {
    @FieldIndex(index = 0)
    public int id;
    @FieldIndex(index = 1)
    public boolean selected;
    @FieldIndex(index = 2)
    public String text;

    public RouteSegment(int id, boolean selected, String text) {
        this.id = id;
        this.selected = selected;
        this.text = text;
    }
}
