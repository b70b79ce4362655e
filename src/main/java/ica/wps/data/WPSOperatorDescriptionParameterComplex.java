package ica.wps.data;

import java.util.List;

/**
 * Describes a complex parameter: a geometry, feature, feature collection, table or list.
 */
public class WPSOperatorDescriptionParameterComplex extends WPSOperatorDescriptionParameter {
	protected WPSOperatorDescription.DatatypeComplex _eType;
	protected long _lMaximumMegabytes;
	protected List<WPSFeatureSchemaDescription> _lstAllowedSchemaDescriptions;
	protected List<WPSFeatureSchemaDescription.DatatypeAttribute> _lstAllowedListDatatypes;
	protected WPSFeatureSchemaDescription.DatatypeAttributeExt _eAllowedListDatatypeExt;

	public WPSOperatorDescriptionParameterComplex(String sIdentifier, String sTitle,
			String sDescription, int nMinOccurs, int nMaxOccurs, long lMaximumMegabytes,
			WPSOperatorDescription.DatatypeComplex eType,
			List<WPSFeatureSchemaDescription> lstAllowedSchemaDescriptions,
			List<WPSFeatureSchemaDescription.DatatypeAttribute> lstAllowedListDatatypes,
			WPSFeatureSchemaDescription.DatatypeAttributeExt eAllowedListDatatypeExt)
	{
		super(sIdentifier, sTitle, sDescription, null, nMinOccurs, nMaxOccurs);
		_eType = eType;
		_lMaximumMegabytes = lMaximumMegabytes;
		_lstAllowedSchemaDescriptions = lstAllowedSchemaDescriptions;
		_lstAllowedListDatatypes = lstAllowedListDatatypes;
		_eAllowedListDatatypeExt = eAllowedListDatatypeExt;
	}

	public WPSOperatorDescription.DatatypeComplex getType() {
		return _eType;
	}

	public long getMaximumMegabytes() {
		return _lMaximumMegabytes;
	}

	/**
	 * @return The schemas of a feature, feature collection, table or list of features.
	 */
	public List<WPSFeatureSchemaDescription> getAllowedSchemaDescriptions() {
		return _lstAllowedSchemaDescriptions;
	}

	/**
	 * @return The datatypes of list items, empty if there are none.
	 */
	public List<WPSFeatureSchemaDescription.DatatypeAttribute> getAllowedListDatatypes() {
		return _lstAllowedListDatatypes;
	}

	/**
	 * @return The feature type of list items, null if the items are no features.
	 */
	public WPSFeatureSchemaDescription.DatatypeAttributeExt getAllowedListDatatypeExt() {
		return _eAllowedListDatatypeExt;
	}
}
