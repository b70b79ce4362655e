package ica.wps.data;

import java.util.List;

/**
 * Describes a literal parameter: its type, default and allowed values or ranges.
 */
public class WPSOperatorDescriptionParameterLiteral extends WPSOperatorDescriptionParameter {
	protected WPSOperatorDescription.DatatypeLiteral _eType;
	protected Object _objDefaultValue;
	protected List<Object> _lstAllowedValues;
	protected List<WPSOperatorDescription.Range> _lstAllowedRanges;

	public WPSOperatorDescriptionParameterLiteral(String sIdentifier, String sTitle,
			String sDescription, String sUnitOfMeasure, int nMinOccurs, int nMaxOccurs,
			WPSOperatorDescription.DatatypeLiteral eType, Object objDefaultValue,
			List<Object> lstAllowedValues, List<WPSOperatorDescription.Range> lstAllowedRanges)
	{
		super(sIdentifier, sTitle, sDescription, sUnitOfMeasure, nMinOccurs, nMaxOccurs);
		_eType = eType;
		_objDefaultValue = objDefaultValue;
		_lstAllowedValues = lstAllowedValues;
		_lstAllowedRanges = lstAllowedRanges;
	}

	public WPSOperatorDescription.DatatypeLiteral getType() {
		return _eType;
	}

	/**
	 * @return The default value, null if there is none.
	 */
	public Object getDefaultValue() {
		return _objDefaultValue;
	}

	/**
	 * @return The allowed values, null if not given.
	 */
	public List<Object> getAllowedValues() {
		return _lstAllowedValues;
	}

	/**
	 * @return The allowed ranges, null if not given.
	 */
	public List<WPSOperatorDescription.Range> getAllowedRanges() {
		return _lstAllowedRanges;
	}
}
