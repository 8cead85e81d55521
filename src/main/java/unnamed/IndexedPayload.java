package unnamed;

import java.util.List;

public class IndexedPayload extends BinaryWrapper {
    @fa(index = 0)
    public int code;
    @fa(index = 1)
    public String message;

    @fa(index = 2)
    public List<Question> items;

    @fa(index = 3)
    public boolean done;
}
