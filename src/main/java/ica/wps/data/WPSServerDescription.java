/*
 * Holds a server's title, description, provider details and keywords exactly as given to the
 * constructor. Every getter returns its field unchanged.
 */
package ica.wps.data;

/**
 * Describes a WPS server by its service identification and provider.
 */
public class WPSServerDescription {
	protected String _sTitle;
	protected String _sDescription;
	protected String _sProviderName;
	protected String _sProviderUrl;
	protected String _sProviderEmail;
	protected String _sProviderContactName;
	protected String[] _arrKeywords;

	public WPSServerDescription(String sTitle, String sDescription,
			String sProviderName, String sProviderUrl, String sProviderEmail,
			String sProviderContactName, String[] arrKeywords)
	{
		_sTitle = sTitle;
		_sDescription = sDescription;
		_sProviderName = sProviderName;
		_sProviderUrl = sProviderUrl;
		_sProviderEmail = sProviderEmail;
		_sProviderContactName = sProviderContactName;
		// The array reference is kept as passed and returned as is by getKeywords, so later
		// changes to the caller's array show through.
		_arrKeywords = arrKeywords;
	}

	public String getTitle() {
		return _sTitle;
	}

	public String getDescription() {
		return _sDescription;
	}

	public String getProviderName() {
		return _sProviderName;
	}

	public String getProviderUrl() {
		return _sProviderUrl;
	}

	public String getProviderEmail() {
		return _sProviderEmail;
	}

	public String getProviderContactName() {
		return _sProviderContactName;
	}

	/**
	 * @return The keywords, null if the server gives none.
	 */
	public String[] getKeywords() {
		return _arrKeywords;
	}
}
