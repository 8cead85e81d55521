/*
 * Gives LineTransformer pass-through defaults: lines are read unchanged with
 * BufferedReader.readLine and the list is returned as it is, so subclasses override only what they
 * alter.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public abstract class DefaultLineTransformer implements LineTransformer {

	@Override
	public String readLine(BufferedReader br) throws IOException {
		return br.readLine();
	}

	@Override
	public List<String> transformLines(List<String> lines) {
		return lines;
	}
}
