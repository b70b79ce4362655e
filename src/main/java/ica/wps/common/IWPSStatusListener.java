package ica.wps.common;

/**
 * Interface for getting informed about the progress of a running operator.
 */
public interface IWPSStatusListener {
	/**
	 * @param dStatus The progress between 0 and 1, a negative value if the progress is unknown.
	 * @param sStatusText A text describing the status.
	 */
	void setStatus(double dStatus, String sStatusText);
}
