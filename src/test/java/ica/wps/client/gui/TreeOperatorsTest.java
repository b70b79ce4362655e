/*
 * Builds a root with a "math" group holding one operator and loads it into TreeOperators. Checks
 * the visible rows, the text shown for the operator, that init(null) empties the tree, and that a
 * listener added before init still fires after a second init.
 */
package ica.wps.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import ica.wps.client.WPSClientOperatorDescription;
import ica.wps.data.WPSOperatorDescriptionSmall;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

class TreeOperatorsTest {

  @Test
  void showsOperatorsByTitleExpandedAndEmptiesOnNull() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    DefaultMutableTreeNode math = new DefaultMutableTreeNode("math");
    root.add(math);
    math.add(new DefaultMutableTreeNode(new WPSClientOperatorDescription(
        new WPSOperatorDescriptionSmall("1", "Add", "Add two numbers", ""), null, "d", "e")));
    TreeOperators tree = new TreeOperators();
    // A one-element array lets the lambda count events, since it can only capture effectively
    // final locals.
    int[] arrSelections = {0};
    tree.addTreeSelectionListener(e -> arrSelections[0]++);

    tree.init(new DefaultTreeModel(root));
    tree.expandAll();
    // Three nodes give two rows: the root is not a row, leaving "math" and the operator.
    assertEquals(2, tree.getRowCount());
    assertEquals("Add two numbers", tree.convertValueToText(tree.getPathForRow(1).getLastPathComponent(), false, false, true, 1, false));

    tree.setSelectionRow(1);
    tree.init(null);
    assertEquals(0, tree.getRowCount());
    tree.init(new DefaultTreeModel(root));
    tree.setSelectionRow(0);
    // Three events: selecting row 1, the selection dropped when init(null) empties the tree, and
    // selecting row 0 after the second init.
    assertEquals(3, arrSelections[0], "selection listener kept across init");
  }
}
