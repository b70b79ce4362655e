/*
 * Builds a two-tab form, one tab for input and one for output, from the parameters of a selected
 * WPS operator, and runs that operator. init must be called first: it stores the editor handler
 * and the client and puts both tabs into the panel. setOperator then adds one label and editor row
 * per parameter to each tab and remembers the description in _curOpDesc. execute works on that
 * remembered description: it reads the input values through the editor handler, hands them to the
 * client, writes the returned values into the output editors and then switches to the output tab.
 */
package ica.wps.client.gui;

import ica.wps.client.WPSClient;
import ica.wps.client.WPSClientOperatorDescription;
import ica.wps.common.IWPSStatusListener;
import ica.wps.data.WPSOperatorDescription;
import ica.wps.data.WPSOperatorDescriptionParameter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Panel showing the input and output parameters of a WPS operator.
 */
public class PanelInputOutput extends JPanel {

  public static final long serialVersionUID = 0;

  /**
   * Tabbed pane holding the input and output panels
   */
  protected JTabbedPane _tabbedPane = new JTabbedPane();

  /**
   * Tabbed panel of the available input parameters
   */
  protected JPanel _panelInput = new JPanel(new GridBagLayout());

  /**
   * Tabbed panel of the available output parameters
   */
  protected JPanel _panelOutput = new JPanel(new GridBagLayout());
  
  /**
   * Reference to editor handler
   */
  protected IWPSInputOutputEditor _editorHandler;

  /**
   * Description of the currently loaded WPS operation
   */
  protected WPSClientOperatorDescription _curOpDesc = null;
  
  /**
   * WPS client used to execute the operator
   */
  protected WPSClient _wpsClient = null;


  /**
   * Initializes the panel with layout information
   *
   * @param editorHandler Handler providing the parameter editors
   * @param wpsClient WPS client used for execution
   */
  public void init(IWPSInputOutputEditor editorHandler, WPSClient wpsClient) {
    
    _editorHandler = editorHandler;
    _wpsClient = wpsClient;
    
    this.setLayout(new GridBagLayout());

    this.add(_tabbedPane,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 0, 0));

    _tabbedPane.addTab("Input", new JScrollPane(_panelInput));
    _tabbedPane.addTab("Output", new JScrollPane(_panelOutput));
  }

  /**
   * Both tabs are cleared before rebuilding, so rows from a previous operator never remain. A null
   * description, or one whose full description is not loaded yet, leaves both tabs empty, and
   * execute then reports that there is no active operator.
   */
  public void setOperator(WPSClientOperatorDescription opDesc) {

    _panelInput.removeAll();
    _panelOutput.removeAll();
    
    _curOpDesc = opDesc;
    
    // build the parameter rows only if a valid description is available
    if (opDesc != null && opDesc.getOperatorDescription() instanceof WPSOperatorDescription) {
    
      boolean bInput = true;
      // The panel array and the bInput flag go together: pass 0 fills the input tab from
      // getParameters(true), and pass 1 fills the output tab from getParameters(false).
      JPanel[] arrPanel = new JPanel[]{_panelInput, _panelOutput};
      for (int i=0; i<2; i++) {
  
        Iterator<WPSOperatorDescriptionParameter> iterParams = ((WPSOperatorDescription)opDesc.getOperatorDescription()).getParameters(bInput).iterator();
        int nRowIndex = 0;
        while (iterParams.hasNext()) {
  
          // retrieve next parameter
          WPSOperatorDescriptionParameter param = iterParams.next();
        
          // Only the last row gets weighty 1.0 and a bottom inset of 11, so spare height collects
          // below it and the rows stay packed at the top. For example, with three parameters only
          // row 2 gets weighty 1.0.
          arrPanel[i].add(new JLabel(param.getTitle() + ":"),
                          new GridBagConstraints(0, nRowIndex, 1, 1, 0.0, (iterParams.hasNext()?0.0:1.0),
                                                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                 new Insets(12, 12, (iterParams.hasNext()?0:11), 0), 0, 0));
  
          // The editor fills column 1 horizontally with weightx 1.0, while the labels in column 0
          // keep their natural width.
          arrPanel[i].add(_editorHandler.getEditorComponent(param, bInput),
                          new GridBagConstraints(1, nRowIndex, 1, 1, 1.0, 0.0,
                                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                 new Insets(12, 12, (iterParams.hasNext()?0:11), 11), 0, 0));
  
          nRowIndex ++;
        }
        bInput = false;
      }
    }
    
    _panelInput.updateUI();
    _panelOutput.updateUI();
  }
  
  public void execute(IWPSStatusListener listener) {

    // show an error if no valid description or operator is available
    if (_curOpDesc == null || !(_curOpDesc.getOperatorDescription() instanceof WPSOperatorDescription)) {
      JOptionPane.showMessageDialog(this, "No active operator.", "Execute", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // retrieve input parameter values from GUI
    Map<String, List<Object>> mapInput = new HashMap<>();
    // Every input value is collected under its parameter identifier. The first value the editor
    // cannot deliver stops execution with a dialog, before any output is cleared or the client is
    // called.
    Iterator<WPSOperatorDescriptionParameter> iterParams = ((WPSOperatorDescription)_curOpDesc.getOperatorDescription()).getParameters(true).iterator();
    while (iterParams.hasNext()) {
      
      WPSOperatorDescriptionParameter param = iterParams.next();
      
      try {
        mapInput.put(param.getIdentifier(), _editorHandler.getInputParameterValue(param));
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this, ex.toString(), "Wrong input parameter '" + param.getIdentifier() + "'", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // clear output parameters
    iterParams = ((WPSOperatorDescription)_curOpDesc.getOperatorDescription()).getParameters(false).iterator();
    // Each output editor is reset to null before the call, so results from an earlier run are not
    // left on screen if this run fails.
    while (iterParams.hasNext())
      _editorHandler.setOutputParameterValue(iterParams.next(), null);

    try {

      // execute WPS command
      Map<String, Object> mapResult = _wpsClient.execute(mapInput, _curOpDesc, listener, -1);

      // write back result parameter values
      Iterator<String> iterParamName = mapResult.keySet().iterator();
      // Each key of the result map is looked up as an output parameter, and its value is then read
      // back using that parameter's identifier.
      while (iterParamName.hasNext()) {
        
        WPSOperatorDescriptionParameter param = ((WPSOperatorDescription)_curOpDesc.getOperatorDescription()).getParameter(iterParamName.next(), false);
        _editorHandler.setOutputParameterValue(param, mapResult.get(param.getIdentifier()));

      }
      // The view switches to the output tab only after every returned value has been written.
      _tabbedPane.setSelectedIndex(1);
    } catch (Exception ex) {
      ex.printStackTrace();
      // A plain Exception shows only its message, while a subclass shows toString, which adds the
      // class name.
      if (ex.getClass() == Exception.class)
        JOptionPane.showMessageDialog(this, ex.getMessage(), "Execution failed", JOptionPane.ERROR_MESSAGE);
      else
        JOptionPane.showMessageDialog(this, ex.toString(), "Execution failed", JOptionPane.ERROR_MESSAGE);
      // The status is reset to 0 with empty text so the progress bar no longer shows the failed
      // run.
      listener.setStatus(0, "");
    } catch (Error er) {
      // Errors are caught separately, so they also end in a dialog and a status reset instead of
      // escaping the method.
      er.printStackTrace();
      JOptionPane.showMessageDialog(this, er.toString(), "Execution failed", JOptionPane.ERROR_MESSAGE);
      listener.setStatus(0, "");
    }
  }
}
