package ica.wps.stub;

import ica.wps.common.IWPSXmlObjectParser;
import ica.wps.data.WPSDatatypes;

/**
 * Stand-in for a host program's object model: the host objects are the WPS datatypes
 * themselves, so every conversion passes the object through. Used by the stand-in WPS
 * server, the example and the tests.
 */
public class WPSDatatypeParser implements IWPSXmlObjectParser {

	@Override
	public WPSDatatypes.WPSDatatype parseObject(Object obj) throws Exception {
		if (obj instanceof WPSDatatypes.WPSDatatype)
			return (WPSDatatypes.WPSDatatype)obj;
		throw new Exception("No WPS datatype: " + obj);
	}

	@Override
	public Object parseFeature(WPSDatatypes.WPSFeature feature) {
		return feature;
	}

	@Override
	public Object parseFeatureCollection(WPSDatatypes.WPSFeatureCollection featureCollection) {
		return featureCollection;
	}

	@Override
	public Object parseGeometry(WPSDatatypes.WPSGeometry geometry) {
		return geometry;
	}
}
