/*
 * Adds numbered commands on top of Pop3Session and checks the session status code before sending.
 * A session starts at status 0, and login or authenticateDigest moves it to 1. Every command other
 * than login, authenticateDigest, isAvailable and logout is refused with false or null unless the
 * status is 1, and a non-zero result from sending also counts as failure. The list commands parse
 * the lines of a multi-line reply, the single-item queries parse the status line, and openRange
 * and openReader wrap dataStream for the reply body.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class Pop3Client extends Pop3Session {
	
	/**
	 * Returns null when fewer than two tokens are present or either token is not an integer, and
	 * ignores any extra tokens: "3 17" gives CodeLabel(3, 17).
	 */
	private static CodeLabel parseRangeLine(String rangeLine) {
		StringTokenizer st = new StringTokenizer(rangeLine);
		if(!st.hasMoreElements())
			return null;
		int start, end;
		try {
			String elem = st.nextToken();
			start = Integer.parseInt(elem);
			if(!st.hasMoreElements())
				return null;
			elem = st.nextToken();
			end = Integer.parseInt(elem);
		} catch(NumberFormatException e) {
			return null;
		}
		return new CodeLabel(start, end);
	}
	
	/**
	 * The name is a single token, so "5 inbox" gives CodeLabel(5, "inbox"), and a name containing
	 * spaces keeps only its first word.
	 */
	private static CodeLabel parseNamedLine(String namedLine) {
		StringTokenizer st = new StringTokenizer(namedLine);
		if(!st.hasMoreElements())
			return null;
		int key;
		String name;
		try {
			String elem = st.nextToken();
			key = Integer.parseInt(elem);
			if(!st.hasMoreElements())
				return null;
			name = st.nextToken();
		} catch(NumberFormatException e) {
			return null;
		}
		return new CodeLabel(key, name);
	}
	
	/**
	 * Sends command 0 with the user name, then command 1 with the password. The status becomes 1
	 * only if both commands return 0.
	 */
	public boolean login(String username, String password) throws IOException {
		if(getStatusCode() != 0)
			return false;
		if(sendCommandArg(0, username) != 0)
			return false;
		if(sendCommandArg(1, password) != 0)
			return false;
		setState(1);
		return true;
	}
	
	/**
	 * <p>Le status doit être "0".</p>
	 * <p>Si la commande réussit le status passe à "1".</p>
	 * @param username : nom d'utilisateur
	 * @param passwordDigest : secret hashé en MD5 avec la clef
	 * @param key : clef utilisée pour calculer le digest
	 */
	public boolean authenticateDigest(String username, String passwordDigest, String key) throws IOException, NoSuchAlgorithmException {
		if(getStatusCode() != 0)
			return false;
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The digest covers concatPair(passwordDigest, key), encoded in the session charset.
		byte[] digestBytes = md.digest(MiscUtil.concatPair(passwordDigest, key).getBytes(getCharset()));
		StringBuilder sb = new StringBuilder(128);
		for(int i = 0; i < digestBytes.length; i++) {
			int curByte = digestBytes[i] & 0xff;
			// Each byte becomes two lowercase hex digits, with values up to 0x0F padded by a
			// leading zero (0x0A gives "0a"), so a 16-byte MD5 digest yields 32 characters.
			if(curByte <= 0x0F)
				sb.append("0");
			sb.append(Integer.toHexString(curByte));
		}
		StringBuilder sb2 = new StringBuilder(256);
		sb2.append(username);
		sb2.append(' ');
		sb2.append(sb.toString());
		// The command argument is the user name, a space, and the hex digest.
		String cmdArg = sb2.toString();
		if(sendCommandArg(9, cmdArg) != 0)
			return false;
		setState(1);
		return true;
	}
	
	/**
	 * <p>Liste des éléments mémorisés</p>
	 */
	public CodeLabel[] listRanges() throws IOException {
		if(getStatusCode() != 1)
			return null;
		if(sendCommand(4) != 0)
			return null;
		readMultilineBody();
		// The result leaves out the first and last entries of responseLines, so 5 lines give 3
		// entries, and listIterator(1) starts after the first. A reply with fewer than two lines
		// makes the array size negative.
		CodeLabel[] result = new CodeLabel[responseLines.size() - 2];
		ListIterator<String> lineIter = responseLines.listIterator(1);
		for(int i = 0; i < result.length; i++) {
			String line = lineIter.next();
			CodeLabel curRange = parseRangeLine(line);
			// A line that fails to parse leaves a null entry in the array.
			result[i] = curRange;
		}
		return result;
	}
	
	/**
	 * <p>Liste des éléments mémorisés</p>
	 */
	public CodeLabel[] listNamed() throws IOException {
		if(getStatusCode() != 1)
			return null;
		if(sendCommand(11) != 0)
			return null;
		readMultilineBody();
		CodeLabel[] result = new CodeLabel[responseLines.size() - 2];
		ListIterator<String> lineIter = responseLines.listIterator(1);
		for(int i = 0; i < result.length; i++) {
			String line = lineIter.next();
			CodeLabel curRange = parseNamedLine(line);
			result[i] = curRange;
		}
		return result;
	}

	public boolean isAvailable() throws IOException {
		// Si le status est "1", il passe à "2"
		if(getStatusCode() == 1) {
			setState(2);
		}
		// Command 2 is sent whatever the status, its return value is ignored, and success is read
		// from errorCode.
		sendCommand(2);
		return errorCode == 0;
	}
	
	public boolean doReset() throws IOException {
		if(getStatusCode() != 1)
			return false;
		if(sendCommand(7) != 0)
			return false;
		return true;
	}
	
	public boolean ping() throws IOException {
		if(getStatusCode() != 1)
			return false;
		if(sendCommand(8) != 0)
			return false;
		return true;
	}
	
	public CodeLabel getCurrentRange() throws IOException {
		if(getStatusCode() != 1)
			return null;
		if(sendCommand(3) != 0)
			return null;
		// The first three characters of the status line are dropped before parsing, so a status
		// line shorter than three characters throws.
		String parseLine = statusLine.substring(3);
		return parseRangeLine(parseLine);
	}
	
	public boolean selectItem(int key) throws IOException {
		if(getStatusCode() != 1)
			return false;
		if(sendCommandArg(6, Integer.toString(key)) != 0)
			return false;
		return true;
	}
	
	public CodeLabel getRange(int key) throws IOException {
		if(getStatusCode() != 1)
			return null;
		// This uses command 4, the same as listRanges, but adds the key as an argument.
		if(sendCommandArg(4, Integer.toString(key)) != 0)
			return null;
		String parseLine = statusLine.substring(3);
		return parseRangeLine(parseLine);
	}
	
	public CodeLabel getNamed(int key) throws IOException {
		if(getStatusCode() != 1)
			return null;
		// This uses command 11, the same as listNamed, with the key as an argument.
		if(sendCommandArg(11, Integer.toString(key)) != 0)
			return null;
		String parseLine = statusLine.substring(3);
		return parseNamedLine(parseLine);
	}
	
	/**
	 * Retourne un Reader sur la réponse du serveur, ou null en cas d'échec.
	 */
	public Reader openRange(int first, int last) throws IOException {
		// A negative last is refused before anything is sent; first is not checked.
		if(last < 0)
			return null;
		if(getStatusCode() != 1)
			return null;
		// The argument is the two numbers separated by a space: 2 and 9 give "2 9".
		if(sendCommandArg(10, Integer.toString(first) + " " + Integer.toString(last)) != 0)
			return null;
		return new DotStuffedReader(dataStream);
	}
	
	/**
	 * Retourne un Reader sur la réponse du serveur, ou null en cas d'échec.
	 */
	public Reader openReader(int key) throws IOException {
		if(getStatusCode() != 1)
			return null;
		if(sendCommandArg(5, Integer.toString(key)) != 0)
			return null;
		return new DotStuffedReader(dataStream);
	}

	public boolean logout() throws IOException {
		// logout does not check the status and does not change it.
		if(sendCommand(12) != 0)
			return false;
		readMultilineBody();
		return true;
	}
}
