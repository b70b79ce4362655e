/*
 * Runs the operator dialog that ExampleWPS builds against a local WPSStubServer and checks what a
 * user sees and gets: the operator tree, the generated parameter editors, execution results, and
 * the error and attribute assignment dialogs. Every Swing access goes through edt, which runs code
 * on the event thread and returns its result. waitFor repeats such calls until one yields a value
 * that is neither null nor false, or 20 seconds pass. Each test starts from a fresh frame and
 * dialog, made visible in openDialog, and ends with all windows disposed. Components bound to a
 * parameter are found through the editor's map of parameters to components.
 */
package ica.wps.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSDatatypes.WPSGeometry;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttributeExt;
import ica.wps.data.WPSOperatorDescription;
import ica.wps.data.WPSOperatorDescriptionParameterComplex;
import ica.wps.example.ExampleWPS;
import ica.wps.stub.WPSDatatypeParser;
import ica.wps.stub.WPSStubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the dialog as the example joins it, against the stand-in server. Modal dialogs are
 * opened through invokeLater and closed by the test.
 */
class DialogWPSTest {

  static WPSStubServer _server;
  static String _sUrl;
  /**
   * These fields are recreated for each test by openDialog.
   */
  JFrame _frame;
  DialogWPS _dialog;
  PanelWPS _panel;

  @BeforeAll
  static void startServer() throws Exception {
    _server = new WPSStubServer();
    _server.init(WPSStubServer.class.getClassLoader());
    _sUrl = "http://localhost:" + _server.start(0) + "/wps";
  }

  @AfterAll
  static void stopServer() {
    _server.stop();
  }

  @BeforeEach
  void openDialog() throws Exception {
    edt(() -> {
      _frame = new JFrame();
      _dialog = ExampleWPS.createDialog(_frame, _sUrl);
      // The content pane must hold the PanelWPS as its first component; otherwise this cast fails.
      _panel = (PanelWPS)_dialog.getContentPane().getComponent(0);
      return null;
    });
    // setVisible on a modal dialog blocks until the dialog closes, so it is queued with
    // invokeLater, and the test polls for isShowing instead.
    SwingUtilities.invokeLater(() -> _dialog.setVisible(true));
    waitFor(() -> _dialog.isShowing());
  }

  @AfterEach
  void closeDialogs() throws Exception {
    edt(() -> {
      // Disposing all windows also closes any message or assignment dialog a failing test left
      // open, so the next test starts without them.
      for (Window window : Window.getWindows())
        window.dispose();
      return null;
    });
  }

  static <T> T edt(Callable<T> callable) throws Exception {
    // The callable is called directly when already on the event thread, because invokeAndWait
    // throws an Error when called from that thread.
    if (SwingUtilities.isEventDispatchThread())
      return callable.call();
    FutureTask<T> task = new FutureTask<>(callable);
    SwingUtilities.invokeAndWait(task);
    // If the callable threw, get rethrows the failure wrapped in an ExecutionException.
    return task.get();
  }

  /** Clicks on the event thread without waiting, as a click may open a modal dialog. */
  static void click(JButton button) {
    SwingUtilities.invokeLater(button::doClick);
  }

  static <T> T waitFor(Callable<T> callable) throws Exception {
    // There is a 20-second deadline. Each poll runs on the event thread, then sleeps 50 ms off it
    // so queued events can proceed.
    long lEnd = System.currentTimeMillis() + 20000;
    while (true) {
      T result = edt(callable);
      // Only null and Boolean.FALSE keep polling, so both a predicate returning false and a search
      // returning null wait.
      if (result != null && !Boolean.FALSE.equals(result))
        return result;
      assertTrue(System.currentTimeMillis() < lEnd, "timeout");
      Thread.sleep(50);
    }
  }

