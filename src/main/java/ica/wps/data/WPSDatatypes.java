package ica.wps.data;

import java.util.LinkedList;
import java.util.List;

/**
 * The datatypes exchanged between a host program and WPS complex data.
 */
public class WPSDatatypes {
	/**
	 * Base of all WPS datatypes.
	 */
	public static abstract class WPSDatatype {
	}

	/**
	 * Base of features and feature collections.
	 */
	public static abstract class WPSFeatureBase extends WPSDatatype {
	}

	/**
	 * A named attribute; its value is a literal or a {@link WPSGeometry}.
	 */
	public static class WPSAttribute {
		public String _sName;
		public Object _objValue;

		public WPSAttribute(String sName, Object objValue) {
			_sName = sName;
			_objValue = objValue;
		}
	}

	/**
	 * A feature with its attributes.
	 */
	public static class WPSFeature extends WPSFeatureBase {
		public List<WPSAttribute> _lstAttributes = new LinkedList<WPSAttribute>();
	}

	/**
	 * A feature collection with its own attributes and its member features.
	 */
	public static class WPSFeatureCollection extends WPSFeatureBase {
		public List<WPSAttribute> _lstAttributes = new LinkedList<WPSAttribute>();
		public List<WPSFeature> _lstFeature = new LinkedList<WPSFeature>();
	}

	/**
	 * A GML 2 geometry. Point and LineString hold coordinates; a Polygon holds its rings as
	 * parts (closed LineStrings, the outer boundary first); a multi geometry holds its members.
	 */
	public static class WPSGeometry extends WPSDatatype {
		public WPSFeatureSchemaDescription.DatatypeAttribute _eType;
		/**
		 * The x,y pairs of a Point or LineString.
		 */
		public List<double[]> _lstCoordinates = new LinkedList<double[]>();
		public List<WPSGeometry> _lstParts = new LinkedList<WPSGeometry>();

		public WPSGeometry(WPSFeatureSchemaDescription.DatatypeAttribute eType) {
			_eType = eType;
		}
	}
}
