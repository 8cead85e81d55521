/*
 * Reply with a success flag, a message and a token, each tagged by FieldIndex.
 */
package unnamed;

public class SimpleResponse {
    @FieldIndex(index = 0)
    public boolean success;
    @FieldIndex(index = 1)
    public String message;
    @FieldIndex(index = 2)
    public String token;
    
}
