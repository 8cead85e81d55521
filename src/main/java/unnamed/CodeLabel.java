package unnamed;

/**
 * Holds a code together with either a count or a label.
 */
public final class CodeLabel {

	public int code;
	public int count;
	public String label;
	
	public CodeLabel() {
		this(0, null, 0);
	}
	
	private CodeLabel(int code, String label, int count) {
		this.code = code;
		this.count = count;
		this.label = label;
	}
	
	public CodeLabel(int code, int count) {
		this.code = code;
		this.count = count;
		this.label = null;
	}
	
	public CodeLabel(int code, String label) {
		this.code = code;
		this.count = -1;
		this.label = label;
	}
}
