/*
 * Lets the user enter a server URL and a search text, then loads that server's operators into a
 * tree. Pressing Enter in either field clicks Load. actionPerformed first requests
 * GetAllCapabilities with the search text. If the returned tree's root has no children, it falls
 * back to GetCapabilities and prunes operator leaves whose title and classifications do not match
 * the search, together with inner nodes whose children are all pruned. Tree selections go to the
 * listener given to init, and each load reports the URL and the search text to the input URL
 * listener.
 */
package ica.wps.client.gui;

import ica.wps.client.WPSClient;
import ica.wps.client.WPSClientOperatorDescription;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Panel for loading and browsing the operators of a WPS server.
 */
public class PanelOperation extends JPanel implements ActionListener, KeyListener {

  public static final long serialVersionUID = 0;

  protected JTextField _textFieldAllServer = new JTextField();
  
  protected JTextField _textFieldSearch = new JTextField();

  protected TreeOperators _treeOperators = new TreeOperators();

  protected JButton _buttonLoad = new JButton("Load");
  
  /**
   * This may be null, in which case loads are not reported.
   */
  protected IWPSInputUrlListener _inputUrlListener;
  
  protected WPSClient _wpsClient;
  
  /**
   * Initializes the panel with layout information
   */
  public void init(WPSClient wpsClient, TreeSelectionListener treeSelectionListener, IWPSInputUrlListener inputUrlListener, String sDefaultServer, String sDefaultSearch) {
    
    _wpsClient = wpsClient;
    
    _inputUrlListener = inputUrlListener;
    this.setLayout(new GridBagLayout());
    
    _textFieldAllServer.addKeyListener(this);
    _textFieldSearch.addKeyListener(this);
    
    if (sDefaultServer != null)
      _textFieldAllServer.setText(sDefaultServer);
    
    if (sDefaultSearch != null)
      _textFieldSearch.setText(sDefaultSearch);

    JPanel panelAllServer = new JPanel(new GridBagLayout());

    panelAllServer.add(new JLabel("Server:"),
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(12, 12, 0, 0), 0, 0));
    panelAllServer.add(_textFieldAllServer,
                       new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                                              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                              new Insets(12, 12, 0, 11), 0, 0));
    panelAllServer.add(new JLabel("Search:"),
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(12, 12, 11, 0), 0, 0));
    panelAllServer.add(_textFieldSearch,
                       new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                              new Insets(12, 12, 11, 0), 0, 0));
    _buttonLoad.setActionCommand("allserver.load");
    _buttonLoad.addActionListener(this);
    // The Load button takes the preferred height of a fresh text field, so it lines up with the
    // search field beside it in row 1. Its width stays at its own preferred width.
    _buttonLoad.setPreferredSize(new Dimension(_buttonLoad.getPreferredSize().width, (new JTextField()).getPreferredSize().height));
    _buttonLoad.setMinimumSize(new Dimension(_buttonLoad.getPreferredSize().width, (new JTextField()).getPreferredSize().height));
    _buttonLoad.setMaximumSize(new Dimension(_buttonLoad.getPreferredSize().width, (new JTextField()).getPreferredSize().height));
    panelAllServer.add(_buttonLoad,
                       new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(12, 5, 11, 11), 0, 0));

    this.add(panelAllServer,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 0), 0, 0));

    // The tree is initialised with null until the first load supplies a model from the client.
    _treeOperators.init(null);
    if (treeSelectionListener != null)
      _treeOperators.addTreeSelectionListener(treeSelectionListener);
    
    this.add(new JScrollPane(_treeOperators),
             new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 0, 0));
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  @Override
  public void keyPressed(KeyEvent e) {
  }

  @Override
  public void keyReleased(KeyEvent e) {

    // Enter is handled on release in both fields and goes through doClick, so it follows exactly
    // the same path as pressing Load.
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
      _buttonLoad.doClick();
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    if (e.getActionCommand().equals("allserver.load")) {

      _treeOperators.setSelectionRow(0);
      
      if (_inputUrlListener != null)
        _inputUrlListener.inputUrlChanged(_textFieldAllServer.getText(), _textFieldSearch.getText());
      
      // Tries GetAllCapabilities first, passing a non-blank search text trimmed and URL-encoded
      // to the server.
      String sUrl = _textFieldAllServer.getText() + "?service=WPS&Request=GetAllCapabilities";
      // The search text is sent trimmed and URL-encoded only when it is not blank. For example, "
      // a b " is appended as "&search=a+b".
      if (_textFieldSearch.getText().trim().length() > 0) {
        sUrl += "&search=" + URLEncoder.encode(_textFieldSearch.getText().trim(), StandardCharsets.UTF_8);
      }
      TreeModel model = _wpsClient.getOperatorTree(sUrl, true);
      
      // fall back to a plain capabilities request and filter locally
      if (model.getChildCount(model.getRoot()) == 0) {
        
        // The fallback request carries no search text, so filtering happens locally below.
        sUrl = _textFieldAllServer.getText() + "?service=WPS&Request=GetCapabilities";
        model = _wpsClient.getOperatorTree(sUrl, true);
        
        if (_textFieldSearch.getText().trim().length() > 0) {
          // Pruning needs removeNodeFromParent, so a model that is not a DefaultTreeModel is shown
          // unfiltered.
          if (model instanceof DefaultTreeModel) {
            List<DefaultMutableTreeNode> lstRemove = new LinkedList<>();
            // Nodes are first collected and only removed afterwards, so the child indices used by
            // the recursive walk do not shift while it runs.
            addNodesToRemove((DefaultMutableTreeNode)model.getRoot(), (DefaultTreeModel)model, lstRemove, _textFieldSearch.getText().trim());
            Iterator<DefaultMutableTreeNode> iterRemove = lstRemove.iterator();
            while (iterRemove.hasNext()) {
              ((DefaultTreeModel)model).removeNodeFromParent(iterRemove.next());
            }
          }
        }
      }
      _treeOperators.init(model);
      _treeOperators.expandAll();
    }
  }

  /**
   * This walks the children depth-first. An inner node recurses first and is then added itself if
   * every one of its children is already listed. A leaf holding an operator description is kept
   * only if its title or one of its classifications matches. Leaves with any other user object are
   * never listed.
   */
  private void addNodesToRemove(DefaultMutableTreeNode parentNode, DefaultTreeModel model, List<DefaultMutableTreeNode> lstRemove, String sSearchString) {

    for (int i=0; i<model.getChildCount(parentNode); i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)model.getChild(parentNode, i);
      if (node.getChildCount() > 0) {
        addNodesToRemove(node, model, lstRemove, sSearchString);
        // remove the inner node as well if all of its children are removed
        int k = 0;
        // k advances while child k is listed, and reaching the child count means all children are
        // listed. For example, with three children of which only 0 and 1 are listed, the loop
        // breaks at k=2 and the node is kept. Nodes with no children take the else branch, so this
        // loop always has at least one child to check.
        while (k < node.getChildCount()) {
          if (lstRemove.indexOf(node.getChildAt(k)) != -1) {
            k++;
            if (k == node.getChildCount())
              lstRemove.add(node);
          } else
            break;
        }
      } else {
        if (node.getUserObject() != null && node.getUserObject() instanceof WPSClientOperatorDescription) {
          WPSClientOperatorDescription desc = (WPSClientOperatorDescription)node.getUserObject();
          boolean bFound = false;
          // The title is tested first, and the classifications are checked only while there is no
          // match yet.
          bFound = searchString(desc.getOperatorDescription().getTitle(), sSearchString);
          Iterator<String> iterClassification = desc.getOperatorDescription().getClassification().iterator(); 
          while (!bFound && iterClassification.hasNext()) {
            bFound = searchString(iterClassification.next(), sSearchString);
          }
          if (!bFound)
            lstRemove.add(node);
        }
      }
    }
  }

  /**
   * This is true if the search text, used as a regular expression, matches the whole text, or else
   * if it occurs anywhere in the text ignoring case. For example, "buf.*" matches "buffer" as a
   * pattern, and "Buf" matches "Polygon buffer" only through the substring test. An invalid
   * pattern such as "[" falls through to the substring test.
   */
  private boolean searchString(String sText, String sSearchString) {

    try {
      if (sText.matches(sSearchString))
        return true;
    } catch (PatternSyntaxException ex) {
      // search text is no valid regular expression, use substring search only
    }
    if (sText.toLowerCase().indexOf(sSearchString.toLowerCase()) >= 0)
      return true;
    return false;
  }
}