  static <T extends Window> T waitForWindow(Class<T> cls, Predicate<T> predicate) throws Exception {
    // Returns the first showing window of the class that passes the predicate; null keeps waitFor
    // polling.
    return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> cls.isInstance(w) && w.isShowing())
        .map(cls::cast).filter(predicate).findFirst().orElse(null));
  }

  /** Waits for a message dialog with this title, returns its message and closes it. */
  static String closeMessage(String sTitle) throws Exception {
    // The title alone could match another dialog, so the window must also contain a JOptionPane.
    JDialog dialog = waitForWindow(JDialog.class, d -> d.getTitle().equals(sTitle) && find(d, JOptionPane.class, p -> true) != null);
    String sMessage = String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
    // The first button found closes the message box; the click is queued because the box is modal.
    click(find(dialog, JButton.class, b -> true));
    waitFor(() -> !dialog.isShowing());
    // Waits until no ExecuteThread is alive, so the panels are usable again before the test
    // continues.
    waitForExecution();
    return sMessage;
  }

  /** Waits until no ExecuteThread is alive: its done() has re-enabled the panels. */
  static void waitForExecution() throws Exception {
    // Scans every live thread in the JVM, not only the threads this dialog started.
    waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ExecuteThread));
  }

  static <T extends Component> T find(Container container, Class<T> cls, Predicate<T> predicate) {
    // The search is depth-first in component order, and each component is tested before its
    // children, so the first match in that order wins.
    for (Component component : container.getComponents()) {
      if (cls.isInstance(component) && predicate.test(cls.cast(component)))
        return cls.cast(component);
      if (component instanceof Container) {
        T found = find((Container)component, cls, predicate);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  static JButton button(Container container, String sText) {
    return find(container, JButton.class, b -> b.getText().equals(sText));
  }

  void load(String sSearch) throws Exception {
    edt(() -> {
      _panel._panelOperation._textFieldSearch.setText(sSearch);
      // The click runs inside edt, so the tree rows read next reflect the load.
      _panel._panelOperation._buttonLoad.doClick();
      return null;
    });
  }

  List<String> treeRows() throws Exception {
    return edt(() -> {
      TreeOperators tree = _panel._panelOperation._treeOperators;
      List<String> lstRows = new LinkedList<>();
      for (int i = 0; i < tree.getRowCount(); i++)
        lstRows.add(tree.convertValueToText(tree.getPathForRow(i).getLastPathComponent(), false, false, false, i, false));
      return lstRows;
    });
  }

  void select(String sTitle) throws Exception {
    int nRow = treeRows().indexOf(sTitle);
    edt(() -> {
      // Selecting an operator is what builds the editors that editor() looks up.
      _panel._panelOperation._treeOperators.setSelectionRow(nRow);
      return null;
    });
  }

  <T extends Component> T editor(String sIdentifier, boolean bInput, Class<T> cls) throws Exception {
    return edt(() -> {
      WPSOperatorDescription desc = (WPSOperatorDescription)_panel._panelInputOutput._curOpDesc.getOperatorDescription();
      // The map is keyed by the parameter description object, so the lookup uses the instance
      // taken from the current operator description.
      Component component = ((DefaultInputOutputEditor)_panel._panelInputOutput._editorHandler)._mapComponents
          .get(desc.getParameter(sIdentifier, bInput));
      // A parameter's component may be the wanted control itself or a container wrapping it; for a
      // container, the first nested component of the class is returned.
      return cls.isInstance(component) ? cls.cast(component) : find((Container)component, cls, c -> true);
    });
  }

  Object complexObject(String sText) throws Exception {
    // An output text ends with a colon and a numeric key. The part after the last colon selects
    // the stored complex object, so "Field:12" gives key 12.
    return edt(() -> ((DefaultInputOutputEditor)_panel._panelInputOutput._editorHandler)._mapComplexObjects
        .get(Long.valueOf(sText.substring(sText.lastIndexOf(':') + 1))).getComplexObject());
  }

  /** Clicks Execute on the event thread, which only starts the ExecuteThread, and waits for it to end. */
  void execute() throws Exception {
    edt(() -> { button(_panel, "Execute").doClick(); return null; });
    waitForExecution();
  }

  @Test
  void loadSelectAndExecuteAdd() throws Exception {
    load("");
    // Each folder is followed by its operators. The nested features folder comes after geometry's
    // direct operator, and the unclassified Count ends the list.
    assertEquals(List.of("geometry", "Translate polygon", "features", "Area of features", "Centroid of a feature", "list",
        "Sort list", "math", "Add numbers", "Scale values", "table", "Row sums", "Count features"), treeRows());
    select("Add numbers");
    JTextField fieldA = editor("a", true, JTextField.class);
    // b's default of 1 is shown as 1.0 because the parameter is a Double.
    assertEquals("1.0", edt(() -> editor("b", true, JTextField.class).getText()));
    // The HTML tooltip lists the datatype and the occurrence bounds of the field.
    assertTrue(edt(fieldA::getToolTipText).contains("Type: Double<br>Occurance: 1-1"));
    edt(() -> { fieldA.setText("2.5"); return null; });
    execute();
    assertEquals("3.5", edt(() -> editor("sum", false, JTextField.class).getText()));
    // After a run, the second tab is selected.
    assertEquals(1, edt(() -> _panel._panelInputOutput._tabbedPane.getSelectedIndex()));

    click(button(_panel, "Done"));
    // Done disposes the dialog, so it is no longer displayable.
    waitFor(() -> !_dialog.isDisplayable());
  }

  @Test
  void searchFiltersOnTheServerAndLocally() throws Exception {
    edt(() -> {
      JTextField field = _panel._panelOperation._textFieldSearch;
      field.setText("feature");
      // A KEY_RELEASED Enter event is dispatched straight to the field to start the search, as
      // typing Enter would.
      field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
      return null;
    });
    assertEquals(List.of("geometry", "features", "Area of features", "Centroid of a feature", "Count features"), treeRows());
    // no title holds "math": the GetCapabilities fallback keeps the operators classified so
    load("math");
    assertEquals(List.of("math", "Add numbers", "Scale values"), treeRows());
  }

  @Test
  void scaleBuildsItsEditorsAndRejectsAFactorOutOfRange() throws Exception {
    load("");
    select("Scale values");
    JTextArea values = editor("values", true, JTextArea.class);
    JComboBox<?> operation = editor("operation", true, JComboBox.class);
    assertEquals(2, edt(operation::getItemCount));
    assertTrue(edt(() -> editor("factor", true, JTextField.class).getToolTipText()).contains("Range: 0.0-100.0"));
    assertNotNull(editor("round", true, JCheckBox.class));
    edt(() -> {
      // Blank lines are skipped, so the values are 1 and 2.5. With divide and the default factor
      // of 2, the total is 3.5 / 2 = 1.75.
      values.setText("1\n\n2.5\n");
      operation.setSelectedItem("divide");
      return null;
    });
    execute();
    assertEquals("1.75", edt(() -> editor("total", false, JTextField.class).getText()));

    edt(() -> { editor("factor", true, JTextField.class).setText("150"); return null; });
    // The click is queued because the failure opens a modal message box.
    click(button(_panel, "Execute"));
    assertTrue(closeMessage("Execution failed").startsWith("InvalidParameterValue::factor::"));
  }

  @Test
  void tableAndListInputs() throws Exception {
    load("");
    select("Row sums");
    assertTrue(edt(() -> String.valueOf(editor("table", true, JComboBox.class).getSelectedItem())).contains("x: Double, y: Double"));
    JPanel panelTable = editor("table", true, JPanel.class);
    // Adds three empty rows. The next step fills rows 0 and 2 and removes row 1, leaving two rows.
    for (int i = 0; i < 3; i++)
      edt(() -> { button(panelTable.getParent(), "Add").doClick(); return null; });
    edt(() -> {
      JTable table = find(panelTable.getParent(), JTable.class, t -> true);
      table.setValueAt("1.5", 0, 0);
      table.setValueAt("2", 0, 1);
      table.setValueAt("-4", 2, 0);
      table.setRowSelectionInterval(1, 1);
      button(panelTable.getParent(), "Remove").doClick();
      return null;
    });
    execute();
    JTable tableOut = editor("table", false, JTable.class);
    assertEquals(List.of("x", "y", "sum"), edt(() -> List.of(tableOut.getColumnName(0), tableOut.getColumnName(1), tableOut.getColumnName(2))));
    // The first row gives 1.5 + 2 = 3.5. The second row has only x = -4, and its empty y adds
    // nothing, so its sum is -4.0.
    assertEquals(List.of("3.5", "-4.0"), edt(() -> List.of(tableOut.getValueAt(0, 2), tableOut.getValueAt(1, 2))));

    select("Sort list");
    // A list of doubles preselects Double as the item type.
    assertEquals("Double", edt(() -> editor("list", true, JComboBox.class).getSelectedItem()));
    edt(() -> {
      editor("list", true, JTextArea.class).setText("3\n-1\n2.5");
      editor("descending", true, JCheckBox.class).setSelected(true);
      return null;
    });
    execute();
    // The output shows the items sorted descending, one per line, in Double text form.
    assertEquals("3.0\n2.5\n-1.0", edt(() -> editor("list", false, JTextArea.class).getText()));
  }

  @Test
  void featureInputThroughAttributeAssignment() throws Exception {
    load("");
    select("Centroid of a feature");
    JTextField field = editor("feature", true, JTextField.class);
    JButton buttonAdd = button(field.getParent(), "Add");

    click(buttonAdd);
    DialogAttributeAssignment dlgAtt = waitForWindow(DialogAttributeAssignment.class, d -> true);
    // Each source entry shows an attribute of the chosen object as its name, two spaces, and its
    // type in parentheses.
    assertEquals(List.of("label  (String)", "shape  (WPSGeometry)"), edt(() -> sourceList(dlgAtt)));
    edt(() -> {
      // Selects shape and moves it up, which swaps the two entries.
      dlgAtt._arrList[0][0].setSelectedIndex(1);
      button(dlgAtt, "Up").doClick();
      return null;
    });
    assertEquals(List.of("shape  (WPSGeometry)", "label  (String)"), edt(() -> sourceList(dlgAtt)));
    // Removing one source leaves fewer sources than target attributes, so Ok refuses with a
    // message and the dialog stays open.
    edt(() -> { button(dlgAtt, "Remove").doClick(); return null; });
    click(button(dlgAtt, "Ok"));
    assertEquals("The number of source and target attributes must be identical", closeMessage(dlgAtt.getTitle()));
    click(button(dlgAtt, "Cancel"));
    waitFor(() -> !dlgAtt.isShowing());
    // Cancel leaves the field empty.
    assertEquals("", edt(field::getText));

    click(buttonAdd);
    // The second dialog is a new instance, so the predicate skips the first one.
    DialogAttributeAssignment dlgAtt2 = waitForWindow(DialogAttributeAssignment.class, d -> d != dlgAtt);
    click(button(dlgAtt2, "Ok"));
    assertTrue(waitFor(field::getText).startsWith("Field:"));
    execute();
    String sOut = edt(() -> editor("feature", false, JTextField.class).getText());
    WPSFeature feature = (WPSFeature)complexObject(sOut);
    // The assignment mapped label and shape onto name and geometry, and Centroid appends centroid.
    // A square at (2, 4) with side 2 gives (3, 5).
    assertEquals(List.of("name", "geometry", "centroid"), feature._lstAttributes.stream().map(a -> a._sName).toList());
    assertArrayEquals(new double[] {3, 5}, ((WPSGeometry)feature._lstAttributes.get(2)._objValue)._lstCoordinates.get(0), 1e-9);

    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Send writes the object to standard output. System.out is swapped for a buffer and restored
    // in finally, even if the click throws.
    System.setOut(new PrintStream(bytes, true));
    try {
      edt(() -> { button(editor("feature", false, JTextField.class).getParent(), "Send").doClick(); return null; });
    } finally {
      System.setOut(out);
    }
    // The captured output must contain the centroid attribute written as a Point element.
    assertTrue(bytes.toString().contains("<Attributecentroid type=\"Point\">"), bytes.toString());
  }

  static List<Object> sourceList(DialogAttributeAssignment dlgAtt) {
    List<Object> lstItems = new LinkedList<>();
    for (int i = 0; i < dlgAtt._arrList[0][0].getModel().getSize(); i++)
      lstItems.add(dlgAtt._arrList[0][0].getModel().getElementAt(i));
    return lstItems;
  }

  @Test
  void errorDialogs() throws Exception {
    load("");
    select("Add numbers");
    edt(() -> { editor("a", true, JTextField.class).setText("abc"); return null; });
    click(button(_panel, "Execute"));
    assertTrue(closeMessage("Wrong input parameter 'a'").contains("abc"));
    edt(() -> { editor("a", true, JTextField.class).setText(""); return null; });
    click(button(_panel, "Execute"));
    assertTrue(closeMessage("Execution failed").startsWith("MissingParameterValue::a::"));
  }

  @Test
  void listEditorTakesEveryItemTypeAndASingleChosenObject() throws Exception {
    WPSGeometry square = ExampleWPS.square(0, 0, 2);
    // Builds a list parameter that allows Double and Polygon items, plus Feature items, with no
    // schemas.
    WPSOperatorDescriptionParameterComplex param = new WPSOperatorDescriptionParameterComplex("items", "Items", "", 1, 1, 0,
        WPSOperatorDescription.DatatypeComplex.List, List.of(), List.of(DatatypeAttribute.Double, DatatypeAttribute.Polygon),
        DatatypeAttributeExt.Feature);
    // This handler always returns the single square object, whatever parameter it is asked about;
    // sendObject does nothing.
    DefaultInputOutputEditor editor = new DefaultInputOutputEditor(new IWPSComplexObjectHandler() {
      public List<DefaultInputOutputEditor.ComplexObject> chooseObjects(WPSOperatorDescriptionParameterComplex parameter) {
        return List.of(DefaultInputOutputEditor.createComplexObject("Square", square));
      }
      public void sendObject(WPSOperatorDescriptionParameterComplex parameter, Object object) {
      }
    }, new WPSDatatypeParser());
    JPanel panel = edt(() -> (JPanel)_frame.getContentPane().add(editor.getEditorComponent(param, true)));
    JComboBox<?> combobox = find(panel, JComboBox.class, c -> true);
    // The item-type combo lists the allowed datatypes first, followed by the feature item type.
    assertEquals(List.of("Double", "Polygon", "Feature"), edt(() -> List.of(combobox.getItemAt(0), combobox.getItemAt(1), combobox.getItemAt(2))));
    edt(() -> {
      combobox.setSelectedItem("Polygon");
      // With Polygon chosen, Add takes the handler's single object and writes a reference to it
      // into the text area.
      button(panel, "Add").doClick();
      return null;
    });
    assertTrue(edt(() -> find(panel, JTextArea.class, t -> true).getText()).startsWith("Square:"));
    // The editor's value is a list holding one list, which holds the square.
    assertEquals(List.of(List.of(square)), edt(() -> editor.getInputParameterValue(param)));
  }

  @Test
  void attributeAssignmentOfACollectionWithoutMembers() throws Exception {
    WPSFeatureSchemaDescription schema = new WPSFeatureSchemaDescription();
    schema.addFeatureCollectionAttributeDescription("title", DatatypeAttribute.String);
    WPSFeatureCollection collection = new WPSFeatureCollection();
    collection._lstAttributes.add(new WPSAttribute("label", "none"));
    // The schema has only a collection attribute, and the collection has no members, yet the
    // source list still shows the collection's own label attribute.
    DialogAttributeAssignment dlgAtt = edt(() -> {
      DialogAttributeAssignment dlg = new DialogAttributeAssignment(_frame, "Attribute Assignment", true);
      dlg.init(List.of(schema), collection);
      return dlg;
    });
    assertEquals(List.of("label  (String)"), edt(() -> sourceList(dlgAtt)));
  }
}
