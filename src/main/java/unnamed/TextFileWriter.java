/*
 * Writes characters to a file through an OutputStreamWriter opened at construction and used by
 * every later call. Each constructor names the file by path or File, picks the encoding as a
 * charset name, Charset or CharsetEncoder, and can append. All of them go through openWriter,
 * which rejects nulls and, if opening fails, closes the stream and deletes the file when it did
 * not exist before. Every write, flush and close is forwarded to that inner writer.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class TextFileWriter extends Writer {
	/**
	 * Set exactly once by the constructor that ran. Closing this object closes it, and with it the
	 * underlying file stream.
	 */
	private final Writer writer;

	/**
	 * Opens fileName with the named charset, truncating any existing content. A null fileName
	 * fails in the File constructor before openWriter's null checks run.
	 */
	public TextFileWriter(String fileName, String charsetName)
			throws FileNotFoundException, UnsupportedEncodingException {
		super();
		final File file = new File(fileName);
		this.writer = openWriter(file, charsetName, false);
	}

	/**
	 * charsetOrName is dispatched by type: a Charset or a CharsetEncoder selects the matching
	 * OutputStreamWriter constructor, and anything else is cast to String and used as a charset
	 * name, so an object of any other type fails with ClassCastException inside the try.
	 */
	private static Writer openWriter(File file, Object charsetOrName, boolean append)
			throws FileNotFoundException, UnsupportedEncodingException {
            if (file == null) {
            	throw new NullPointerException("File is missing");
            }
            if (charsetOrName == null) {
            	throw new NullPointerException("Encoding is missing");
            }
            // Existence is recorded before the stream opens, because opening creates the file.
            // Only a file created by this call is deleted on failure, so a file that already
            // existed is kept.
            boolean result = file.exists();
            FileOutputStream fout = null;
            try {
            	fout = new FileOutputStream(file, append);
            	// An unknown charset name raises UnsupportedEncodingException here, after the file
            	// has already been created; the cleanup below handles that case.
            	return charsetOrName instanceof Charset ? new OutputStreamWriter(
            			fout, (Charset)charsetOrName) : charsetOrName instanceof CharsetEncoder ? new OutputStreamWriter(
            					fout, (CharsetEncoder) charsetOrName) : new OutputStreamWriter(fout,
            							(String) charsetOrName);
            					// Catch all IOExceptions so we can close resources and delete any
            					// file that may have been created.
            } catch (IOException e) {
            	// Close resources. Any of the resources may be null.
            	IoUtils.closeQuietly((Writer) null);
            	IoUtils.closeQuietly(fout);

            	// If we created the file, attempt to delete it.
            	if (!result) {
            		FileUtils.delete(file);
            	}
            	// The rethrow compiles against the narrower throws clause because the only checked
            	// exceptions the try block can raise are FileNotFoundException and
            	// UnsupportedEncodingException.
            	throw e;
            } catch (RuntimeException e) {
            	// Close resources. Any of the resources may be null.
            	IoUtils.closeQuietly((Writer) null);
            	IoUtils.closeQuietly(fout);

            	// If we created the file, attempt to delete it.
            	if (!result) {
            		FileUtils.delete(file);
            	}
            	// Runtime failures, such as the ClassCastException from the cast above, get the
            	// same cleanup before being rethrown.
            	throw e;
            }
    }


	@Override
	public void close() throws IOException {
		writer.close();
	}

	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	@Override
	public void write(int oneChar) throws IOException {
		writer.write(oneChar);
	}

	@Override
	public void write(char[] buffer) throws IOException {
		writer.write(buffer);
	}

	@Override
	public void write(char[] buffer, int offset, int count)
			throws IOException {
		writer.write(buffer, offset, count);
	}



	public TextFileWriter(String fileName, String charsetName, boolean append)
			throws FileNotFoundException, UnsupportedEncodingException {
		super();
		final File file = new File(fileName);
		writer = openWriter(file, charsetName, append);
	}



	@Override
	public void write(String str) throws IOException {
		writer.write(str);
	}

	@Override
	public void write(String str, int offset, int count) throws IOException {
		writer.write(str, offset, count);
	}

		public TextFileWriter(String fileName, Charset charset) throws FileNotFoundException, UnsupportedEncodingException {
		super();
		final File file = new File(fileName);
		writer = openWriter(file, charset, false);
	}

		public TextFileWriter(String fileName, Charset charset, boolean append) throws FileNotFoundException, UnsupportedEncodingException {
		super();
		final File file = new File(fileName);
		writer = openWriter(file, charset, append);
	}

		public TextFileWriter(String fileName, CharsetEncoder encoder) throws FileNotFoundException, UnsupportedEncodingException {
		super();
		final File file = new File(fileName);
		writer = openWriter(file, encoder, false);
	}


		public TextFileWriter(String fileName, CharsetEncoder encoder, boolean append) throws FileNotFoundException, UnsupportedEncodingException {
		super();
		final File file = new File(fileName);
		writer = openWriter(file, encoder, append);
	}

		/**
		 * The File-based constructors skip the path conversion, so a null file reaches
		 * openWriter's own check.
		 */
		public TextFileWriter(File file, String charsetName)
			throws FileNotFoundException, UnsupportedEncodingException {
		this.writer = openWriter(file, charsetName, false);
	}

		public TextFileWriter(File file, String charsetName, boolean append)
			throws FileNotFoundException, UnsupportedEncodingException {
		this.writer = openWriter(file, charsetName, append);
	}



		public TextFileWriter(File file, Charset charset) throws FileNotFoundException, UnsupportedEncodingException {
		this.writer = openWriter(file, charset, false);
	}

		public TextFileWriter(File file, Charset charset, boolean append) throws FileNotFoundException, UnsupportedEncodingException {
		this.writer = openWriter(file, charset, append);
	}

		public TextFileWriter(File file, CharsetEncoder encoder) throws FileNotFoundException, UnsupportedEncodingException {
		this.writer = openWriter(file, encoder, false);
	}


		public TextFileWriter(File file, CharsetEncoder encoder, boolean append) throws FileNotFoundException, UnsupportedEncodingException {
		this.writer = openWriter(file, encoder, append);
	}

}
