package ica.wps.client.gui;

/**
 * Interface for getting informed that a job is done
 */

public interface IWPSDoneListener {
	/**
	 * Called once a job finishes, whether or not it succeeded. ExecuteThread calls it from its own
	 * thread.
	 */
	void done();
}
