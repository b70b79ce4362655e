package ica.wps.data;

/**
 * An attribute of a schema; as such it describes an attribute of a feature collection itself.
 */
public class WPSSchemaAttribute {
	protected String _sIdentifier;
	protected WPSFeatureSchemaDescription.DatatypeAttribute _eType;

	public WPSSchemaAttribute(String sIdentifier, WPSFeatureSchemaDescription.DatatypeAttribute eType)
	{
		_sIdentifier = sIdentifier;
		_eType = eType;
	}

	public String getIdentifier() {
		return _sIdentifier;
	}

	public WPSFeatureSchemaDescription.DatatypeAttribute getType() {
		return _eType;
	}
}
