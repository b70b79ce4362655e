package ica.wps.client.gui;

import ica.wps.client.WPSClientOperatorDescription;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Tree of the classification nodes and operators of a WPS server.
 */
public class TreeOperators extends JTree {

  public static final long serialVersionUID = 0;

  /**
   * Shows the given model, or an empty tree for null. Selection listeners stay registered.
   */
  public void init(TreeModel model) {

    if (model == null)
      model = new DefaultTreeModel(new DefaultMutableTreeNode());
    setModel(model);
    setRootVisible(false);
    setShowsRootHandles(true);
  }

  /**
   * Expands every node of the tree.
   */
  public void expandAll() {

    // Expanding a row adds rows below it, which the growing row count takes in.
    for (int i = 0; i < getRowCount(); i++)
      expandRow(i);
  }

  /**
   * Shows an operator by its title.
   */
  @Override
  public String convertValueToText(Object value, boolean bSelected, boolean bExpanded,
                                   boolean bLeaf, int nRow, boolean bHasFocus) {

    if (value instanceof DefaultMutableTreeNode &&
        ((DefaultMutableTreeNode)value).getUserObject() instanceof WPSClientOperatorDescription)
      return ((WPSClientOperatorDescription)((DefaultMutableTreeNode)value).getUserObject()).getOperatorDescription().getTitle();
    return super.convertValueToText(value, bSelected, bExpanded, bLeaf, nRow, bHasFocus);
  }
}
