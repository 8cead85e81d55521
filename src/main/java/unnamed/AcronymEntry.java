package unnamed;

/**
 * One acronym from the data sync: the short word and the words it stands for.
 */
public class AcronymEntry {
    @FieldIndex(index = 0)
    public String shortWord;
    @FieldIndex(index = 1)
    public String fullWord;
}
