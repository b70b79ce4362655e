package net.opengis.gml.impl;

import javax.xml.namespace.QName;

import net.opengis.gml.BoundingShapeType;

/**
 * An XML schema type.
 *
 * This is a complex type.
 */
public class AbstractFeatureCollectionBaseTypeImpl extends net.opengis.gml.impl.AbstractFeatureTypeImpl implements net.opengis.gml.AbstractFeatureCollectionBaseType
{
    /**
     * Constructor.
     */
    public AbstractFeatureCollectionBaseTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }

    /**
     * The element is matched in the GML namespace only; a boundedBy in any other namespace is not
     * found.
     */
    private static final QName BOUNDEDBY = new QName("http://www.opengis.net/gml", "boundedBy");

    /**
     * Getter for BoundedBy.
     * @return the "boundedBy" element, or null if not set
     */
    public BoundingShapeType getBoundedBy()
    {
        // Every store access locks the document monitor, so concurrent reads and writes on one
        // document are serialized.
        synchronized (monitor())
        {
            // Throws if this object has been detached from its document, rather than working on
            // stale data.
            check_orphaned();
            BoundingShapeType target = null;
            target = (BoundingShapeType)get_store().find_element_user(BOUNDEDBY, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if BoundedBy is set.
     * @return flag
     */
    public boolean isSetBoundedBy()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(BOUNDEDBY) != 0;
        }
    }
    /**
     * Setter for BoundedBy.
     * @param boundedBy value to to set
     */
    public void setBoundedBy(BoundingShapeType boundedBy)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BoundingShapeType target = null;
            target = (BoundingShapeType)get_store().find_element_user(BOUNDEDBY, 0);
            if (target == null)
            {
                // An element is created only when none exists, so repeated calls overwrite the
                // first one instead of appending.
                target = (BoundingShapeType) get_store().add_element_user(BOUNDEDBY);
            }
            // set copies the value into the stored element; the caller's object is not placed in
            // the document.
            target.set(boundedBy);
        }
    }

    /**
     * Adder for BoundedBy.
     * @return The adder of {@link BoundingShapeType}
     */
    public BoundingShapeType addNewBoundedBy()
    {
        synchronized (monitor())
        {
            check_orphaned();
            BoundingShapeType target = null;
            // Appends even when boundedBy already exists, which leaves more than one element.
            target = (BoundingShapeType)get_store().add_element_user(BOUNDEDBY);
            return target;
        }
    }

    /**
     * unSetter for BoundedBy.
     */
    public void unsetBoundedBy()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first boundedBy element.
            get_store().remove_element(BOUNDEDBY, 0);
        }
    }
}
