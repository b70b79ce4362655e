package net.opengis.gml.impl;

import javax.xml.namespace.QName;

/**
 * An XML schema type.
 *
 * This is a complex type.
 */
public class AbstractGeometryCollectionBaseTypeImpl extends net.opengis.gml.impl.AbstractGeometryTypeImpl implements net.opengis.gml.AbstractGeometryCollectionBaseType
{
    /**
     * Constructor.
     */
    public AbstractGeometryCollectionBaseTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }

    /**
     * Empty namespace URI, because the attribute is unqualified; a namespaced srsName is not
     * matched.
     */
    private static final QName SRSNAME = new QName("", "srsName");

    /**
     * get attribute srsName.
     * @return the value of attribute srsName.
     */
    public String getSrsName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Null means the attribute is absent, which is distinct from an empty value.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(SRSNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "srsName" attribute
     * @return xml value for srsName attribute.
     */
    public org.apache.xmlbeans.XmlAnyURI xgetSrsName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlAnyURI target = null;
            // Unlike getSrsName, this returns the typed anyURI node attached to the document, or
            // null when the attribute is absent.
            target = (org.apache.xmlbeans.XmlAnyURI)get_store().find_attribute_user(SRSNAME);
            return target;
        }
    }

    /**
     * True if the srsName attribute is set.
     */
    public boolean isSetSrsName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence of the attribute node decides the result, so an empty value still counts as
            // set.
            return get_store().find_attribute_user(SRSNAME) != null;
        }
    }

    /**
     * set the string attribute srsName.
     * @param srsName the value to set
     */
    public void setSrsName(String srsName)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(SRSNAME);
            if (target == null)
            {
                // Created only when absent, so an element never gets a second srsName.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(SRSNAME);
            }
            target.setStringValue(srsName);
        }
    }

    /**
     * Sets (as xml) the "srsName" attribute
     *
     * @param srsName The xml value to set.
     */
    public void xsetSrsName(org.apache.xmlbeans.XmlAnyURI srsName)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlAnyURI target = null;
            target = (org.apache.xmlbeans.XmlAnyURI)get_store().find_attribute_user(SRSNAME);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlAnyURI)get_store().add_attribute_user(SRSNAME);
            }
            // Copies the value of srsName into the attribute; the given object is not attached.
            target.set(srsName);
        }
    }

    /**
     * Unsets the "srsName" attribute
     */
    public void unsetSrsName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Callers that need the attribute afterwards should check isSetSrsName, because
            // getSrsName then returns null.
            get_store().remove_attribute(SRSNAME);
        }
    }
}
