/*
 * An event that carries either a numeric code or a text detail, plus a source name. The
 * constructor used sets textual, so numeric events have a null detail and textual events have code
 * 0.
 */
package unnamed;

import java.util.EventObject;

public class StatusEvent extends EventObject {
	private static final long serialVersionUID = 403743538418947240L;

	private final String detail;
	private final int code;
	private final String source;
	private final boolean textual;
	
	public StatusEvent(Object eventSource, int code, String source) {
		super(eventSource);
		this.code = code;
		this.source = source;
		this.textual = false;
		this.detail = null;
	}
	
	public StatusEvent(Object eventSource, String detail, String source) {
		super(eventSource);
		this.code = 0;
		this.source = source;
		this.textual = true;
		this.detail = detail;
	}
	
	
	public String getDetail() {
		return detail;
	}

	/**
	 * This differs from EventObject.getSource, which returns the eventSource object.
	 */
	public String getSourceName() {
		return source;
	}

	public int getCode() {
		return code;
	}

	public boolean isTextual() {
		return textual;
	}
	
	public boolean isNumeric() {
		return !isTextual();
	}
}
