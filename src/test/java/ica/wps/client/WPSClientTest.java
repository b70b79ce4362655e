/*
 * Exercises WPSClient end to end against a WPSStubServer that is started once for the whole class,
 * on the port that start(0) reports. The tests read the capabilities and search listings, group
 * operators into a tree by classification, fetch full descriptions and check their literal and
 * complex parameters. They then run operators through execute and compare the results. The helper
 * operator looks up an operator by identifier and fetches its full description before use. The
 * helper execute turns alternating name and value arguments into the multi-valued input map the
 * client takes.
 */
package ica.wps.client;

import static ica.wps.example.ExampleWPS.square;
import static org.junit.jupiter.api.Assertions.*;

import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSDatatypes.WPSGeometry;
import ica.wps.data.WPSFeatureAttribute;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSOperatorDescription;
import ica.wps.data.WPSOperatorDescription.DatatypeComplex;
import ica.wps.data.WPSOperatorDescription.DatatypeLiteral;
import ica.wps.data.WPSOperatorDescriptionParameterComplex;
import ica.wps.data.WPSOperatorDescriptionParameterLiteral;
import ica.wps.stub.WPSDatatypeParser;
import ica.wps.stub.WPSStubServer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WPSClientTest {

	static WPSStubServer _server;
	static String _sUrl;
	/**
	 * JUnit creates a new test instance per method, so each test gets a fresh client, while the
	 * static server is shared.
	 */
	final WPSClient _client = new WPSClient(new WPSDatatypeParser());

	@BeforeAll
	static void startServer() throws Exception {
		_server = new WPSStubServer();
		_server.init(WPSStubServer.class.getClassLoader());
		// start(0) returns the port actually used; the test expects the URL built from it to come
		// back as the execute endpoint as well.
		_sUrl = "http://localhost:" + _server.start(0) + "/wps";
	}

	@AfterAll
	static void stopServer() {
		_server.stop();
	}

	/**
	 * Attributes are added in the order name, then geometry.
	 */
	static WPSFeature feature(String sName, WPSGeometry geometry) {
		WPSFeature feature = new WPSFeature();
		feature._lstAttributes.add(new WPSAttribute("name", sName));
		feature._lstAttributes.add(new WPSAttribute("geometry", geometry));
		return feature;
	}

	static Object attribute(List<WPSAttribute> lstAttributes, String sName) {
		// Returns the value of the first attribute with this name. If none matches, orElseThrow
		// throws NoSuchElementException, so a missing attribute fails the test instead of yielding
		// null.
		return lstAttributes.stream().filter(a -> a._sName.equals(sName)).findFirst().orElseThrow()._objValue;
	}

	WPSClientOperatorDescription operator(String sIdentifier) throws Exception {
		// The listing holds only the short description. getOperatorDescription then fills in the
		// full one on the same object, and the tests cast to WPSOperatorDescription only after
		// this call.
		WPSClientOperatorDescription op = _client.getOperatorList(_sUrl + "?service=WPS&Request=GetCapabilities", false).stream()
			.filter(o -> o.getOperatorDescription().getIdentifier().equals(sIdentifier)).findFirst().orElseThrow();
		_client.getOperatorDescription(op);
		return op;
	}

	Map<String, Object> execute(String sIdentifier, Object... arrInputs) throws Exception {
		Map<String, List<Object>> mapInput = new HashMap<>();
		// Arguments alternate name and value, and a repeated name appends to that name's list. For
		// example, ("values", 1.0, "values", 2.5) gives values -> [1.0, 2.5]. An odd count of
		// arguments throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < arrInputs.length; i += 2)
			mapInput.computeIfAbsent((String)arrInputs[i], s -> new LinkedList<>()).add(arrInputs[i + 1]);
		// Passing null for the status callback means no progress is reported.
		return _client.execute(mapInput, operator(sIdentifier), null, 30);
	}

	@Test
	void listsOperatorsOfCapabilitiesAndOfSearch() {
		List<WPSClientOperatorDescription> lstAll = _client.getOperatorList(_sUrl + "?service=WPS&Request=GetCapabilities", true);
		// The titles are compared as an ordered list, so any change in how operators are ordered
		// fails here.
		assertEquals(List.of("Add numbers", "Area of features", "Centroid of a feature", "Count features", "Row sums",
			"Scale values", "Sort list", "Translate polygon"), lstAll.stream().map(o -> o.getOperatorDescription().getTitle()).toList());
		assertEquals("WPS maintainer", lstAll.get(0).getServerDescription().getProviderContactName());
		assertEquals("wps@localhost", lstAll.get(0).getServerDescription().getProviderEmail());
		assertEquals(_sUrl, lstAll.get(0).getRequestExecute());
		assertArrayEquals(new String[] {"WPS", "stand-in"}, lstAll.get(0).getServerDescription().getKeywords());

		// The uppercase term still finds the three operators whose titles contain "feature", so
		// the search ignores case.
		List<WPSClientOperatorDescription> lstFound = _client.getOperatorList(_sUrl + "?service=WPS&Request=GetAllCapabilities&search=FEATURE", true);
		assertEquals(List.of("Area", "Centroid", "Count"), lstFound.stream().map(o -> o.getOperatorDescription().getIdentifier()).toList());
	}

	@Test
	void treeGroupsOperatorsByClassification() {
		TreeModel model = _client.getOperatorTree(_sUrl + "?service=WPS&Request=GetCapabilities", true);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		List<String> lstChildren = new LinkedList<>();
		for (int i = 0; i < root.getChildCount(); i++) {
			Object obj = ((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject();
			lstChildren.add(obj instanceof WPSClientOperatorDescription op ? op.getOperatorDescription().getIdentifier() : (String)obj);
		}
		// Classification levels become folder nodes holding strings. Count has no classification,
		// so it sits directly under the root, after the folders.
		assertEquals(List.of("geometry", "list", "math", "table", "Count"), lstChildren);
		DefaultMutableTreeNode geometry = (DefaultMutableTreeNode)root.getChildAt(0);
		assertEquals("Translate", ((WPSClientOperatorDescription)((DefaultMutableTreeNode)geometry.getChildAt(0)).getUserObject())
			.getOperatorDescription().getIdentifier());
		// The second child of geometry is a nested folder from a two-level classification, and it
		// holds the two feature operators.
		DefaultMutableTreeNode features = (DefaultMutableTreeNode)geometry.getChildAt(1);
		assertEquals("features", features.getUserObject());
		assertEquals(2, features.getChildCount());
	}

	@Test
	void describesLiteralsAndSchemas() throws Exception {
		WPSOperatorDescription scale = (WPSOperatorDescription)operator("Scale").getOperatorDescription();
		WPSOperatorDescriptionParameterLiteral values = (WPSOperatorDescriptionParameterLiteral)scale.getParameter("values", true);
		assertEquals(DatatypeLiteral.Double, values.getType());
		assertEquals(10, values.getMaxOccurs());
		WPSOperatorDescriptionParameterLiteral factor = (WPSOperatorDescriptionParameterLiteral)scale.getParameter("factor", true);
		// Defaults and range bounds arrive as Double, and the round default arrives as Boolean
		// false, so the parsed values follow each parameter's declared type.
		assertEquals(2.0, factor.getDefaultValue());
		assertEquals(0, factor.getMinOccurs());
		assertEquals(0.0, factor.getAllowedRanges().get(0).getMinValue());
		assertEquals(100.0, factor.getAllowedRanges().get(0).getMaxValue());
		assertEquals(List.of("multiply", "divide"), ((WPSOperatorDescriptionParameterLiteral)scale.getParameter("operation", true)).getAllowedValues());
		assertEquals(false, ((WPSOperatorDescriptionParameterLiteral)scale.getParameter("round", true)).getDefaultValue());
		assertEquals(List.of("math"), scale.getClassification());

		WPSOperatorDescription area = (WPSOperatorDescription)operator("Area").getOperatorDescription();
		assertTrue(area.isStoreSupporded() && area.isStatusSupporded());
		WPSOperatorDescriptionParameterComplex in = (WPSOperatorDescriptionParameterComplex)area.getParameter("features", true);
		assertEquals(DatatypeComplex.FeatureCollection, in.getType());
		assertEquals(5, in.getMaximumMegabytes());
		WPSFeatureSchemaDescription schema = in.getAllowedSchemaDescriptions().get(0);
		// Each attribute is rendered as identifier:type:isFeatureAttribute. title is a
		// collection-level attribute (false); name and geometry belong to each feature (true).
		assertEquals(List.of("title:String:false", "name:String:true", "geometry:Polygon:true"), schema.getAttributes().stream()
			.map(a -> a.getIdentifier() + ":" + a.getType() + ":" + (a instanceof WPSFeatureAttribute)).toList());
		WPSOperatorDescriptionParameterComplex out = (WPSOperatorDescriptionParameterComplex)area.getParameter("features", false);
		// The output schema has five attributes: the three input ones plus area and totalArea,
		// which the stored execution test reads back.
		assertEquals(5, out.getAllowedSchemaDescriptions().get(0).getAttributes().size());
	}

	@Test
	void executesInlineOperators() throws Exception {
		// Only a is sent, so b takes its default of 1, and 2.5 + 1 = 3.5.
		assertEquals(3.5, execute("Add", "a", 2.5).get("sum"), "b defaults to 1");
		// values carries two items; factor defaults to 2, so (1.0 + 2.5) * 2 = 7.0.
		assertEquals(7.0, execute("Scale", "values", 1.0, "values", 2.5, "operation", "multiply").get("total"));

		WPSGeometry moved = (WPSGeometry)execute("Translate", "geometry", square(0, 0, 2), "dx", 1.0, "dy", -3.0).get("geometry");
		// The expected (3, -1) is the square's third corner (2, 2) shifted by dx 1 and dy -3.
		assertArrayEquals(new double[] {3, -1}, moved._lstParts.get(0)._lstCoordinates.get(2));

		DefaultTableModel table = new DefaultTableModel(new Object[][] {{1.0, 2.0}, {-4.0, 0.5}}, new Object[] {"x", "y"});
		// Each row's sum lands in a new third column named sum: 1.0 + 2.0 = 3.0, and -4.0 + 0.5 =
		// -3.5.
		DefaultTableModel sums = (DefaultTableModel)execute("RowSum", "table", table).get("table");
		assertEquals("sum", sums.getColumnName(2));
		assertEquals(List.of(3.0, -3.5), List.of(sums.getValueAt(0, 2), sums.getValueAt(1, 2)));

		assertEquals(List.of(-1.0, 2.0, 5.0), execute("Sort", "list", List.of(5.0, -1.0, 2.0)).get("list"));
		assertEquals(List.of(5.0, 2.0, -1.0), execute("Sort", "list", List.of(5.0, -1.0, 2.0), "descending", true).get("list"));
		// The expected 2 is boxed as an Integer, so the count must come back as an Integer, not a
		// Double.
		assertEquals(2, execute("Count", "features", List.of(feature("a", square(0, 0, 1)), feature("b", square(0, 0, 1)))).get("count"));

		WPSFeature centroid = (WPSFeature)execute("Centroid", "feature", feature("c", square(2, 4, 2))).get("feature");
		// A square at (2, 4) with side 2 has its centroid at (3, 5), compared within 1e-9.
		assertArrayEquals(new double[] {3, 5}, ((WPSGeometry)attribute(centroid._lstAttributes, "centroid"))._lstCoordinates.get(0), 1e-9);
	}

	@Test
	void executesStoredAreaWithStatus() throws Exception {
		WPSFeatureCollection collection = new WPSFeatureCollection();
		collection._lstAttributes.add(new WPSAttribute("title", "fields"));
		// Adding a unit square as a second part makes a hole: 16 - 1 = 15. The other squares give
		// 9 and 1, so totalArea is 15 + 9 + 1 = 25.
		WPSGeometry holed = square(0, 0, 4);
		holed._lstParts.add(square(1, 1, 1)._lstParts.get(0));
		collection._lstFeature.add(feature("a", holed));
		collection._lstFeature.add(feature("b", square(10, 10, 3)));
		collection._lstFeature.add(feature("c", square(-2, 0, 1)));
		List<Double> lstStatus = new LinkedList<>();
		Map<String, List<Object>> mapInput = new HashMap<>(Map.of("features", List.of(collection)));

		// The callback collects each progress value. The assertions below require at least one
		// value strictly between 0 and 1, and a last value of exactly 1.0.
		Map<String, Object> mapResult = _client.execute(mapInput, operator("Area"), (d, s) -> lstStatus.add(d), 30);
		WPSFeatureCollection result = (WPSFeatureCollection)mapResult.get("features");
		assertEquals(List.of(15.0, 9.0, 1.0), result._lstFeature.stream().map(f -> attribute(f._lstAttributes, "area")).toList());
		assertEquals(25.0, attribute(result._lstAttributes, "totalArea"));
		// The collection's own title attribute passes through unchanged.
		assertEquals("fields", attribute(result._lstAttributes, "title"));
		assertTrue(lstStatus.stream().anyMatch(d -> d > 0 && d < 1), lstStatus.toString());
		assertEquals(1.0, lstStatus.get(lstStatus.size() - 1));
	}

	@Test
	void failuresCarryExceptionCodeAndLocator() {
		// Leaving out the required a fails with a message of the form code::locator::text, here
		// MissingParameterValue::a::.
		Exception ex = assertThrows(Exception.class, () -> execute("Add", "b", 1.0));
		assertTrue(ex.getMessage().startsWith("MissingParameterValue::a::"), ex.getMessage());
		// A factor of 150 lies outside the range 0 to 100, and an operation of add is not among
		// the allowed values, so each failure names its own locator.
		ex = assertThrows(Exception.class, () -> execute("Scale", "values", 1.0, "factor", 150.0, "operation", "divide"));
		assertTrue(ex.getMessage().startsWith("InvalidParameterValue::factor::"), ex.getMessage());
		ex = assertThrows(Exception.class, () -> execute("Scale", "values", 1.0, "operation", "add"));
		assertTrue(ex.getMessage().startsWith("InvalidParameterValue::operation::"), ex.getMessage());
	}
}
