package ica.wps.common;

import ica.wps.data.WPSDatatypes;

/**
 * Interface for converting the objects of a host program into WPS datatypes and back.
 */
public interface IWPSXmlObjectParser {
	/**
	 * Converts a host object into a WPS datatype; throws if the object can not be converted.
	 */
	WPSDatatypes.WPSDatatype parseObject(Object obj) throws Exception;
	/**
	 * Converts a WPS feature into a host object.
	 */
	Object parseFeature(WPSDatatypes.WPSFeature feature) throws Exception;
	/**
	 * Converts a WPS feature collection into a host object.
	 */
	Object parseFeatureCollection(WPSDatatypes.WPSFeatureCollection featureCollection) throws Exception;
	/**
	 * Converts a WPS geometry into a host object.
	 */
	Object parseGeometry(WPSDatatypes.WPSGeometry geometry) throws Exception;
}
