package net.opengis.gml.impl;

import java.util.AbstractList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.gml.FeatureAssociationType;

/**
 * An XML schema type.
 *
 * This is a complex type.
 */
public class AbstractFeatureCollectionTypeImpl extends net.opengis.gml.impl.AbstractFeatureCollectionBaseTypeImpl implements net.opengis.gml.AbstractFeatureCollectionType
{
    /**
     * Constructor.
     */
    public AbstractFeatureCollectionTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }

    /**
     * Matched in the GML namespace only.
     */
    private static final QName FEATUREMEMBER = new QName("http://www.opengis.net/gml", "featureMember");

    /**
     * Gets a live List view of the "featureMember" elements.
     * @return The list of {@link FeatureAssociationType}
     */
    public List<FeatureAssociationType> getFeatureMemberList()
    {
        // Live view: every call goes back to the store, so the list reflects the current
        // featureMember elements and writes through to the document.
        final class FeatureMemberList extends AbstractList<FeatureAssociationType>{

            @Override
            public FeatureAssociationType get(int i) {
                return AbstractFeatureCollectionTypeImpl.this.getFeatureMemberArray(i);
            }

            @Override
            public FeatureAssociationType set(int i, FeatureAssociationType featureAssociationType) {
                FeatureAssociationType oldValue = AbstractFeatureCollectionTypeImpl.this.getFeatureMemberArray(i);
                AbstractFeatureCollectionTypeImpl.this.setFeatureMemberArray(i, featureAssociationType);
                return oldValue;
            }

            @Override
            public void add(int i, FeatureAssociationType featureAssociationType) {
                // An empty element is inserted first and the value is then copied into it, so the
                // caller's object is not placed in the document.
                AbstractFeatureCollectionTypeImpl.this.insertNewFeatureMember(i).set(featureAssociationType);
            }

            @Override
            public FeatureAssociationType remove(int i) {
                // The old element is fetched before removal; once removed it is detached, and
                // further use of it fails the orphan check.
                FeatureAssociationType oldValue = AbstractFeatureCollectionTypeImpl.this.getFeatureMemberArray(i);
                AbstractFeatureCollectionTypeImpl.this.removeFeatureMember(i);
                return oldValue;
            }

            @Override
            public int size() {
                return AbstractFeatureCollectionTypeImpl.this.sizeOfFeatureMemberArray();
            }

        }

        // Only construction holds the monitor; each list call locks separately through the outer
        // accessors, so a sequence of list calls is not atomic.
        synchronized (monitor())
        {
            check_orphaned();
            return new FeatureMemberList();
        }
    }

    /**
     * Gets all "featureMember" elements.
     * @return array of {@link FeatureAssociationType}
     */
    public FeatureAssociationType[] getFeatureMemberArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The store fills a raw list; the typed array is a snapshot of which elements exist,
            // though each element in it stays live.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(FEATUREMEMBER, targetList);
            FeatureAssociationType[] result = new FeatureAssociationType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets the i-th "featureMember" element.
     * @param i index of the element
     * @return The corresponding {@link FeatureAssociationType}
     */
    public FeatureAssociationType getFeatureMemberArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            FeatureAssociationType target = null;
            target = (FeatureAssociationType)get_store().find_element_user(FEATUREMEMBER, i);
            if (target == null)
            {
                // A missing element at index i is reported as an index error, unlike the
                // single-valued getters, which return null.
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns the number of "featureMember" elements.
     * @return number of elements
     */
    public int sizeOfFeatureMemberArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(FEATUREMEMBER);
        }
    }

   /**
     * Sets all "featureMember" elements.
     * @param featureArray elements to set
     */
    public void setFeatureMemberArray(FeatureAssociationType[] featureArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Replaces the whole featureMember sequence with the contents of the array.
            arraySetterHelper(featureArray, FEATUREMEMBER);
        }
    }

    /**
     * Sets the i-th "featureMember" element.
     * @param i index of the element
     * @param featureMember value to set
     */
    public void setFeatureMemberArray(int i, FeatureAssociationType featureMember)
    {
        synchronized (monitor())
        {
            check_orphaned();
            FeatureAssociationType target = null;
            target = (FeatureAssociationType)get_store().find_element_user(FEATUREMEMBER, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Copies into the existing element; the element count is unchanged.
            target.set(featureMember);
        }
    }

    /**
     * Inserts and returns a new empty "featureMember" element at position i.
     * @param i insert position
     * @return the inserted {@link FeatureAssociationType}
     */
    public FeatureAssociationType insertNewFeatureMember(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            FeatureAssociationType target = null;
            // The element at i and all later ones move up by one position.
            target = (FeatureAssociationType)get_store().insert_element_user(FEATUREMEMBER, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty "featureMember" element.
     * @return the currently added {@link FeatureAssociationType}
     */
    public FeatureAssociationType addNewFeatureMember()
    {
        synchronized (monitor())
        {
            check_orphaned();
            FeatureAssociationType target = null;
            target = (FeatureAssociationType)get_store().add_element_user(FEATUREMEMBER);
            return target;
        }
    }

    /**
     * Removes the i-th "featureMember" element.
     * @param i index of the element
     */
    public void removeFeatureMember(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later members move down by one, so removing while iterating upward skips the next
            // element.
            get_store().remove_element(FEATUREMEMBER, i);
        }
    }
}
