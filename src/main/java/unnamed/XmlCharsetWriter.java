package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detect xml configuration for character set.
 *
 */
public class XmlCharsetWriter extends Writer {

	/** Limit amount of buffered characters to something reasonable */
	private static final int BUFFER_SIZE = 4096;

	private Writer delegate;
	/**
	 * A non-null buffer means the charset is still undecided; it is set to null once the real
	 * writer exists.
	 */
	private StringWriter buffer = new StringWriter( BUFFER_SIZE );

	private final OutputStream out;
	private final String defaultCharset;
	private String charset;
	static final Pattern XML_ENCODING_PATTERN;
	static {
        XML_ENCODING_PATTERN = TextPatterns.XML_ENCODING;
	}

	/**
	 * Uses UTF-8 as the default charset.
	 * 
	 */
	public XmlCharsetWriter(OutputStream out) {
		this( out, null );
	}

	/**
	 * @param out target stream
	 * @param defaultCharset charset used when the document declares none, UTF-8 if null
	 */
	public XmlCharsetWriter(OutputStream out, String defaultCharset) {
		this.out = out;
		// Used when the declaration names no encoding, or when there is no declaration at all.
		this.defaultCharset = defaultCharset != null ? defaultCharset : "UTF-8";
	}

	public XmlCharsetWriter(File file) throws FileNotFoundException {
		this( file, null );
	}

	public XmlCharsetWriter(File file, String defaultCharset) throws FileNotFoundException {
		this( new FileOutputStream( file ), defaultCharset );
	}

	/**
	 * @return the defaultCharset
	 */
	public String getDefaultCharset() {
		return defaultCharset;
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	@Override
	public void close() throws IOException {
		// Might happen if the xml is too short
		if(delegate == null){
			charset = defaultCharset;
			delegate = new OutputStreamWriter(out, charset);
			delegate.write(buffer.toString());
		}
		delegate.close();
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#flush()
	 */
	@Override
	public void flush() throws IOException {
		// While still buffering there is nothing downstream to flush.
		if ( this.delegate != null ) {
			this.delegate.flush();
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	@Override
	public void write(char cbuf[], int off, int len) throws IOException {
		if ( buffer != null ) {
			detectEncoding( cbuf, off, len );
		}
		else {
			// After detection, characters go straight to the charset writer.
			delegate.write( cbuf, off, len );
		}
	}

	/**
	 * Buffers the characters until the charset of the xml declaration is known,
	 * then switches to a writer with that charset.
	 */
	private void detectEncoding(char[] cbuf, int off, int len) throws IOException {
		StringBuffer buf = buffer.getBuffer();
		
		// At most BUFFER_SIZE characters are buffered: with 4090 held and len 20, 6 are buffered
		// and the other 14 are written after the switch.
		int safeSize = buf.length() + len > BUFFER_SIZE ? BUFFER_SIZE - buf.length(): len;
		buffer.write( cbuf, off, safeSize );
		// Fewer than five characters cannot be checked for the prefix yet, so buffering goes on.
		if(buf.length() >= 5){
			
			if(buf.substring( 0, 5 ).equals( "<?xml" )){
				int pos = buf.indexOf( "?>" );
				if(pos > 0){
					
					Matcher matcher = XML_ENCODING_PATTERN.matcher( buf.substring( 0, pos ) );
					if ( matcher.find() ) {
						charset = matcher.group( 1 ).toUpperCase();
						// Drops the first and last character of the captured group, so group 1
						// must include the surrounding delimiters.
						charset = charset.substring( 1, charset.length() -1);
					}
					else {
						charset = defaultCharset;
					}
				}
				else if (buf.length() >= BUFFER_SIZE){
					charset = defaultCharset;
				}
			}
			else {
				charset = defaultCharset;
			}
			
			if(charset != null){
				buffer = null;
				delegate = new OutputStreamWriter( out, charset );
				
				delegate.write( buf.toString() );
				
				if(len > safeSize){
					delegate.write( cbuf, off + safeSize, len - safeSize);
				}
			}
		}
	}
}
