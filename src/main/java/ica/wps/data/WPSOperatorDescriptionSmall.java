package ica.wps.data;

import java.util.LinkedList;
import java.util.List;

/**
 * The short description of an operator as a capabilities document lists it.
 */
public class WPSOperatorDescriptionSmall {
	protected String _sVersion;
	protected String _sIdentifier;
	protected String _sTitle;
	protected String _sDescription;
	/**
	 * Classification paths like "a.b", each level separated by '.' or ':'.
	 */
	protected List<String> _lstClassification = new LinkedList<String>();

	public WPSOperatorDescriptionSmall(String sVersion, String sIdentifier,
			String sTitle, String sDescription)
	{
		_sVersion = sVersion;
		_sIdentifier = sIdentifier;
		_sTitle = sTitle;
		_sDescription = sDescription;
	}

	public String getVersion() {
		return _sVersion;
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

	public List<String> getClassification() {
		return _lstClassification;
	}

	public void addClassification(String sClassification) {
		_lstClassification.add(sClassification);
	}
}
