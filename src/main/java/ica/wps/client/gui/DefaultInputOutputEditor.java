package ica.wps.client.gui;

import ica.wps.common.IWPSXmlObjectParser;
import ica.wps.data.WPSDatatypes;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSOperatorDescription;
import ica.wps.data.WPSOperatorDescriptionParameter;
import ica.wps.data.WPSOperatorDescriptionParameterComplex;
import ica.wps.data.WPSOperatorDescriptionParameterLiteral;
import ica.wps.data.WPSSchemaAttribute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * This class is a default editor for input parameters of different types.
 */
public class DefaultInputOutputEditor implements IWPSInputOutputEditor,
        ActionListener, ItemListener {
    /**
     * Creates an object for {@link ComplexObject}.
     * 
     * @param sVisibleName
     *            The visible name of the complex object to identify the object
     *            by user.
     * @param objComplex
     *            The complex object.
     * @return An object of {@link ComplexObject}.
     */
    public static ComplexObject createComplexObject(String sVisibleName,
            Object objComplex) {
        // The ComplexObject is bound to a throwaway editor with no handler or parser, not to the
        // editor calling this. It uses only its own two fields, so that does no harm. Every
        // instance method here builds its holders through this factory, except the feature case in
        // addComplexObject.
        return (new DefaultInputOutputEditor(null, null)).new ComplexObject(
                sVisibleName, objComplex);
    }

    /**
     * This is a container that holds complex object and the visible to identify
     * them by the user.
     */
    public class ComplexObject {
        /**
         * Implements the constructor.
         * 
         * @param sVisibleName
         *            The visible name of the complex object to identify the
         *            object by user.
         * @param objComplex
         *            The complex object.
         */
        public ComplexObject(String sVisibleName, Object objComplex) {
            _sVisibleName = sVisibleName;
            _obj = objComplex;
        }

        /**
         * Returns the visible name.
         * 
         * @return The visible name.
         */
        public String getVisibleName() {
            return _sVisibleName;
        }

        /**
         * Returns the complex object.
         * 
         * @return The complex object.
         */
        public Object getComplexObject() {
            return _obj;
        }

        /**
         * This is the visible name of the complex object.
         */
        protected String _sVisibleName;
        /**
         * This is the complex object.
         */
        protected Object _obj;
    }

    /**
     * Extends a {@link JComboBox} by an attached object.
     */
    private class ObjectComboBox extends JComboBox {
        /**
         * This is the serial version unique identifier.
         */
        static final long serialVersionUID = 0;

        /**
         * Allows to set an arbitary object to a {@link JComboBox}.
         * 
         * @param model
         *            The model for the {@link JComboBox}.
         * @param userObject
         *            The object.
         */
        ObjectComboBox(DefaultComboBoxModel model, Object userObject) {
            super(model);
            this._userObject = userObject;
        }

        /**
         * Returns the user object.
         * 
         * @return The user object.
         */
        Object getUserObject() {
            return _userObject;
        }

        /**
         * This is the object which is attached to the {@link JComboBox}.
         */
        protected Object _userObject;
    }

    /**
     * Extends a {@link JButton} by an attached object.
     */
    private class ObjectButton extends JButton {
        /**
         * This is the serial version unique identifier.
         */
        static final long serialVersionUID = 0;

        /**
         * Allows to set an arbitary object to a {@link JButton}.
         * 
         * @param sText
         *            The title of the button.
         * @param userObject
         *            The object.
         */
        ObjectButton(String sText, Object userObject) {
            super(sText);
            this._userObject = userObject;
        }

        /**
         * Returns the user object.
         * 
         * @return The user object.
         */
        Object getUserObject() {
            return _userObject;
        }

        /**
         * This is the object which is attached to the {@link JButton}.
         */
        protected Object _userObject;
    }

    /**
     * Implements the constructor.
     * 
     * @param complexHandler
     *            The interface to execute different actions with complex
     *            objects.
     * @param parser
     *            The parser for complex objects.
     */
    public DefaultInputOutputEditor(IWPSComplexObjectHandler complexHandler,
            IWPSXmlObjectParser parser) {
        _complexHandler = complexHandler;
        _parser = parser;
    }

    /**
     * Returns a component that allows to parametrize a parameter. If the
     * parameter is of type
     * {@link WPSOperatorDescription.DatatypeComplex#List}, then a panel with a
     * {@link JTextArea} is returned, else a {@link JTextField} for numeric and
     * string or a {@link JTextArea} of multiple input parameters. If the
     * parameter is of type
     * {@link WPSOperatorDescription.DatatypeLiteral#Boolean}, then a
     * {@link JCheckBox} is returned. The tooltip contains the description
     * text, unit of measure, type, occurrence, allowed values or ranges.
     * 
     * @param param
     *            The description of this parameter.
     * @param bInput
     *            Indicates whether the parameter is an input or an output.
     * @return The component for the parameter.
     */
    public Component getEditorComponent(WPSOperatorDescriptionParameter param,
            boolean bInput) {
        // Create the missing editor as default value.
        JComponent component = new JLabel("<missing editor>");
        ((JLabel) component).setBackground(new JPanel().getBackground());
        // Set only when the literal lists allowed values and no ranges. Ranges take precedence, so
        // such a parameter still gets a text field.
        Object[] arrAllowedValues = null;

        // Create the tooltip text.
        String sToolTipText = "<html>";
        sToolTipText += param.getDescription() + "<br>";
        if (param.getUnitOfMeasure() != null
                && param.getUnitOfMeasure().trim().length() > 0) {
            sToolTipText += "Unit: " + param.getUnitOfMeasure() + "<br>";
        }
        if (param instanceof WPSOperatorDescriptionParameterLiteral) {
            sToolTipText += "Type: "
                    + ((WPSOperatorDescriptionParameterLiteral) param)
                            .getType().name() + "<br>";
        } else {
            // Any parameter that is not literal is cast to complex, so only these two kinds may be
            // passed.
            sToolTipText += "Type: "
                    + ((WPSOperatorDescriptionParameterComplex) param)
                            .getType().name() + "<br>";
        }
        if (bInput) {
            // The occurrence range is shown only for inputs.
            sToolTipText += "Occurance: " + param.getMinOccurs() + "-"
                    + param.getMaxOccurs() + "<br>";
        }
        if (param instanceof WPSOperatorDescriptionParameterLiteral) {
            if (((WPSOperatorDescriptionParameterLiteral) param)
                    .getAllowedRanges() != null) {
                sToolTipText += "Range: ";
                for (Iterator<WPSOperatorDescription.Range> iterRange = ((WPSOperatorDescriptionParameterLiteral) param)
                        .getAllowedRanges().iterator(); iterRange.hasNext();) {
                    WPSOperatorDescription.Range range = iterRange.next();
                    sToolTipText += WPSOperatorDescription.convertToString(
                            range.getMinValue(),
                            ((WPSOperatorDescriptionParameterLiteral) param)
                                    .getType(), false)
                            + "-"
                            + WPSOperatorDescription.convertToString(
                                    range.getMaxValue(),
                                    ((WPSOperatorDescriptionParameterLiteral) param)
                                            .getType(), false);
                    if (iterRange.hasNext()) {
                        sToolTipText += ", ";
                    }
                }
                sToolTipText += "<br>";
            }
            else if (((WPSOperatorDescriptionParameterLiteral) param)
                    .getAllowedValues() != null) {
                sToolTipText += "Allowed Values: ";
                int i = 0;
                // An optional parameter gets a leading empty choice. An empty selection is skipped
                // when reading input, and a null output selects it again. For example, allowed
                // values {a, b} with minOccurs 0 give ["", "a", "b"].
                if (param.getMinOccurs() == 0) {
                    arrAllowedValues = new String[((WPSOperatorDescriptionParameterLiteral) param)
                            .getAllowedValues().size() + 1];
                    arrAllowedValues[i++] = "";
                } else {
                    arrAllowedValues = new String[((WPSOperatorDescriptionParameterLiteral) param)
                            .getAllowedValues().size()];
                }
                for (Iterator<Object> iterValue = ((WPSOperatorDescriptionParameterLiteral) param)
                        .getAllowedValues().iterator(); iterValue.hasNext(); ++i) {
                    arrAllowedValues[i] = WPSOperatorDescription
                            .convertToString(
                                    iterValue.next(),
                                    ((WPSOperatorDescriptionParameterLiteral) param)
                                            .getType(), false);
                    sToolTipText += (String) arrAllowedValues[i];
                    if (iterValue.hasNext()) {
                        sToolTipText += ", ";
                    }
                }
                sToolTipText += "<br>";
            }
        }
        sToolTipText += "</html>";

        // Define the default number of rows.
        String sTextArea = "";
        // These two lines always give 2: maxOccurs 1 gives min 0 and then max 2, while maxOccurs
        // 10 gives 2. Text areas therefore start with two blank lines.
        int nRows = Math.min(2, param.getMaxOccurs() - 1);
        nRows = Math.max(nRows, 2);
        for (int i = 0; i < nRows; i++) {
            sTextArea += "\n";
        }

        // Create the gui for the different datatypes.
        if (param instanceof WPSOperatorDescriptionParameterLiteral) {
            WPSOperatorDescriptionParameterLiteral paramLiteral = (WPSOperatorDescriptionParameterLiteral) param;
            // A single boolean gets a check box, a single value with allowed values gets a combo
            // box, and any other single value gets a text field. Several values get one line each
            // in a text area.
            if (paramLiteral.getMaxOccurs() <= 1) {
                if (paramLiteral.getType() == WPSOperatorDescription.DatatypeLiteral.Boolean) {
                    // Create a checkbox for boolean datatype.
                    component = new JCheckBox("");
                    // The default value of a boolean parameter must be a Boolean.
                    if (paramLiteral.getDefaultValue() != null) {
                        ((JCheckBox) component)
                                .setSelected((Boolean) paramLiteral
                                        .getDefaultValue());
                    }
                } else {
                    // Create a combo box for allowed values or a textfield for
                    // single numeric and string datatype.
                    if (arrAllowedValues != null) {
                        component = new JComboBox(arrAllowedValues);
                    }
                    else {
                        component = new JTextField();
                        if (paramLiteral.getDefaultValue() != null) {
                            ((JTextField) component)
                                    .setText(WPSOperatorDescription
                                            .convertToString(
                                                    paramLiteral
                                                            .getDefaultValue(),
                                                    paramLiteral.getType(),
                                                    false));
                        }
                    }
                }
            } else {
                // Create a text area for multiple numeric and string datatype.
                component = new JTextArea();
                ((JTextArea) component).setFont(new JTextField().getFont());
                if (paramLiteral.getDefaultValue() != null) {
                    ((JTextArea) component).setText(WPSOperatorDescription
                            .convertToString(paramLiteral.getDefaultValue(),
                                    paramLiteral.getType(), false));
                }
                ((JTextArea) component).setText(((JTextArea) component)
                        .getText() + sTextArea);
            }
        } else if (param instanceof WPSOperatorDescriptionParameterComplex) {
            JPanel panel = new JPanel(new GridBagLayout());
            JTextComponent comp = null;

            // Create the gui for a list.
            if (((WPSOperatorDescriptionParameterComplex) param).getType() == WPSOperatorDescription.DatatypeComplex.List) {
                // Lists and tables that allow more than one occurrence return before the
                // registration below, so no component is stored for them.
                if (param.getMaxOccurs() > 1) {
                    return new JLabel("<unknown>");
                }

                // Create a combo box for literal types.
                boolean bAddButton = false;
                Object[] arrObjects = new Object[((WPSOperatorDescriptionParameterComplex) param)
                        .getAllowedListDatatypes().size()
                        + (((WPSOperatorDescriptionParameterComplex) param)
                                .getAllowedListDatatypeExt() != null ? 1 : 0)];
                // With neither allowed list datatypes nor an extension type, the array still gets
                // one slot, which stays null.
                if (arrObjects.length == 0) {
                    arrObjects = new Object[1];
                }
                int i = 0;
                for (Iterator<WPSFeatureSchemaDescription.DatatypeAttribute> iterTypes = ((WPSOperatorDescriptionParameterComplex) param)
                        .getAllowedListDatatypes().iterator(); iterTypes
                        .hasNext(); ++i) {
                    WPSFeatureSchemaDescription.DatatypeAttribute type = iterTypes
                            .next();
                    bAddButton = bAddButton
                            || !WPSFeatureSchemaDescription
                                    .isLiteralType(type);
                    arrObjects[i] = type.name();
                }
                if (((WPSOperatorDescriptionParameterComplex) param)
                        .getAllowedListDatatypeExt() != null) {
                    arrObjects[i] = ((WPSOperatorDescriptionParameterComplex) param)
                            .getAllowedListDatatypeExt().name();
                    bAddButton = true;
                }

                // Create the other gui components.
                int nLine = 0;
                if (bInput) {
                    JComboBox comboboxList = new JComboBox(arrObjects);
                    comboboxList.setToolTipText(sToolTipText);
                    // With a button, the combo box spans two columns above both the text area and
                    // the button.
                    panel.add(comboboxList, new GridBagConstraints(0, 0, bAddButton ? 2 : 1,
                            1, 1, 0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
                                    0), 0, 0));
                    nLine++;
                }
                comp = new JTextArea(sTextArea);
                ((JTextArea) comp).setFont(new JTextField().getFont());
                panel.add(comp, new GridBagConstraints(0, nLine, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
                        0, 0));
                if (bAddButton) {
                    JButton button = createButton(param, bInput);
                    panel.add(button, new GridBagConstraints(1, nLine, 1, 1, 0,
                            0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0,
                            0));
                }
            } else if (((WPSOperatorDescriptionParameterComplex) param)
                    .getType() == WPSOperatorDescription.DatatypeComplex.Table) {
                if (param.getMaxOccurs() > 1) {
                    return new JLabel("<unknown>");
                }

                // Create a table with its header.
                JPanel panelTable = new JPanel(new BorderLayout());
                // A placeholder table. On input panels, the combo box listener replaces it with
                // the first schema's columns. Output panels keep it until an output value arrives.
                JTable table = new JTable(1, 1);
                panelTable.add(table.getTableHeader(), BorderLayout.PAGE_START);
                panelTable.add(table, BorderLayout.CENTER);

                // Create other gui components.
                int nLine = 0;
                if (bInput) {
                    // The user object is {table panel, parameter}, and itemStateChanged reads it
                    // by these two positions, so the order must stay.
                    JComboBox comboboxTable = new ObjectComboBox(
                            new DefaultComboBoxModel(), new Object[] {
                                    panelTable, param });
                    // The listener is attached before the entries are added. The first addElement
                    // selects that entry, which fires an item event and makes changeTable install
                    // the columns of the first schema.
                    comboboxTable.addItemListener(this);
                    int i = 1;
                    for (Iterator<WPSFeatureSchemaDescription> iterSchema = ((WPSOperatorDescriptionParameterComplex) param)
                            .getAllowedSchemaDescriptions().iterator(); iterSchema
                            .hasNext(); ++i) {
                        ((DefaultComboBoxModel) comboboxTable.getModel())
                                .addElement("Schema " + i + " "
                                        + iterSchema.next().toString());
                    }
                    panel.add(comboboxTable, new GridBagConstraints(0, 0, 2, 1,
                            1, 0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
                                    0), 0, 0));
                    comboboxTable.setToolTipText(sToolTipText);
                    nLine++;
                }
                // On input panels the table spans two grid rows, next to the Add and Remove
                // buttons stacked at its right.
                panel.add(panelTable, new GridBagConstraints(0, nLine, 1, bInput ? 2
                        : 1, 1, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
                        0, 0));
                if (bInput) {
                    JButton buttonAdd = new ObjectButton("Add", panelTable);
                    buttonAdd.setActionCommand("table.add");
                    buttonAdd.setToolTipText("Adds a new row.");
                    buttonAdd.addActionListener(this);
                    // Buttons are given a text field's height so they line up with the fields
                    // beside them.
                    buttonAdd.setPreferredSize(new Dimension(buttonAdd
                            .getPreferredSize().width,
                            new JTextField().getPreferredSize().height));
                    JButton buttonRemove = new ObjectButton("Remove",
                            panelTable);
                    buttonRemove.setActionCommand("table.remove");
                    buttonRemove.setToolTipText("Removes the selected rows.");
                    buttonRemove.addActionListener(this);
                    buttonRemove
                            .setPreferredSize(new Dimension(buttonRemove
                                    .getPreferredSize().width, new JTextField()
                                    .getPreferredSize().height));
                    panel.add(buttonAdd, new GridBagConstraints(1, nLine, 1, 1, 0, 0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0,
                            0));
                    panel.add(buttonRemove, new GridBagConstraints(1, nLine + 1, 1, 1, 0,
                            0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0,
                            0));
                }
                else {
                    // A send button is only needed if any schema contains a
                    // non-literal attribute.
                    boolean bAddSend = false;
                    // A Send button appears only when some schema has a non-literal attribute. The
                    // loops stop at the first one.
                    for (Iterator<WPSFeatureSchemaDescription> iterSchema = ((WPSOperatorDescriptionParameterComplex) param)
                            .getAllowedSchemaDescriptions().iterator(); !bAddSend
                            && iterSchema.hasNext();) {
                        for (Iterator<WPSSchemaAttribute> iterAtt = iterSchema
                                .next().getAttributes().iterator(); !bAddSend
                                && iterAtt.hasNext();) {
                            bAddSend = !WPSFeatureSchemaDescription
                                    .isLiteralType(iterAtt.next().getType());
                        }
                    }
                    if (bAddSend) {
                        JButton button = createButton(param, bInput);
                        panel.add(button, new GridBagConstraints(1, nLine, 1, 1, 0, 0,
                                GridBagConstraints.NORTHWEST,
                                GridBagConstraints.NONE, new Insets(5, 5, 0, 0),
                                0, 0));
                    }
                }
            } else {
                // Create a text field for single complex and a text area for
                // multiple complex datatypes.
                if (param.getMaxOccurs() <= 1) {
                    comp = new JTextField();
                } else {
                    comp = new JTextArea(sTextArea);
                    ((JTextArea) comp).setFont(new JTextField().getFont());
                }
                panel.add(comp, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                        0, 0));

                // Create another gui components.
                JButton button = createButton(param, bInput);
                panel.add(button, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
            }

            // Define the editable state of the component.
            if (comp != null) {
                // Set on the inner text component, because the panel is what gets registered and
                // setEditable does not reach its children.
                comp.setEditable(bInput);
                comp.setToolTipText(sToolTipText);
            }

            // Return the gui panel for complex parameter.
            component = panel;
        }

        // Hand over the result back to parent.
        _mapComponents.put(param, component);
        component.setToolTipText(sToolTipText);
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setEditable(bInput);
        } else {
            // Output panels are disabled, but setEnabled on a Swing container does not disable its
            // children, so their Send button still responds.
            component.setEnabled(bInput);
        }
        return component;
    }

    /**
     * Returns the input parameter values for an input parameter.
     * 
     * @param param
     *            The input/output parameter.
     * @return The list of objects, if no object is defined the retured list
     *         will be empty.
     * @throws Exception
     *             If a general exception occurs, e.g. a parsing error.
     */
    public List<Object> getInputParameterValue(
            WPSOperatorDescriptionParameter param) throws Exception {
        // Each parameter is realized by an own component. Now get the
        // parameter from this component.
        List<Object> lstInput = new LinkedList<Object>();
        Component component = _mapComponents.get(param);

        // Get the input value for a literal.
        if (param instanceof WPSOperatorDescriptionParameterLiteral) {
            WPSOperatorDescriptionParameterLiteral paramLiteral = (WPSOperatorDescriptionParameterLiteral) param;
            // Get the input for a single numeric or string value.
            if (component instanceof JTextField) {
                if (((JTextField) component).getText().trim().length() > 0) {
                    lstInput.add(WPSOperatorDescription.convertToObject(
                            ((JTextField) component).getText().trim(),
                            paramLiteral.getType()));
                }
            } 
            // Get the input for a single boolean value.
            else if (component instanceof JCheckBox) {
                lstInput.add(new Boolean(((JCheckBox) component).isSelected()));
            }
            // Get the input for a single string value.
            else if (component instanceof JComboBox) {
                // The combo box holds strings from arrAllowedValues, so the cast holds. A blank
                // selection gives no value.
                if (((String) ((JComboBox) component).getSelectedItem())
                        .trim().length() > 0) {
                    lstInput.add(WPSOperatorDescription.convertToObject(
                            (String) ((JComboBox) component).getSelectedItem(),
                            paramLiteral.getType()));
                }
            }
            // Get the input for a multiple numeric or string values.
            else {
                // Each non-blank line is one value. Blank and padding lines are skipped.
                String[] arrInput = ((JTextArea) component).getText().split(
                        "\n");
                for (int i = 0; i < arrInput.length; i++) {
                    if (arrInput[i].trim().length() > 0) {
                        lstInput.add(WPSOperatorDescription.convertToObject(
                                arrInput[i].trim(), paramLiteral.getType()));
                    }
                }
            }
        } else if (param instanceof WPSOperatorDescriptionParameterComplex) {
            // Get the input for a single complex value.
            if (((JComponent) component).getComponent(0) instanceof JTextField) {
                String sText = ((JTextField) ((JComponent) component)
                        .getComponent(0)).getText().trim();
                if (sText.length() > 0) {
                    // The field text must end in ':' and a registered id, e.g. "Result:12" gives
                    // key 12. Any other text fails, either parsing the number or on the null
                    // lookup.
                    lstInput.add(_mapComplexObjects
                            .get(new Long(sText.substring(sText.lastIndexOf(':') + 1)))
                            .getComplexObject());
                }
            } else if (((WPSOperatorDescriptionParameterComplex) param)
                    .getType() == WPSOperatorDescription.DatatypeComplex.List) {
                // Get the input for a list.
                List<Object> lstValues = new LinkedList<Object>();
                String[] arrInput = ((JTextArea) ((JComponent) component)
                        .getComponent(1)).getText().split("\n");
                boolean bComplex = true;
                Object type;
                // The combo box holds enum names, so valueOf restores the enum. A name that is not
                // a DatatypeAttribute falls through to DatatypeAttributeExt, and bComplex stays
                // true, so extension entries are always read as object references.
                try {
                    type = WPSFeatureSchemaDescription.DatatypeAttribute
                            .valueOf(((JComboBox) ((JComponent) component)
                                    .getComponent(0)).getSelectedItem()
                                    .toString());
                    bComplex = !WPSFeatureSchemaDescription
                            .isLiteralType((WPSFeatureSchemaDescription.DatatypeAttribute) type);
                } catch (Exception ex) {
                    type = WPSFeatureSchemaDescription.DatatypeAttributeExt
                            .valueOf(((JComboBox) ((JComponent) component)
                                    .getComponent(0)).getSelectedItem()
                                    .toString());
                }
                for (int i = 0; i < arrInput.length; i++) {
                    if (arrInput[i].trim().length() > 0) {
                        if (bComplex) {
                            lstValues
                                    .add(_mapComplexObjects
                                            .get(new Long(arrInput[i]
                                                    .trim()
                                                    .substring(
                                                            arrInput[i].trim()
                                                                    .lastIndexOf(
                                                                            ':') + 1))).getComplexObject());
                        } else {
                            lstValues.add(WPSFeatureSchemaDescription
                                    .convertToObject(
                                            arrInput[i].trim(),
                                            (WPSFeatureSchemaDescription.DatatypeAttribute) type));
                        }
                    }
                }
                // The whole list is added as one element, not one element per line.
                lstInput.add(lstValues);
            } else if (((WPSOperatorDescriptionParameterComplex) param)
                    .getType() == WPSOperatorDescription.DatatypeComplex.Table) {
                // Get the input for a table.
                JTable table = (JTable) ((JPanel) ((JComponent) component)
                        .getComponent(1)).getComponent(1);
                JComboBox comboboxSchema = (JComboBox) ((JComponent) component)
                        .getComponent(0);
                // The combo box entries were added in the order of getAllowedSchemaDescriptions,
                // so the selected index is also the schema index.
                lstInput.add(convertTable(
                        (DefaultTableModel) table.getModel(),
                        ((WPSOperatorDescriptionParameterComplex) param)
                                .getAllowedSchemaDescriptions().get(
                                        comboboxSchema.getSelectedIndex()),
                        false));
            } else {
                // Get the input for a multiple complex values.
                String[] arrInput = ((JTextArea) ((JComponent) component)
                        .getComponent(0)).getText().split("\n");
                for (int i = 0; i < arrInput.length; i++) {
                    if (arrInput[i].trim().length() > 0) {
                        lstInput.add(_mapComplexObjects
                                .get(new Long(arrInput[i].trim().substring(
                                        arrInput[i].trim().lastIndexOf(':') + 1))).getComplexObject());
                    }
                }
            }
        }
        return lstInput;
    }

    /**
     * Sets the output parameter value.
     * 
     * @param param
     *            The output parameter.
     * @param obj
     *            The output parameter value.
     */
    public void setOutputParameterValue(
            WPSOperatorDescriptionParameter param, Object obj) {
        Component component = _mapComponents.get(param);

        // Get the dialog component to garant that the messages will be displayd
        // properly.
        Component c = component.getParent();
        // The component must sit inside a Dialog or Frame, because this loop has no other exit.
        // The window found is the parent of any error message.
        while (!(c instanceof Dialog) && !(c instanceof Frame)) {
            c = c.getParent();
        }

        // Get the output list for literal values.
        if (param instanceof WPSOperatorDescriptionParameterLiteral) {
            WPSOperatorDescriptionParameterLiteral paramLiteral = (WPSOperatorDescriptionParameterLiteral) param;
            // Set the value for a single numeric or string value.
            if (component instanceof JTextField) {
                if (obj != null) {
                    ((JTextField) component).setText(WPSOperatorDescription
                            .convertToString(obj, paramLiteral.getType(), false));
                } else {
                    ((JTextField) component).setText("");
                }
            } 
            // Set the value for a single boolean value.
            else if (component instanceof JCheckBox) {
                if (obj != null) {
                    ((JCheckBox) component).setSelected(((Boolean) obj)
                            .booleanValue());
                } else {
                    ((JCheckBox) component).setSelected(false);
                }
            }
            // Set the value for a single selectable value.
            else if (component instanceof JComboBox) {
                if (obj != null) {
                    ((JComboBox) component).setSelectedItem(WPSOperatorDescription
                            .convertToString(obj, paramLiteral.getType(), false));
                } else {
                    ((JComboBox) component).setSelectedItem("");
                }
            }
        } 
        // Set the value for a complex input.
        else if (param instanceof WPSOperatorDescriptionParameterComplex) {
            // Set the value for a list.
            if (((WPSOperatorDescriptionParameterComplex) param).getType() == WPSOperatorDescription.DatatypeComplex.List) {
                // Start by removing the existing objects.
                String[] arrOutput = ((JTextArea) ((JComponent) component)
                        .getComponent(0)).getText().split("\n");
                for (int i = 0; i < arrOutput.length;) {
                    removeComplexObject(arrOutput[i++]);
                }
                ((JTextArea) ((JComponent) component).getComponent(0))
                        .setText("");
                if (obj != null) {
                    // Assign the new objects.
                    String sTextOut = "";
                    long lId;
                    // A non-null value for a list output must be a List.
                    List<?> lstOut = (List<?>) obj;
                    for (Iterator<?> iterOut = lstOut.iterator(); iterOut.hasNext();) {
                        Object objItem = iterOut.next();
                        if (sTextOut.length() > 0) {
                            sTextOut += "\n";
                        }
                        // Items that WPSFeatureSchemaDescription.convertToString cannot render are
                        // registered as "ListItem" holders and shown as "ListItem:id".
                        try {
                            sTextOut += WPSFeatureSchemaDescription
                                    .convertToString(objItem);
                        } catch (Exception ex) {
                            lId = getUniqueId();
                            ComplexObject objComplex = createComplexObject(
                                    "ListItem", objItem);
                            _mapComplexObjects.put(lId, objComplex);
                            sTextOut += objComplex.getVisibleName() + ":" + lId;
                        }
                    }
                    ((JTextArea) ((JComponent) component).getComponent(0))
                            .setText(sTextOut);
                }
            } 
            // Set the value for a table.
            else if (((WPSOperatorDescriptionParameterComplex) param)
                    .getType() == WPSOperatorDescription.DatatypeComplex.Table) {
                // On output panels the table panel is at index 0, because no schema combo box was
                // added.
                JPanel panelTable = (JPanel) ((JComponent) component)
                        .getComponent(0);
                DefaultTableModel tableModel = null;
                if (obj != null) {
                    // A non-null value for a table output must be a DefaultTableModel.
                    tableModel = (DefaultTableModel) obj;
                    // Determine the corresponding table schema for the table.
                    WPSFeatureSchemaDescription schema = determineSchema(
                            tableModel, (WPSOperatorDescriptionParameterComplex) param);
                    if (schema != null) {
                        // Change the table to the new schema.
                        changeTable(panelTable, (WPSOperatorDescriptionParameterComplex) param, schema);
                        // Convert the input table to the new format.
                        if (tableModel != null) {
                            JTable table = (JTable) panelTable.getComponent(1);
                            DefaultTableModel model;
                            try {
                                model = convertTable(tableModel, schema, true);
                                table.setModel(model);
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(c,
                                "Assigning table entries failed.\n"
                                        + ex.toString(),
                                "Table Output", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                } else {
                    // A null value resets the table to the first allowed schema. The parameter
                    // must allow at least one schema, or next() throws.
                    changeTable(panelTable, (WPSOperatorDescriptionParameterComplex) param,
                    ((WPSOperatorDescriptionParameterComplex) param)
                            .getAllowedSchemaDescriptions().iterator().next());
                }
            } 
            // Set the value for another complex datatype.
            else {
                // Start by removing the existing object.
                removeComplexObject((JTextField) ((JComponent) component)
                        .getComponent(0));
                if (obj != null) {
                    // Assign the new object.
                    long lId = getUniqueId();
                    ComplexObject objComplex = createComplexObject(param.getTitle(), obj);
                    _mapComplexObjects.put(lId, objComplex);
                    ((JTextField) ((JComponent) component).getComponent(0))
                            .setText(objComplex.getVisibleName() + ":" + lId);
                } else {
                    ((JTextField) ((JComponent) component).getComponent(0))
                            .setText("");
                }
            }
        }
    }

    /**
     * The method converts an existing table into another format depending on
     * the schema and the input table. It allows also to convert a table to a
     * string.
     * 
     * @param tableModel
     *            The initial table.
     * @param schema
     *            The schema for the table.
     * @param bToString
     *            Indicates whether the table entries should be converted to
     *            strings or not.
     * @return The new model table.
     * @throws Exception
     *             The general exception.
     */
    protected DefaultTableModel convertTable(DefaultTableModel tableModel,
            WPSFeatureSchemaDescription schema, boolean bToString)
            throws Exception {
        Object[] arrColNames = new Object[tableModel.getColumnCount()];
        Object[][] arrData = new Object[tableModel.getRowCount()][tableModel
                .getColumnCount()];
        WPSSchemaAttribute attribute = null;
        // Each column is paired with the schema attribute of the same identifier. A column with a
        // non-null cell must have a match, because attribute is used without a null check.
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            arrColNames[i] = tableModel.getColumnName(i);
        }
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            for (Iterator<WPSSchemaAttribute> iterAtt = schema
                    .getAttributes().iterator(); iterAtt.hasNext();) {
                attribute = iterAtt.next();
                if (attribute.getIdentifier().equals(
                        tableModel.getColumnName(i))) {
                    break;
                }
                attribute = null;
            }
            for (int k = 0; k < tableModel.getRowCount(); k++) {
                Object objValue = tableModel.getValueAt(k, i);
                if (objValue != null) {
                    if (WPSFeatureSchemaDescription.isLiteralType(attribute
                            .getType())) {
                        // With bToString, literal cells become strings, and non-literal cells are
                        // registered under a new id and shown as "Identifier:id". Without it, the
                        // cells must be strings: literals are parsed by attribute type and
                        // non-literals are resolved by their id. Null cells stay null in both
                        // directions.
                        if (bToString) {
                            arrData[k][i] = WPSFeatureSchemaDescription
                                    .convertToString(objValue);
                        } else {
                            arrData[k][i] = WPSFeatureSchemaDescription
                                    .convertToObject((String) objValue,
                                            attribute.getType());
                        }
                    } else {
                        if (bToString) {
                            long lId = getUniqueId();
                            ComplexObject objComplex = createComplexObject(attribute
                                    .getIdentifier(), objValue);
                            _mapComplexObjects.put(lId, objComplex);
                            arrData[k][i] = objComplex.getVisibleName() + ":"
                                    + lId;
                        } else {
                            arrData[k][i] = _mapComplexObjects
                                    .get(new Long(((String) objValue).trim()
                                            .substring(((String) objValue).trim()
                                                    .lastIndexOf(':') + 1))).getComplexObject();
                        }
                    }
                }
            }
        }
        // The result has the same row count, column count and column names as the input model.
        return new DefaultTableModel(arrData, arrColNames);
    }

    /**
     * The method determines the schema for a table model.
     * 
     * @param tableModel
     *            The initial table.
     * @param param
     *            The complex parameter.
     * @return The corresponding schema for the initial table.
     */
    protected WPSFeatureSchemaDescription determineSchema(
            DefaultTableModel tableModel, WPSOperatorDescriptionParameterComplex param) {
        Iterator<WPSFeatureSchemaDescription> iterSchema = param
                .getAllowedSchemaDescriptions().iterator();
        WPSFeatureSchemaDescription schema = null;
        // The first schema whose attributes include every column name wins. A table with no
        // columns matches the first schema.
        while (iterSchema.hasNext()) {
            schema = iterSchema.next();
            boolean bFound = true;
            for (int i = 0; bFound && i < tableModel.getColumnCount(); i++) {
                bFound = false;
                for (Iterator<WPSSchemaAttribute> iterAtt = schema
                        .getAttributes().iterator(); iterAtt.hasNext();) {
                    if (iterAtt.next().getIdentifier().equals(
                            tableModel.getColumnName(i))) {
                        bFound = true;
                        break;
                    }
                }
            }
            if (bFound) {
                break;
            }
        }
        // If no schema matches, the last schema examined is returned, not null. The result is null
        // only when there are no allowed schemas.
        return schema;
    }

    /**
     * This method is called if the user presses any button.
     * 
     * @param e
     *            The action event.
     */
    public void actionPerformed(ActionEvent e) {
        // Get the dialog or frame component.
        Component c = ((JButton) e.getSource()).getParent();
        // Buttons are created only inside editor panels, so a Dialog or Frame ancestor is expected
        // here too.
        while (!(c instanceof Dialog) && !(c instanceof Frame)) {
            c = c.getParent();
        }

        // Check which component fires the message.
        if (e.getActionCommand().equals("complex.add")) {
            if (e.getSource() instanceof ObjectButton) {
                WPSOperatorDescriptionParameterComplex param = (WPSOperatorDescriptionParameterComplex) ((ObjectButton) e
                        .getSource()).getUserObject();
                JPanel panel = (JPanel) _mapComponents.get(param);
                if (param.getType() == WPSOperatorDescription.DatatypeComplex.List) {
                    // A literal item type is typed directly into the list area, so Add stops
                    // there. An extension type name makes valueOf throw, and that exception is
                    // swallowed, so extension types go on to the chooser.
                    try {
                        if (WPSFeatureSchemaDescription
                                .isLiteralType(WPSFeatureSchemaDescription.DatatypeAttribute
                                        .valueOf(((JComboBox) panel
                                                .getComponent(0))
                                                .getSelectedItem()
                                                .toString()))) {
                            JOptionPane.showMessageDialog(c,
                        "Insert the literal data directly by keyboard input.",
                            "Literal Input", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } catch (Exception ex) {
                    }
                }

                // Find the available hits for the complex parameter.
                Iterator<ComplexObject> iterComplex = _complexHandler
                        .chooseObjects(param).iterator();

                // A single complex value replaces the existing one.
                if (param.getMaxOccurs() <= 1
                        && param.getType() != WPSOperatorDescription.DatatypeComplex.List) {
                    removeComplexObject((JTextField) panel.getComponent(0));
                    ((JTextField) panel.getComponent(0)).setText("");
                }
                while (iterComplex.hasNext()) {
                    ComplexObject complex = iterComplex.next();
                    // A chosen object that is itself a List is split into one "ListItem" entry per
                    // element in the list text area at index 1.
                    if (complex.getComplexObject() instanceof List<?>) {
                        for (Iterator<?> iterObject = ((List<?>) complex.getComplexObject())
                                .iterator(); iterObject.hasNext();) {
                            addComplexObject(c, (JTextArea) panel
                                    .getComponent(1), null, new ComplexObject(
                                    "ListItem", iterObject.next()),
                                    ((JComboBox) panel.getComponent(0))
                                            .getSelectedItem().toString(), param
                                            .getAllowedSchemaDescriptions());
                        }
                    } else if (param.getType() == WPSOperatorDescription.DatatypeComplex.List) {
                        // Any other object chosen for a list is one entry of the list text area.
                        addComplexObject(c, (JTextArea) panel.getComponent(1), null, complex,
                                ((JComboBox) panel.getComponent(0)).getSelectedItem().toString(),
                                param.getAllowedSchemaDescriptions());
                    } else if (param.getMaxOccurs() <= 1) {
                        addComplexObject(c, null, (JTextField) panel
                                .getComponent(0), complex, param.getType()
                                .name(), param.getAllowedSchemaDescriptions());
                        // A single-valued parameter takes only the first object chosen.
                        break;
                    } else {
                        addComplexObject(c, (JTextArea) panel.getComponent(0),
                                null, complex, param.getType().name(), param
                                        .getAllowedSchemaDescriptions());
                    }
                }
            }
        } else if (e.getActionCommand().equals("complex.send")) {
            if (e.getSource() instanceof ObjectButton) {
                WPSOperatorDescriptionParameterComplex param = (WPSOperatorDescriptionParameterComplex) ((ObjectButton) e
                        .getSource()).getUserObject();
                JPanel panel = (JPanel) _mapComponents.get(param);
                if (param.getType() == WPSOperatorDescription.DatatypeComplex.List) {
                    // Transfer the list to the client part.
                    List<Object> lstList = new LinkedList<Object>();
                    String[] arrOutput = ((JTextArea) panel.getComponent(0))
                            .getText().split("\n");
                    for (int i = 0; i < arrOutput.length; i++) {
                        String sText = arrOutput[i];
                        // Lines without a colon have no registered object and are left out of the
                        // list sent.
                        if (sText.lastIndexOf(':') >= 0) {
                            lstList.add(_mapComplexObjects
                                    .get(new Long(sText.substring(
                                            sText.lastIndexOf(':') + 1).trim()))
                                    .getComplexObject());
                        }
                    }
                    _complexHandler.sendObject(param, lstList);
                } else if (param.getType() == WPSOperatorDescription.DatatypeComplex.Table) {
                    JTable table = (JTable) ((JPanel) panel.getComponent(0))
                            .getComponent(1);
                    DefaultTableModel model = null;
                    try {
                        // The schema is inferred from the column names. Cells must be strings
                        // here, as the table editor produces.
                        model = convertTable((DefaultTableModel) table
                                .getModel(), determineSchema((DefaultTableModel) table
                                .getModel(), param), false);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(c,
                                "Assigning table failed.\n" + ex.toString(),
                                "Send Table", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (model != null) {
                        _complexHandler.sendObject(param, model);
                    }
                } else {
                    // Send the single complex object.
                    String sText = ((JTextField) panel.getComponent(0))
                            .getText();
                    if (sText.lastIndexOf(':') >= 0) {
                        _complexHandler
                                .sendObject(
                                        param,
                                        _mapComplexObjects
                                                .get(new Long(sText.substring(
                                                        sText.lastIndexOf(':') + 1).trim())).getComplexObject());
                    }
                }
            }
        } else if (e.getActionCommand().startsWith("table.")) {
            if (e.getSource() instanceof ObjectButton) {
                // The Add and Remove buttons carry the table panel, whose child at index 1 is the
                // table.
                JTable table = (JTable) ((JPanel) ((ObjectButton) e.getSource())._userObject)
                        .getComponent(1);
                if (e.getActionCommand().endsWith(".add")) {
                    // A new row starts with a null in every column.
                    Object[] arrRow = new Object[table.getColumnCount()];
                    ((DefaultTableModel) table.getModel()).addRow(arrRow);
                } else if (e.getActionCommand().endsWith(".remove")) {
                    int[] arrRows = table.getSelectedRows();
                    // Rows are removed from the highest index down, so each removal leaves the
                    // lower indexes valid. For example, with rows {1, 3} selected, removing 1
                    // first would shift row 3 to 2.
                    for (int i = arrRows.length - 1; i >= 0; i--) {
                        ((DefaultTableModel) table.getModel())
                                .removeRow(arrRows[i]);
                    }
                }
            }
        }
    }

    /**
     * Adds a complex object to a text area or a text field, letting the user
     * assign the attributes of features first.
     * 
     * @param c
     *            The dialog component.
     * @param textArea
     *            The text area for multiple objects.
     * @param textField
     *            The text field for single objects.
     * @param complex
     *            The complex object.
     * @param sFeatureTypeName
     *            The feature type name.
     * @param lstSchema
     *            The list of feature schemes.
     */
    private void addComplexObject(Component c, JTextArea textArea,
            JTextField textField, ComplexObject complex,
            String sFeatureTypeName,
            List<WPSFeatureSchemaDescription> lstSchema) {
        // Parse the object.
        WPSDatatypes.WPSDatatype type = null;
        try {
            type = _parser.parseObject(complex.getComplexObject());
        } catch (Exception ex) {
            // A List or DefaultTableModel the parser rejects is kept as is and skips the attribute
            // dialog. Any other parse failure is reported, and nothing is added.
            if (!(complex.getComplexObject() instanceof List<?>)
                    && !(complex.getComplexObject() instanceof DefaultTableModel)) {
                JOptionPane.showMessageDialog(c, ex.toString(),
                        "Parsing object failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Some symbolic input has been entered.
        if (type != null && type instanceof WPSDatatypes.WPSFeatureBase) {
            // Create a dialog to edit the attributes.
            DialogAttributeAssignment dlgAtt = null;
            // c comes from the caller's parent walk, so it is either a Dialog or a Frame.
            if (c instanceof Dialog) {
                dlgAtt = new DialogAttributeAssignment((Dialog) c,
                        "Attribute Assignment " + sFeatureTypeName, true);
            } else {
                dlgAtt = new DialogAttributeAssignment((Frame) c,
                        "Attribute Assignment " + sFeatureTypeName, true);
            }
            dlgAtt.init(lstSchema, (WPSDatatypes.WPSFeatureBase) type);
            dlgAtt.setLocationRelativeTo(c);
            dlgAtt.setVisible(true);
            // Closing the dialog without OK discards the object before an id is taken.
            if (!dlgAtt.isClosedByOk()) {
                return;
            }
            try {
                // The parsed feature or collection replaces the chosen object, and the visible
                // name is kept.
                if (type instanceof WPSDatatypes.WPSFeature) {
                    // This method creates a WPS feature from user input.
                    complex = new ComplexObject(complex._sVisibleName, _parser
                            .parseFeature((WPSDatatypes.WPSFeature) type));
                } else {
                    // This method creates a collection of WPS features from the
                    // user input.
                    complex = new ComplexObject(
                            complex._sVisibleName,
                            _parser
                                    .parseFeatureCollection((WPSDatatypes.WPSFeatureCollection) type));
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(c, ex.toString(),
                        "Parsing object failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        long lId = getUniqueId();
        _mapComplexObjects.put(lId, complex);
        // The id is taken only after parsing and the attribute dialog have succeeded, so a failed
        // parse or a dialog closed without OK leaves the field unchanged and registers nothing.
        if (textField == null) {
            boolean bAdded = false;
            String sText = "";
            String[] arrText = { "" };

            // Extract the list of input values.
            if (textArea != null) {
                // String.split drops trailing empty strings, so the blank padding lines of a fresh
                // area vanish. For example, "\n\n" splits to an empty array and the result is just
                // "Name:5". A blank line counts as a free slot only when a non-blank line follows
                // it: "\nA:1" gives ["", "A:1"], and slot 0 is filled.
                arrText = textArea.getText().split("\n");
            }

            // Check for empty strings.
            for (int i = 0; i < arrText.length; i++) {
                if (arrText[i].trim().length() == 0) {
                    arrText[i] = complex.getVisibleName() + ":" + lId;
                    bAdded = true;
                    break;
                }
            }

            // Add the concatened list of strings.
            for (int i = 0; i < arrText.length; i++) {
                sText += arrText[i];
                if (i + 1 < arrText.length) {
                    sText += "\n";
                }
            }

            // Add the new entry.
            if (!bAdded) {
                if (sText.length() > 0) {
                    sText += "\n";
                }
                sText += complex.getVisibleName() + ":" + lId;
            }

            // Assign to the text area.
            if (textArea != null) {
                textArea.setText(sText);
            }
        } else {
            // A text field holds exactly one reference. The previous id must have been released by
            // the caller.
            textField.setText(complex.getVisibleName() + ":" + lId);
        }
    }

    /**
     * This method removes a complex object from the list of complex objects.
     * 
     * @param textField
     *            The text field containing the text string of the complex
     *            object with its id.
     */
    protected void removeComplexObject(JTextField textField) {
        removeComplexObject(textField.getText());
    }

    /**
     * This method removes a complex object from the list of complex objects.
     * 
     * @param sText
     *            The text containing the text string of the complex object with
     *            its id.
     */
    protected void removeComplexObject(String sText) {
        // Text without a colon has no registered object and is ignored. The part after the last
        // colon must parse as a long, or new Long throws NumberFormatException. For example,
        // "ListItem:7" removes key 7.
        if (sText.lastIndexOf(':') >= 0) {
            _mapComplexObjects.remove(new Long(sText.substring(sText
                    .lastIndexOf(':') + 1).trim()));
        }
    }

    /**
     * Returns a unique identifier for complex objects.
     * 
     * @return The unique identifier.
     */
    protected long getUniqueId() {
        // The counter is an int while the ids are long. Each call advances the counter by one and
        // then steps past taken ids. For example, counter 5 with ids 5 and 6 taken returns 7 and
        // leaves the counter at 6.
        long lId = _lNextFreeId++;
        // lId is a long, so get boxes it to Long and matches the map's Long keys. An int here
        // would box to Integer and never match.
        while (_mapComplexObjects.get(lId) != null) {
            lId++;
        }
        return lId;
    }

    /**
     * Creates a button that allows to add a complex object or to send it to
     * the complex object handler.
     * 
     * @param param
     *            The parameter.
     * @param bInput
     *            Indicates whether an input or output button should be created.
     * @return The button.
     */
    protected JButton createButton(
            WPSOperatorDescriptionParameter param, boolean bInput) {
        JButton button;
        if (bInput) {
            button = new ObjectButton("Add", param);
            button.setActionCommand("complex.add");
        } else {
            button = new ObjectButton("Send", param);
            button.setActionCommand("complex.send");
        }
        button.addActionListener(this);
        // Matched to a text field's height so the button lines up with the field beside it.
        button.setPreferredSize(new Dimension(
                button.getPreferredSize().width, new JTextField()
                        .getPreferredSize().height));
        return button;
    }

    /**
     * This is an event listener for item events.
     * 
     * @param e
     *            The item event.
     */
    public void itemStateChanged(ItemEvent e) {
        // This runs on every item event, select and deselect alike. Each time it reads the combo
        // box's current index, so the table is rebuilt for the schema now selected.
        if (e.getSource() instanceof ObjectComboBox) {
            JPanel panelTable = (JPanel) ((Object[]) ((ObjectComboBox) e
                    .getSource()).getUserObject())[0];
            WPSOperatorDescriptionParameterComplex param = (WPSOperatorDescriptionParameterComplex) ((Object[]) ((ObjectComboBox) e
                    .getSource()).getUserObject())[1];
            WPSFeatureSchemaDescription schema = param
                    .getAllowedSchemaDescriptions().get(
                            ((ObjectComboBox) e.getSource())
                                    .getSelectedIndex());
            changeTable(panelTable, param, schema);
        }
    }

    /**
     * Exchanges the schema of an existing table.
     * 
     * @param panelTable
     *            The table panel container.
     * @param param
     *            The table parameter.
     * @param schema
     *            The schema for the new table.
     */
    private void changeTable(JPanel panelTable, WPSOperatorDescriptionParameterComplex param,
            WPSFeatureSchemaDescription schema) {
        // Remove existing object references from table.
        JTable tableIn = (JTable) panelTable.getComponent(1);
        for (int i = 0; i < tableIn.getRowCount(); i++) {
            for (int k = 0; k < tableIn.getColumnCount(); k++) {
                Object objValue = tableIn.getValueAt(i, k);
                if (objValue != null) {
                    removeComplexObject((String) objValue);
                }
            }
        }

        // Create new table for selected schema.
        Iterator<WPSSchemaAttribute> iterAtt = schema
                .getAttributes().iterator();
        // One column per schema attribute, in the schema's attribute order.
        Object[] arrColNames = new Object[schema.getAttributes().size()];
        int i = 0;
        String sToolTip = "<html>";
        sToolTip += param.getDescription() + "<br>";
        while (iterAtt.hasNext()) {
            WPSSchemaAttribute att = iterAtt.next();
            arrColNames[i++] = att.getIdentifier();
            sToolTip += att.getIdentifier() + ": " + att.getType().name();
            if (iterAtt.hasNext()) {
                sToolTip += "<br>";
            }
        }
        sToolTip += "</html>";
        // The old table's tooltip is carried over to the new table. The header tooltip lists every
        // attribute with its type.
        String sToolTipText = ((JComponent) panelTable
                .getComponent(1)).getToolTipText();
        // The new table starts with no rows.
        Object[][] arrData = new Object[0][arrColNames.length];
        JTable table = new JTable(new DefaultTableModel(arrData,
                arrColNames));
        table.setFont(new JTextField().getFont());
        table.setToolTipText(sToolTipText);
        table.getTableHeader().setToolTipText(sToolTip);
        table.setEnabled(true);
        // JTable shows its header by itself only inside a scroll pane. Here the header is placed
        // explicitly above the table, as in getEditorComponent.
        panelTable.removeAll();
        panelTable.add(table.getTableHeader(), BorderLayout.PAGE_START);
        panelTable.add(table, BorderLayout.CENTER);
        panelTable.updateUI();
    }

    /**
     * This is the next free identifier for complex objects.
     */
    protected int _lNextFreeId = 1;

    /**
     * This map contains the mapping between the parameters and the GUI
     * components.
     */
    protected Map<WPSOperatorDescriptionParameter, Component> _mapComponents = new HashMap<WPSOperatorDescriptionParameter, Component>();

    /**
     * This map contains the mapping between the identifier and the complex
     * objects.
     */
    protected Map<Long, ComplexObject> _mapComplexObjects = new HashMap<Long, ComplexObject>();

    /**
     * This interface allows for different actions with complex objects.
     */
    protected IWPSComplexObjectHandler _complexHandler;

    /**
     * This is the parser for complex objects.
     */
    protected IWPSXmlObjectParser _parser;

}
