package ica.wps.stub;

import ica.wps.common.IWPSStatusListener;
import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSDatatypes.WPSGeometry;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttributeExt;
import ica.wps.data.WPSOperatorDescription;
import ica.wps.data.WPSOperatorDescription.DatatypeComplex;
import ica.wps.data.WPSOperatorDescription.DatatypeLiteral;
import ica.wps.server.IWPSOperator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The operators of the stand-in WPS server ({@link WPSStubServer}), computing for real. The
 * server loads each nested class by name through its class loader.
 */
public class StubOperators {

	/**
	 * Holds the description every operator builds in its constructor.
	 */
	public static abstract class Operator implements IWPSOperator {
		protected WPSOperatorDescription _desc;

		protected Operator(String sIdentifier, String sTitle, String sDescription, String sClassification, boolean bStored) {
			_desc = new WPSOperatorDescription("1.0.0", sIdentifier, sTitle, sDescription, bStored, bStored);
			if (sClassification != null)
				_desc.addClassification(sClassification);
		}

		@Override
		public WPSOperatorDescription getOperatorDescription() {
			return _desc;
		}
	}

	public static class Add extends Operator {
		public Add() {
			super("Add", "Add numbers", "Adds b to a.", "math", false);
			_desc.addDescriptionParameterIn("a", "A", "First summand.", null, 1, 1, DatatypeLiteral.Double, null, (Object[])null);
			_desc.addDescriptionParameterIn("b", "B", "Second summand.", null, 0, 1, DatatypeLiteral.Double, 1.0, (Object[])null);
			_desc.addDescriptionParameterOut("sum", "Sum", "a + b", null, DatatypeLiteral.Double);
		}

