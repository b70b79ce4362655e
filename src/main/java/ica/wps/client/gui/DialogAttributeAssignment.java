/*
 * Lets the user map, by position, the attributes of a feature, or of a feature collection and its
 * member features, onto a chosen target schema. init fills a source list per row from the data and
 * hooks the schema combo box, whose selection fills the target lists through itemStateChanged. Up,
 * Down and Remove reorder or drop source entries so that entry i pairs with target entry i. On Ok,
 * adjustAttributes rewrites the real attribute lists in place, and isClosedByOk reports the
 * outcome afterwards.
 */
package ica.wps.client.gui;

import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureBase;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSFeatureAttribute;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSSchemaAttribute;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Used to assign attributes of a source feature to schema attributes.
 */
public class DialogAttributeAssignment
		extends JDialog
		implements ActionListener, ItemListener{
	public static final long serialVersionUID = 0;
	protected JSplitPane[] _arrSplitPane 
		= {new JSplitPane(JSplitPane.HORIZONTAL_SPLIT),
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT)};	
	/**
	 * Indexed [row][side]. Row 0 holds the feature's or collection's own attributes, and row 1
	 * holds those of the member features. Side 0 is the editable source list and side 1 is the
	 * target list filled from the schema.
	 */
	protected JList[][] _arrList = {{new JList(new DefaultListModel()),
									new JList(new DefaultListModel())},
									{new JList(new DefaultListModel()),
									new JList(new DefaultListModel())}};	
	
	/**
	 * Must be a WPSFeature or a WPSFeatureCollection, since every branch casts to one of the two.
	 * It is set in init before any schema is added, because itemStateChanged reads it.
	 */
	protected WPSFeatureBase _featureBase;
	/**
	 * Becomes true only when Ok passes the size check, so Cancel or closing the window reads as
	 * not accepted.
	 */
	protected boolean _bResult;
	
	public DialogAttributeAssignment(Dialog dlgOwner, String sTitle, boolean bModal) {
		super(dlgOwner, sTitle, bModal);
	}
	
	public DialogAttributeAssignment(Frame frameOwner, String sTitle, boolean bModal) {
		super(frameOwner, sTitle, bModal);
	}
	
	
	
	public boolean isClosedByOk()
	{
		return _bResult;
	}




	/**
	 * Call before showing the dialog. The item listener is registered before the schemas are
	 * added, so adding the first schema selects it and fills the target lists at once. An empty
	 * schema list leaves the targets empty.
	 */
	public void init(List<WPSFeatureSchemaDescription> lstSchema, WPSFeatureBase featureBase)
	{
		_bResult = false;
		_featureBase = featureBase;

		setLayout(new GridBagLayout());

		JPanel panelMain = new JPanel(new GridBagLayout()); 
		JPanel panelList = new JPanel(new GridBagLayout());
		JPanel panelSchema = new JPanel(new GridBagLayout());

		int i = 1;
		JComboBox combobox = new JComboBox(new DefaultComboBoxModel());
		combobox.addItemListener(this);
		Iterator<WPSFeatureSchemaDescription> iterSchema = lstSchema.iterator();
		while (iterSchema.hasNext()){
			WPSFeatureSchemaDescription schema = iterSchema.next();
			((DefaultComboBoxModel)combobox.getModel()).addElement(
					new ComboBoxItem("Schema " + 
							(i++) + " " + schema.toString(), schema));
		}
		panelSchema.add(new JLabel("Target Schema:"),
				new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		panelSchema.add(combobox,
				new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,0),0,0));
		panelMain.add(panelSchema,
				new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		// Gives 1 for a single feature and 2 for a collection. Any other WPSFeatureBase subtype
		// fails at the cast to WPSFeatureCollection below.
		int nRunCount = (featureBase instanceof WPSFeature) ? 1 : 2; // first point is feature, second feature of collection

		for (i = 0; i < nRunCount; i++){
			Iterator<WPSAttribute> iterAttribute = null;
			if (i == 0){
				// attributes of the feature or the collection
				if (featureBase instanceof WPSFeature){
					// A null attribute list leaves the iterator null, so no source entries are
					// added.
					if (((WPSFeature)featureBase)._lstAttributes != null)
						iterAttribute = ((WPSFeature)featureBase)._lstAttributes.iterator();
				}
				else if (((WPSFeatureCollection)featureBase)._lstAttributes != null)
					iterAttribute = ((WPSFeatureCollection)featureBase)._lstAttributes.iterator();
			}
			else{
				// attribute of the first sub feature
				WPSFeature feature = null;
				// Only the first member feature's attributes are listed, and that mapping is
				// applied to every member on Ok. Without members the list stays empty.
				if (((WPSFeatureCollection)featureBase)._lstFeature != null
					&& !((WPSFeatureCollection)featureBase)._lstFeature.isEmpty())
					feature = ((WPSFeatureCollection)featureBase)._lstFeature.iterator().next();
				if (feature != null)
					if (feature._lstAttributes != null)
						iterAttribute = feature._lstAttributes.iterator();
			}

			((DefaultListModel)_arrList[i][0].getModel()).removeAllElements();
			while (iterAttribute != null && iterAttribute.hasNext()){
				WPSAttribute att = iterAttribute.next();
				// Entries read as name, two spaces, then the value's class in parentheses, e.g.
				// "height  (Double)". adjustAttributes recovers the name by cutting at the first
				// '('.
				String sEntry = "";
				sEntry += att._sName;
				if (att._objValue != null)
					sEntry += "  (" + att._objValue.getClass().getSimpleName() + ")";
				else
					sEntry += "  (<unknown>)";
				((DefaultListModel)_arrList[i][0].getModel()).addElement(sEntry);
			}

			JButton buttonUp = new JButton("Up");
			// The trailing row digit (0 or 1) is what actionPerformed parses to find the source
			// list to act on.
			buttonUp.setActionCommand("button.up" + i);
			buttonUp.addActionListener(this);
			JButton buttonDown = new JButton("Down");
			buttonDown.setActionCommand("button.down" + i);
			buttonDown.addActionListener(this);
			JButton buttonRemove = new JButton("Remove");
			buttonRemove.setActionCommand("button.remove" + i);
			buttonRemove.addActionListener(this);

			JPanel panelButton = new JPanel(new GridBagLayout());
			if (nRunCount == 2 && i == 0)
				panelButton.add(new JLabel("Collection:"),
						new GridBagConstraints(0,0,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(12,0,0,0),0,0));
			else
				panelButton.add(new JLabel("Feature:"),
						new GridBagConstraints(0,0,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(12,0,0,0),0,0));
			panelButton.add(buttonUp,
					new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(12,0,0,0),0,0));
			panelButton.add(buttonDown,
					new GridBagConstraints(0,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,0,0),0,0));
			panelButton.add(buttonRemove,
					new GridBagConstraints(0,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,0,0),0,0));
			panelButton.add(new JPanel(),
					new GridBagConstraints(0,4,1,1,1,1,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE,new Insets(0,0,11,0),0,0));

			
			if (i == 0)
			{
				panelList.add(new JPanel(),
					new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
				panelList.add(new JLabel("Source"),
					new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
				panelList.add(new JLabel("Target"),
					new GridBagConstraints(2,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
			}
			// Target lists are disabled, so only the source side can be reordered to match the
			// schema.
			_arrList[i][1].setEnabled(false);
			panelList.add(panelButton,
					new GridBagConstraints(0,i+1,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.VERTICAL,new Insets(0,0,0,5),0,0));
			panelList.add(new JScrollPane(_arrList[i][0]),
					new GridBagConstraints(1,i+1,1,1,0.5,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(12,0,0,0),0,0));
			panelList.add(new JScrollPane(_arrList[i][1]),
					new GridBagConstraints(2,i+1,1,1,0.5,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(12,0,0,0),0,0));
		}
		
		panelMain.add(panelList,
				new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(12,0,0,0),0,0));
		
		JPanel panelButton = new JPanel(new GridBagLayout());
		JButton buttonOk = new JButton("Ok");
		buttonOk.setActionCommand("button.ok");
		buttonOk.addActionListener(this);
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.setActionCommand("button.cancel");
		buttonCancel.addActionListener(this);

		panelButton.add(buttonOk,
				new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE ,new Insets(17,12,0,0),0,0));
		panelButton.add(buttonCancel,
				new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE ,new Insets(17,5,0,0),0,0));	

		panelMain.add(panelButton,
				new GridBagConstraints(0,2,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL ,new Insets(0,0,0,0),0,0));

		getContentPane().add(panelMain, 
				new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(12,12,11,11),0,0));

		// set all together
		setSize(420, 140 + nRunCount * 140);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ok requires each shown row to have as many source entries as target entries, because the
		// mapping pairs them strictly by position. On a mismatch it shows an error and leaves the
		// dialog open.
		if (e.getActionCommand().equals("button.ok")){
			// sanity check of target attribute list size
			int nRunCount = (_featureBase instanceof WPSFeature) ? 1 : 2; // first point is feature, second feature of collection
			for (int i = 0; i < nRunCount; i++){
				if (_arrList[i][0].getModel().getSize() !=
					_arrList[i][1].getModel().getSize())
				{
					JOptionPane.showMessageDialog(
							this, "The number of source and target attributes must be identical", getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			
			List<WPSAttribute> lstAttribute = null;
			if (_featureBase instanceof WPSFeatureCollection)
				lstAttribute = ((WPSFeatureCollection)_featureBase)._lstAttributes;
			else
				lstAttribute = ((WPSFeature)_featureBase)._lstAttributes;

			// Row 0 maps the base's own attributes. For a collection, the row 1 mapping, built
			// from the first member only, is then applied to every member feature.
			adjustAttributes(lstAttribute, 0);
			if (_featureBase instanceof WPSFeatureCollection){
				if (((WPSFeatureCollection)_featureBase)._lstFeature != null){
					Iterator<WPSFeature> iterFeature = 
						((WPSFeatureCollection)_featureBase)._lstFeature.iterator();
					while (iterFeature.hasNext()){
						WPSFeature feature = iterFeature.next();
						adjustAttributes(feature._lstAttributes, 1);
					}
				}
			}

			_bResult = true;
			dispose();
		}
		else if (e.getActionCommand().equals("button.cancel")){
			_bResult = false;
			dispose();
		}
		else if (e.getActionCommand().startsWith("button.up")){
			// move corresponding item
			int nIndex = Integer.parseInt(e.getActionCommand().substring(e.getActionCommand().length()-1));
			// Selected items are moved top-down, so each steps over the unselected item above it.
			// An item with only selected items above it, as at index 0, stays put.
			Object[] arrObjects = _arrList[nIndex][0].getSelectedValues();
			// Example: with A,B,C,D and B and D selected, B at 1 > 0 moves to 0, giving B,A,C,D.
			// Then D at 3 > 1 moves to 2, giving B,A,D,C.
			for (int i = 0; i < arrObjects.length; i++){
				int nCurIndex = ((DefaultListModel)_arrList[nIndex][0].getModel()).indexOf(arrObjects[i]);
				if (nCurIndex > i){
					((DefaultListModel)_arrList[nIndex][0].getModel()).remove(nCurIndex);
					((DefaultListModel)_arrList[nIndex][0].getModel()).insertElementAt(arrObjects[i], nCurIndex-1);
				}
			}
			// Indices are looked up again after the moves so that the moved entries stay selected.
			// indexOf matches by string equality, so identical entries resolve to the first.
			int[] arrIndices = new int[arrObjects.length];
			for (int i = 0; i < arrObjects.length; i++){
				arrIndices[i] = ((DefaultListModel)_arrList[nIndex][0].getModel()).indexOf(arrObjects[i]);
			}
			_arrList[nIndex][0].setSelectedIndices(arrIndices);
		}
		else if (e.getActionCommand().startsWith("button.down")){
			int nIndex = Integer.parseInt(e.getActionCommand().substring(e.getActionCommand().length()-1));
			Object[] arrObjects = _arrList[nIndex][0].getSelectedValues();
			// Bottom-up mirror of the up move. An item with only selected items below it, as the
			// last one, stays put.
			for (int i = arrObjects.length - 1; i >= 0 ; i--){
				int nCurIndex = ((DefaultListModel)_arrList[nIndex][0].getModel()).indexOf(arrObjects[i]);
				// The bound is the index entry i would have if all selected entries were packed at
				// the end. Example: with A,B,C,D and A and C selected, C at 2 < 3 moves to 3,
				// giving A,B,D,C. Then A at 0 < 2 moves to 1, giving B,A,D,C.
				if (nCurIndex < ((DefaultListModel)_arrList[nIndex][0].getModel()).size() - arrObjects.length + i){
					((DefaultListModel)_arrList[nIndex][0].getModel()).remove(nCurIndex);
					((DefaultListModel)_arrList[nIndex][0].getModel()).insertElementAt(arrObjects[i], nCurIndex+1);
				}
			}
			int[] arrIndices = new int[arrObjects.length];
			for (int i = 0; i < arrObjects.length; i++){
				arrIndices[i] = ((DefaultListModel)_arrList[nIndex][0].getModel()).indexOf(arrObjects[i]);
			}
			_arrList[nIndex][0].setSelectedIndices(arrIndices);
		}
		else if (e.getActionCommand().startsWith("button.remove")){
			int nIndex = Integer.parseInt(e.getActionCommand().substring(e.getActionCommand().length()-1));
			Object[] arrObjects = _arrList[nIndex][0].getSelectedValues();
			// Dropped entries also drop their attributes on Ok, since adjustAttributes keeps only
			// listed names.
			for (int i = 0; i < arrObjects.length; i++){
				((DefaultListModel)_arrList[nIndex][0].getModel()).removeElement(arrObjects[i]);
			}
		}
	}
	
	
	/**
	 * Rebuilds lstAttribute in place from row nIndex. For each position i, it takes the first
	 * remaining attribute named like source entry i, renames it to target entry i and appends it.
	 * Unlisted attributes are dropped and the order follows the lists. Example: attributes a,b,
	 * sources b,a and targets x,y give x (formerly b), then y. A null list is left untouched.
	 */
	public void adjustAttributes(List<WPSAttribute> lstAttribute, int nIndex)
	{
		LinkedList<WPSAttribute> lstAttributeNew = new LinkedList<WPSAttribute>();
		if (lstAttribute != null){
			for (int i = 0; i < _arrList[nIndex][0].getModel().getSize(); i++){
				String sAttNameOld = (String)_arrList[nIndex][0].getModel().getElementAt(i);
				sAttNameOld = sAttNameOld.substring(0, sAttNameOld.indexOf('(')).trim();
				String sAttNameNew = (String)_arrList[nIndex][1].getModel().getElementAt(i);
				sAttNameNew = sAttNameNew.substring(0, sAttNameNew.indexOf('(')).trim();
				// search source attribute and rename it
				Iterator<WPSAttribute> iterAttribute = lstAttribute.iterator();
				while (iterAttribute.hasNext()){
					WPSAttribute attribute = iterAttribute.next();
					if (attribute._sName.equals(sAttNameOld)){
						// Removing the match lets a repeated source name pick the next attribute
						// of that name. The break keeps the iterator from being used after the
						// list changes. A source name with no match adds nothing.
						lstAttribute.remove(attribute);
						attribute._sName = sAttNameNew;
						lstAttributeNew.add(attribute);
						break;
					}
				}
			}
			lstAttribute.clear();
			lstAttribute.addAll(lstAttributeNew);
		}	
	}

	
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// JComboBox reports the deselected old item first and then the newly selected one. Each
		// event clears and refills the targets, so the lists end up showing the current schema.
		Object item = e.getItem();
		if (item != null && item instanceof ComboBoxItem){
			((DefaultListModel)_arrList[0][1].getModel()).removeAllElements(); // clear target list
			((DefaultListModel)_arrList[1][1].getModel()).removeAllElements(); // clear target list
			Iterator<WPSSchemaAttribute> iterAttribute = 
				((ComboBoxItem)item)._desc.getAttributes().iterator();
			while (iterAttribute.hasNext()){
				WPSSchemaAttribute att = iterAttribute.next();
				int nIndex = 0;
				// Feature-typed attributes go to row 1 only for a collection. Everything else,
				// including every attribute of a single feature, goes to row 0, in the same
				// name-and-type format as the source entries.
				if (att instanceof WPSFeatureAttribute){
					if (_featureBase instanceof WPSFeatureCollection)
						nIndex = 1;
				}
				((DefaultListModel)_arrList[nIndex][1].getModel()).addElement(
						att.getIdentifier() + "  (" + att.getType().name() + ")");
			}
		}
	}




	/**
	 * Combo box entry pairing a schema with its display text, numbered from 1 in init.
	 */
	private class ComboBoxItem			
	{
		WPSFeatureSchemaDescription _desc;
		String _sTitle;
		
		ComboBoxItem(String sTitle, WPSFeatureSchemaDescription desc){
			_sTitle = sTitle;
			_desc = desc;
		}
		
		@Override
		public String toString(){
			return _sTitle;
		}
	}
}
