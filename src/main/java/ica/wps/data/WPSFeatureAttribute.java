package ica.wps.data;

/**
 * An attribute of each feature (or table row) a schema describes.
 */
public class WPSFeatureAttribute extends WPSSchemaAttribute {
	public WPSFeatureAttribute(String sIdentifier, WPSFeatureSchemaDescription.DatatypeAttribute eType)
	{
		super(sIdentifier, eType);
	}
}
