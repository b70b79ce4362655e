/*
 * Runs the WPS dialog with the WPS datatypes themselves as host objects, so WPSDatatypeParser
 * converts them and this class acts as the complex object handler. main builds the dialog on the
 * Swing event thread through createDialog and disposes its owner frame once setVisible returns.
 * chooseObjects hands the dialog hand-built squares, features and collections that match the
 * parameter's type. sendObject encodes whatever the dialog sends back with ObjectXmlParser and
 * prints it as pretty-printed XML.
 */
package ica.wps.example;

import ica.wps.client.gui.DefaultInputOutputEditor;
import ica.wps.client.gui.DialogWPS;
import ica.wps.client.gui.IWPSComplexObjectHandler;
import ica.wps.common.ObjectXmlParser;
import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSDatatypes.WPSGeometry;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.data.WPSOperatorDescriptionParameterComplex;
import ica.wps.stub.WPSDatatypeParser;

import java.awt.Frame;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.xmlbeans.XmlOptions;

/**
 * A host program's part of embedding the WPS dialog: an owner frame, the parser of its
 * objects (here the WPS datatypes themselves), a handler offering sample objects for complex
 * inputs and printing what it is sent, and a listener printing the URLs typed.
 * Argument: the server URL, e.g. http://localhost:8080/wps
 */
public class ExampleWPS implements IWPSComplexObjectHandler {

	public static void main(String[] args) {
		// Swing components are created and shown on the event dispatch thread, so all of this runs
		// later, inside invokeLater.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("WPS example");
			// Without an argument the dialog starts with an empty server string. The frame is
			// never shown and serves only as the dialog's owner.
			DialogWPS dialog = createDialog(frame, args.length > 0 ? args[0] : "");
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
			// The frame is disposed only after setVisible returns.
			frame.dispose();
		});
	}

	public static DialogWPS createDialog(Frame frame, String sServer) {
		DialogWPS dialog = new DialogWPS(frame, "WPS", true);
		// The lambda is the listener; it prints each server URL and search text it is given.
		dialog.init(new WPSDatatypeParser(), new ExampleWPS(),
			(sUrlServer, sSearch) -> System.out.println("Server: " + sUrlServer + ", search: " + sSearch),
			sServer, "");
		return dialog;
	}

	@Override
	public List<DefaultInputOutputEditor.ComplexObject> chooseObjects(WPSOperatorDescriptionParameterComplex parameter) {
		List<DefaultInputOutputEditor.ComplexObject> lstObjects = new LinkedList<DefaultInputOutputEditor.ComplexObject>();
		// Only Polygon, Feature, FeatureCollection and List parameters get an offer. Every other
		// type falls to the default and gets an empty list.
		switch (parameter.getType()) {
			case Polygon:
				lstObjects.add(DefaultInputOutputEditor.createComplexObject("Square", square(0, 0, 2)));
				break;
			case Feature:
				// square(2, 4, 2) spans x 2 to 4 and y 4 to 6.
				lstObjects.add(DefaultInputOutputEditor.createComplexObject("Field", feature("field", square(2, 4, 2))));
				break;
			case FeatureCollection:
				WPSFeatureCollection collection = new WPSFeatureCollection();
				collection._lstAttributes.add(new WPSAttribute("label", "fields"));
				collection._lstFeature.add(feature("north", square(0, 0, 3)));
				collection._lstFeature.add(feature("south", square(0, -5, 2)));
				lstObjects.add(DefaultInputOutputEditor.createComplexObject("Fields", collection));
				break;
			case List:
				// The two features lie one unit square each, at x 5 to 6 and at x -5 to -4.
				lstObjects.add(DefaultInputOutputEditor.createComplexObject("Fields",
					List.of(feature("east", square(5, 0, 1)), feature("west", square(-5, 0, 1)))));
				break;
			default:
		}
		return lstObjects;
	}

	@Override
	public void sendObject(WPSOperatorDescriptionParameterComplex parameter, Object object) {
		try {
			WPSDatatypeParser parser = new WPSDatatypeParser();
			// A fresh parser does both jobs: it is the converter given to ObjectXmlParser and the
			// parser passed to parseObjectAsDocument.
			System.out.println(parameter.getIdentifier() + ":\n" + new ObjectXmlParser(parser)
				.parseObjectAsDocument(object, parser).xmlText(new XmlOptions().setSavePrettyPrint()));
		} catch (Exception ex) {
			// Encoding failures are printed and not rethrown, so the dialog carries on.
			ex.printStackTrace();
		}
	}

	/**
	 * A feature whose attribute names differ from the server's schema, to be assigned by the user.
	 */
	static WPSFeature feature(String sLabel, WPSGeometry shape) {
		WPSFeature feature = new WPSFeature();
		feature._lstAttributes.add(new WPSAttribute("label", sLabel));
		feature._lstAttributes.add(new WPSAttribute("shape", shape));
		return feature;
	}

	public static WPSGeometry square(double x, double y, double d) {
		WPSGeometry ring = new WPSGeometry(DatatypeAttribute.LineString);
		// The ring is five points long, because the last point repeats the first to close it. For
		// example, square(0,0,2) gives (0,0) (2,0) (2,2) (0,2) (0,0).
		for (double[] arrXY : new double[][] {{x, y}, {x + d, y}, {x + d, y + d}, {x, y + d}, {x, y}})
			ring._lstCoordinates.add(arrXY);
		// The polygon holds the ring as its only part, which makes it the outer boundary with no
		// holes.
		WPSGeometry polygon = new WPSGeometry(DatatypeAttribute.Polygon);
		polygon._lstParts.add(ring);
		return polygon;
	}
}