		@Override
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) {
			return Map.of("sum", number(mapInput, "a") + number(mapInput, "b"));
		}
	}

	public static class Scale extends Operator {
		public Scale() {
			super("Scale", "Scale values", "Multiplies or divides each value by the factor and sums them up.", "math", false);
			_desc.addDescriptionParameterIn("values", "Values", "The values to scale.", null, 1, 10, DatatypeLiteral.Double, null, (Object[])null);
			_desc.addDescriptionParameterIn("factor", "Factor", "The scale factor.", null, 0, 1, DatatypeLiteral.Double, 2.0,
				new WPSOperatorDescription.Range[] {_desc.new Range(0.0, 100.0)});
			_desc.addDescriptionParameterIn("operation", "Operation", "How the factor is applied.", null, 1, 1, DatatypeLiteral.String, null,
				new Object[] {"multiply", "divide"});
			_desc.addDescriptionParameterIn("round", "Round", "Rounds the total.", null, 0, 1, DatatypeLiteral.Boolean, false, (Object[])null);
			_desc.addDescriptionParameterOut("total", "Total", "Sum of the scaled values.", null, DatatypeLiteral.Double);
		}

		@Override
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) {
			double dTotal = 0;
			for (Object objValue : mapInput.get("values"))
				dTotal += mapInput.get("operation").get(0).equals("divide") ? ((Number)objValue).doubleValue() / number(mapInput, "factor")
					: ((Number)objValue).doubleValue() * number(mapInput, "factor");
			return Map.of("total", (Boolean)mapInput.get("round").get(0) ? Math.round(dTotal) : dTotal);
		}
	}

	public static class Translate extends Operator {
		public Translate() {
			super("Translate", "Translate polygon", "Moves a polygon by dx and dy.", "geometry", false);
			_desc.addDescriptionParameterIn("geometry", "Geometry", "The polygon to move.", 1, 1, 5, DatatypeComplex.Polygon);
			_desc.addDescriptionParameterIn("dx", "dx", "Shift in x.", null, 1, 1, DatatypeLiteral.Double, null, (Object[])null);
			_desc.addDescriptionParameterIn("dy", "dy", "Shift in y.", null, 1, 1, DatatypeLiteral.Double, null, (Object[])null);
			_desc.addDescriptionParameterOut("geometry", "Geometry", "The moved polygon.", DatatypeComplex.Polygon);
		}

		@Override
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) {
			return Map.of("geometry", translate((WPSGeometry)mapInput.get("geometry").get(0), number(mapInput, "dx"), number(mapInput, "dy")));
		}

		private static WPSGeometry translate(WPSGeometry geometry, double dx, double dy) {
			WPSGeometry result = new WPSGeometry(geometry._eType);
			for (double[] arrCoord : geometry._lstCoordinates)
				result._lstCoordinates.add(new double[] {arrCoord[0] + dx, arrCoord[1] + dy});
			for (WPSGeometry part : geometry._lstParts)
				result._lstParts.add(translate(part, dx, dy));
			return result;
		}
	}

	public static class Centroid extends Operator {
		public Centroid() {
			super("Centroid", "Centroid of a feature", "Adds the centroid of the feature's polygon.", "geometry.features", false);
			WPSFeatureSchemaDescription schemaOut = featureSchema();
			schemaOut.addFeatureAttributeDescription("centroid", DatatypeAttribute.Point);
			_desc.addDescriptionParameterIn("feature", "Feature", "A feature with a polygon.", 1, 1, 5, DatatypeComplex.Feature,
				new WPSFeatureSchemaDescription[] {featureSchema()});
			_desc.addDescriptionParameterOut("feature", "Feature", "The feature with its centroid.", DatatypeComplex.Feature,
				new WPSFeatureSchemaDescription[] {schemaOut});
		}

		@Override
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) {
			WPSFeature feature = (WPSFeature)mapInput.get("feature").get(0);
			double[] arrAreaXY = polygon(polygonOf(feature));
			WPSGeometry centroid = new WPSGeometry(DatatypeAttribute.Point);
			centroid._lstCoordinates.add(new double[] {arrAreaXY[1], arrAreaXY[2]});
			feature._lstAttributes.add(new WPSAttribute("centroid", centroid));
			return Map.of("feature", feature);
		}
	}

	public static class Area extends Operator {
		public Area() {
			super("Area", "Area of features", "Adds the area of each feature and the total area.", "geometry.features", true);
			WPSFeatureSchemaDescription schemaIn = featureSchema();
			schemaIn.addFeatureCollectionAttributeDescription("title", DatatypeAttribute.String);
			WPSFeatureSchemaDescription schemaOut = featureSchema();
			schemaOut.addFeatureAttributeDescription("area", DatatypeAttribute.Double);
			schemaOut.addFeatureCollectionAttributeDescription("title", DatatypeAttribute.String);
			schemaOut.addFeatureCollectionAttributeDescription("totalArea", DatatypeAttribute.Double);
			_desc.addDescriptionParameterIn("features", "Features", "Features with polygons.", 1, 1, 5, DatatypeComplex.FeatureCollection,
				new WPSFeatureSchemaDescription[] {schemaIn});
			_desc.addDescriptionParameterOut("features", "Features", "The features with their areas.", DatatypeComplex.FeatureCollection,
				new WPSFeatureSchemaDescription[] {schemaOut});
		}

		@Override
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) throws Exception {
			WPSFeatureCollection collection = (WPSFeatureCollection)mapInput.get("features").get(0);
			double dTotal = 0;
			int i = 0;
			for (WPSFeature feature : collection._lstFeature) {
				listener.setStatus((double)i++ / collection._lstFeature.size(), "Feature " + i + " of " + collection._lstFeature.size());
				double dArea = polygon(polygonOf(feature))[0];
				feature._lstAttributes.add(new WPSAttribute("area", dArea));
				dTotal += dArea;
				// paced, so that a client polling the status sees the progress
				Thread.sleep(400);
			}
			collection._lstAttributes.add(new WPSAttribute("totalArea", dTotal));
			return Map.of("features", collection);
		}
	}

	public static class RowSum extends Operator {
		public RowSum() {
			super("RowSum", "Row sums", "Adds a column with the sum of each row.", "table", false);
			_desc.addDescriptionParameterIn("table", "Table", "Rows of x and y.", 1, 1, 5, DatatypeComplex.Table,
				new WPSFeatureSchemaDescription[] {tableSchema("x", "y")});
			_desc.addDescriptionParameterOut("table", "Table", "The rows with their sums.", DatatypeComplex.Table,
				new WPSFeatureSchemaDescription[] {tableSchema("x", "y", "sum")});
		}

		@Override
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) {
			DefaultTableModel table = (DefaultTableModel)mapInput.get("table").get(0);
			Vector<Object> vecColumns = new Vector<Object>();
			for (int k = 0; k < table.getColumnCount(); k++)
				vecColumns.add(table.getColumnName(k));
			vecColumns.add("sum");
			DefaultTableModel result = new DefaultTableModel(vecColumns, 0);
			for (int i = 0; i < table.getRowCount(); i++) {
				Object[] arrRow = new Object[vecColumns.size()];
				double dSum = 0;
				for (int k = 0; k < table.getColumnCount(); k++) {
					arrRow[k] = table.getValueAt(i, k);
					if (arrRow[k] instanceof Number)
						dSum += ((Number)arrRow[k]).doubleValue();
				}
				arrRow[table.getColumnCount()] = dSum;
				result.addRow(arrRow);
			}
			return Map.of("table", result);
		}
	}

	public static class Sort extends Operator {
		public Sort() {
			super("Sort", "Sort list", "Sorts a list of numbers.", "list", false);
			_desc.addDescriptionParameterIn("list", "List", "The numbers.", 1, 1, 5, DatatypeComplex.List,
				new DatatypeAttribute[] {DatatypeAttribute.Double});
			_desc.addDescriptionParameterIn("descending", "Descending", "Sorts from the largest number.", null, 0, 1,
				DatatypeLiteral.Boolean, false, (Object[])null);
			_desc.addDescriptionParameterOut("list", "List", "The sorted numbers.", DatatypeComplex.List,
				new DatatypeAttribute[] {DatatypeAttribute.Double});
		}

		@Override
		@SuppressWarnings("unchecked")
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) {
			List<Double> lstSorted = new LinkedList<Double>((List<Double>)mapInput.get("list").get(0));
			Collections.sort(lstSorted);
			if ((Boolean)mapInput.get("descending").get(0))
				Collections.reverse(lstSorted);
			return Map.of("list", lstSorted);
		}
	}

	public static class Count extends Operator {
		public Count() {
			super("Count", "Count features", "Counts the features of a list.", null, false);
			_desc.addDescriptionParameterIn("features", "Features", "A list of features.", 1, 1, 5, DatatypeComplex.List,
				DatatypeAttributeExt.Feature, new WPSFeatureSchemaDescription[] {featureSchema()});
			_desc.addDescriptionParameterOut("count", "Count", "The number of features.", null, DatatypeLiteral.Integer);
		}

		@Override
		public Map<String, Object> execute(Map<String, List<Object>> mapInput, IWPSStatusListener listener) {
			return Map.of("count", ((List<?>)mapInput.get("features").get(0)).size());
		}
	}

	//------------------------------------------------------------------------
	static double number(Map<String, List<Object>> mapInput, String sIdentifier) {
		return ((Number)mapInput.get(sIdentifier).get(0)).doubleValue();
	}

	/**
	 * The schema of the features: name String, geometry Polygon.
	 */
	static WPSFeatureSchemaDescription featureSchema() {
		WPSFeatureSchemaDescription schema = new WPSFeatureSchemaDescription();
		schema.addFeatureAttributeDescription("name", DatatypeAttribute.String);
		schema.addFeatureAttributeDescription("geometry", DatatypeAttribute.Polygon);
		return schema;
	}

	/**
	 * The schema of a table of Double columns.
	 */
	static WPSFeatureSchemaDescription tableSchema(String... arrColumns) {
		WPSFeatureSchemaDescription schema = new WPSFeatureSchemaDescription();
		for (String sColumn : arrColumns)
			schema.addFeatureAttributeDescription(sColumn, DatatypeAttribute.Double);
		return schema;
	}

	static WPSGeometry polygonOf(WPSFeature feature) {
		for (WPSAttribute att : feature._lstAttributes)
			if (att._objValue instanceof WPSGeometry && ((WPSGeometry)att._objValue)._eType == DatatypeAttribute.Polygon)
				return (WPSGeometry)att._objValue;
		throw new IllegalArgumentException("The feature has no polygon.");
	}

	/**
	 * @return {area, centroid x, centroid y} of a polygon: its outer ring less its holes.
	 */
	static double[] polygon(WPSGeometry polygon) {
		double dArea = 0, dX = 0, dY = 0;
		for (int i = 0; i < polygon._lstParts.size(); i++) {
			double[] arrRing = ring(polygon._lstParts.get(i)._lstCoordinates);
			double dSign = (i == 0) ? 1 : -1;
			dArea += dSign * arrRing[0];
			dX += dSign * arrRing[0] * arrRing[1];
			dY += dSign * arrRing[0] * arrRing[2];
		}
		return new double[] {dArea, dX / dArea, dY / dArea};
	}

	/**
	 * @return {area, centroid x, centroid y} of a closed ring (shoelace formula).
	 */
	static double[] ring(List<double[]> lstCoordinates) {
		double dArea2 = 0, dX = 0, dY = 0;
		for (int i = 0; i + 1 < lstCoordinates.size(); i++) {
			double[] p = lstCoordinates.get(i), q = lstCoordinates.get(i + 1);
			double dCross = p[0] * q[1] - q[0] * p[1];
			dArea2 += dCross;
			dX += (p[0] + q[0]) * dCross;
			dY += (p[1] + q[1]) * dCross;
		}
		return new double[] {Math.abs(dArea2) / 2, dX / (3 * dArea2), dY / (3 * dArea2)};
	}
}
