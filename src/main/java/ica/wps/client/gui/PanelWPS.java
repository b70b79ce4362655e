/*
 * Places an operator browser and a parameter panel in a split pane, with a progress bar and
 * Execute and Done buttons below. init creates one WPSClient from the given parser, shares it with
 * both sub-panels and registers this panel as the tree selection listener. Selecting an operator
 * therefore loads its full description when needed and passes it to the parameter panel. Execute
 * disables the buttons and the split pane and starts an ExecuteThread with this panel as both
 * status listener and done listener, and done enables them again.
 */
package ica.wps.client.gui;

import ica.wps.client.WPSClient;
import ica.wps.client.WPSClientOperatorDescription;
import ica.wps.common.IWPSStatusListener;
import ica.wps.common.IWPSXmlObjectParser;
import ica.wps.data.WPSOperatorDescription;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Main WPS client panel combining operator selection, parameter editing and execution.
 */
public class PanelWPS extends JPanel implements TreeSelectionListener, ActionListener, IWPSStatusListener, IWPSDoneListener {

  public static final long serialVersionUID = 0;

  protected JSplitPane _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

  protected JProgressBar _progressBar = new JProgressBar(0, 100);

  protected PanelOperation _panelOperation = new PanelOperation();

  protected PanelInputOutput _panelInputOutput = new PanelInputOutput();

  protected JPanel _panelButton = new JPanel(new GridBagLayout());
  
  protected WPSClient _wpsClient;
  
  protected IWPSDoneListener _doneListener;

  /**
   * Initializes the panel with layout information
   */
  public void init(IWPSXmlObjectParser parser,
                   IWPSInputOutputEditor inOutEditor,
                   IWPSDoneListener doneListener,
                   IWPSInputUrlListener inputUrlListener,
                   String sDefaultServer, String sDefaultSearch) {
    
    this.setLayout(new GridBagLayout());
    
    _wpsClient = new WPSClient(parser);
    
    _doneListener = doneListener;
    
    // This panel is passed as the tree selection listener, so valueChanged below receives every
    // selection in the operator tree.
    _panelOperation.init(_wpsClient, this, inputUrlListener, sDefaultServer, sDefaultSearch);
    
    _panelInputOutput.init(inOutEditor, _wpsClient);
    
    _splitPane.setTopComponent(_panelOperation);
    _splitPane.setBottomComponent(_panelInputOutput);
    _splitPane.setDividerLocation(250);
    
    this.add(_splitPane,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 0, 0));
    
    JPanel panelProgress = new JPanel(new GridBagLayout());
    _progressBar.setStringPainted(true);
    _progressBar.setString("");
    panelProgress.add(_progressBar,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                           new Insets(12, 0, 0, 0), 0, 0));
    
    JButton buttonExecute = new JButton("Execute");
    buttonExecute.setActionCommand("button.execute");
    buttonExecute.addActionListener(this);
    JButton buttonDone = new JButton("Done");
    buttonDone.setActionCommand("button.done");
    buttonDone.addActionListener(this);

    _panelButton.add(buttonExecute,
                     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                                            new Insets(17, 12, 0, 0), 0, 0));
    _panelButton.add(buttonDone,
                     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                                            new Insets(17, 5, 0, 0), 0, 0));

    this.add(panelProgress,
             new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 0), 0, 0));
    
    this.add(_panelButton,
             new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 0), 0, 0));
    
  }

  @Override
  public void valueChanged(TreeSelectionEvent e) {

    // Each selection first resets the progress bar to 0 with empty text.
    setStatus(0, "");
    Object obj = e.getPath().getLastPathComponent();
    if (obj instanceof DefaultMutableTreeNode) {

      obj = ((DefaultMutableTreeNode) obj).getUserObject();

      if (obj instanceof WPSClientOperatorDescription) {
        
        // load the full operator description on first selection
        if (!(((WPSClientOperatorDescription)obj).getOperatorDescription() instanceof WPSOperatorDescription)) {
          try {
            _wpsClient.getOperatorDescription((WPSClientOperatorDescription)obj);
          } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.toString(), "Loading operator description failed", JOptionPane.ERROR_MESSAGE);
          }
        }
        _panelInputOutput.setOperator((WPSClientOperatorDescription)obj);
      } else {
        // Selecting a node without an operator clears both tabs, while a path ending in any other
        // object type changes nothing.
        _panelInputOutput.setOperator(null);
      }
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    if (e.getActionCommand().equals("button.execute")) {
      
      // Both areas stay disabled until done() runs, so no second Execute and no selection change
      // can start while the thread is running.
      setEnabledRecursive(_panelButton, false);
      setEnabledRecursive(_splitPane, false);
      
      ExecuteThread thread = new ExecuteThread(_panelInputOutput, this, this);
      thread.start();
    } else if (e.getActionCommand().equals("button.done")) {
      _doneListener.done();
    }
  }
  
  @Override
  public void setStatus(double dStatus, String sStatusText) {

    // A negative status switches the bar to indeterminate. Any other value is a fraction scaled by
    // 100, so 0.42 becomes 42. Null text keeps the current text.
    if (dStatus < 0)
      _progressBar.setIndeterminate(true);
    else {
      _progressBar.setIndeterminate(false);
      _progressBar.setValue((int)(dStatus * 100));
    }
    if (sStatusText != null)
      _progressBar.setString(sStatusText);
  }
  

  /**
   * Swing's setEnabled does not pass down to a container's children, so this walks every
   * descendant. Children that are not JComponents are set directly without recursing into them.
   */
  public void setEnabledRecursive(JComponent component, boolean bEnabled) {
    
    if (component != null) {
      
      component.setEnabled(bEnabled);
      
      int i = 0;
      while (i < component.getComponentCount()) {
        Component comp = component.getComponent(i++);
        if (comp instanceof JComponent)
          setEnabledRecursive((JComponent)comp, bEnabled); 
        else
          comp.setEnabled(bEnabled);
      }
    }
  }
  
  @Override
  public void done() {
    setEnabledRecursive(_panelButton, true);
    setEnabledRecursive(_splitPane, true);
    // Passing null text resets the bar to 0 while keeping the last status message visible.
    setStatus(0, null);
  }
}
