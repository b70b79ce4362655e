/*
 * Holds the fields that literal and complex parameter descriptions share: identifier, title,
 * description, unit of measure and occurrence bounds. All are set once in the constructor and read
 * through getters.
 */
package ica.wps.data;

/**
 * Describes an input or output parameter of an operator.
 */
public class WPSOperatorDescriptionParameter {
	/**
	 * WPSOperatorDescription.getParameter matches on this value with equals.
	 */
	protected String _sIdentifier;
	protected String _sTitle;
	protected String _sDescription;
	protected String _sUnitOfMeasure;
	/**
	 * These are the bounds on the number of values; every output is built with 1 and 1.
	 */
	protected int _nMinOccurs;
	protected int _nMaxOccurs;

	public WPSOperatorDescriptionParameter(String sIdentifier, String sTitle,
			String sDescription, String sUnitOfMeasure, int nMinOccurs, int nMaxOccurs)
	{
		_sIdentifier = sIdentifier;
		_sTitle = sTitle;
		_sDescription = sDescription;
		_sUnitOfMeasure = sUnitOfMeasure;
		_nMinOccurs = nMinOccurs;
		_nMaxOccurs = nMaxOccurs;
	}

	public String getIdentifier() {
		return _sIdentifier;
	}

	public String getTitle() {
		return _sTitle;
	}

	public String getDescription() {
		return _sDescription;
	}

	/**
	 * @return The unit of measure, null if there is none.
	 */
	public String getUnitOfMeasure() {
		return _sUnitOfMeasure;
	}

	public int getMinOccurs() {
		return _nMinOccurs;
	}

	public int getMaxOccurs() {
		return _nMaxOccurs;
	}
}
