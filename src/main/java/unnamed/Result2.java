/*
 * Holds a Kind tag plus an optional untyped payload; Kind has one constant, NONE.
 */
package unnamed;

public class Result2 {
    public enum Kind {
        NONE
    }

    public Object data;
    public Kind kind;

    public Result2(Kind kind) {
        this.kind = kind;
    }

    public Result2(Kind kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

}
