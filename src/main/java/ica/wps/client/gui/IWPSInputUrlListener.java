package ica.wps.client.gui;

/**
 * Interface for the user action of changing the input url string
 */

public interface IWPSInputUrlListener {
	/**
	 * Receives both the server URL and the search text after the user edits them.
	 */
	public void inputUrlChanged(String sUrlServer, String sSearch);
}
