/*
 * Immutable WIFI-type result holding network settings. The EAP fields stay null unless the
 * eight-argument constructor supplies them, and the shorter constructors chain into it with hidden
 * set to false and the EAP fields null.
 */
package unnamed;

public final class WifiParsedResult extends ParsedResult {

	private final String ssid;
	private final String networkType;
	private final String password;
	private final boolean hidden;
	private final String eapMethod;
	private final String anonymousIdentity;
	private final String phase2;
	private final String certificatePath;

	/**
	 * Takes networkType before ssid, the reverse of the field order, so callers must take care not
	 * to swap them.
	 */
	public WifiParsedResult(String networkType,
			String ssid,
			String password) {
			this(networkType, ssid, password, false);
	}

	@Override
	public String toDisplayString() {
		// The display text covers only the SSID, network type, password and hidden flag; the EAP
		// fields are left out, and the flag always goes in as "true" or "false".
		StringBuilder result = new StringBuilder(80);
		ParsedResult.maybeAppend(ssid, result);
		ParsedResult.maybeAppend(networkType, result);
		ParsedResult.maybeAppend(password, result);
		ParsedResult.maybeAppend(Boolean.toString(hidden), result);
		return result.toString();
	}

	public String getAnonymousIdentity() {
		return anonymousIdentity;
	}
	
	public String getPhase2() {
		return phase2;
	}
	
	public String getEapMethod() {
		return eapMethod;
	}
	
	public String getNetworkType() {
		return networkType;
	}

	public String getPassword() {
		return password;
	}

	public String getCertificatePath() {
		return certificatePath;
	}

	public String getSsid() {
		return ssid;
	}

	public boolean isHidden() {
		return hidden;
	}

	public WifiParsedResult(String networkType,
			String ssid,
			String password,
			boolean hidden) {
			this(networkType, ssid, password, hidden, null, null, null, null);
	}

	public WifiParsedResult(String networkType,
			String ssid,
			String password,
			boolean hidden,
			String eapMethod,
			String anonymousIdentity,
			String phase2,
			String certificatePath) {
			super(ParsedResultType.WIFI);
			this.ssid = ssid;
			this.networkType = networkType;
			this.password = password;
			this.hidden = hidden;
			this.eapMethod = eapMethod;
			this.anonymousIdentity = anonymousIdentity;
			this.phase2 = phase2;
			this.certificatePath = certificatePath;
			}

}
