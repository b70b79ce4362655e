package net.opengis.gml.impl;

import java.util.AbstractList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.gml.CoordType;
import net.opengis.gml.CoordinatesType;

/**
 * An XML schema type.
 *
 * This is a complex type.
 */
public class BoxTypeImpl extends net.opengis.gml.impl.AbstractGeometryTypeImpl implements net.opengis.gml.BoxType
{
    /**
     * Constructor.
     */
    public BoxTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }

    /**
     * Both names are in the GML namespace; unqualified coord or coordinates elements are not
     * matched.
     */
    private static final QName COORD = new QName("http://www.opengis.net/gml", "coord");
    private static final QName COORDINATES = new QName("http://www.opengis.net/gml", "coordinates");

    /**
     * Gets a List of "Coord" elements
     */
    public List<net.opengis.gml.CoordType> getCoordList()
    {
        // Live view: every call goes back to the store, so the list follows the current coord
        // elements and writes through to the document.
        final class CoordList extends AbstractList<CoordType> {

            @Override
            public CoordType get(int i) {
                return BoxTypeImpl.this.getCoordArray(i);
            }

            @Override
            public CoordType set(int i, CoordType coordType) {
                CoordType oldValue = BoxTypeImpl.this.getCoordArray(i);
                BoxTypeImpl.this.setCoordArray(i, coordType);
                return oldValue;
            }

            @Override
            public void add(int i, CoordType coordType) {
                // An empty coord is inserted at i and the value is copied into it; the caller's
                // object is not attached.
                BoxTypeImpl.this.insertNewCoord(i).set(coordType);
            }

            @Override
            public CoordType remove(int i) {
                // Fetched before removal; the returned element is detached afterwards and fails
                // the orphan check if used.
                CoordType oldValue = BoxTypeImpl.this.getCoordArray(i);
                BoxTypeImpl.this.removeCoord(i);
                return oldValue;
            }

            @Override
            public int size() {
                return BoxTypeImpl.this.sizeOfCoordArray();
            }

        }

        // Only construction holds the monitor; each list call locks on its own, so a sequence of
        // list calls is not atomic.
        synchronized (monitor())
        {
            check_orphaned();
            return new CoordList();
        }
    }

    /**
     * Gets all "coord" elements.
     * @return array of {@link CoordType}
     */
    public net.opengis.gml.CoordType[] getCoordArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The typed array is a snapshot of which coord elements exist; the elements in it stay
            // live.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(COORD, targetList);
            CoordType[] result = new CoordType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets the i-th "coord" element.
     */
    public net.opengis.gml.CoordType getCoordArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CoordType target = null;
            target = (CoordType)get_store().find_element_user(COORD, i);
            if (target == null)
            {
                // A missing index is an error here, while getCoordinates returns null when its
                // element is absent.
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns the number of "coord" elements.
     */
    public int sizeOfCoordArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(COORD);
        }
    }

    /**
     * Sets all "coord" elements.
     */
    public void setCoordArray(CoordType[] coordArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Replaces the whole coord sequence with the contents of the array.
            arraySetterHelper(coordArray, COORD);
        }
    }

    /**
     * Sets the i-th "coord" element.
     * @param i index of the element
     * @param coord value to set
     */
    public void setCoordArray(int i, net.opengis.gml.CoordType coord)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CoordType target = null;
            target = (CoordType)get_store().find_element_user(COORD, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Copies into the existing element; the element count is unchanged.
            target.set(coord);
        }
    }

    /**
     * Inserts and returns a new empty "coord" element at position i.
     * @param i insert position
     */
    public net.opengis.gml.CoordType insertNewCoord(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CoordType target = null;
            // The coord at i and all later ones move up by one position.
            target = (CoordType)get_store().insert_element_user(COORD, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty "coord" element.
     */
    public net.opengis.gml.CoordType addNewCoord()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CoordType target = null;
            target = (CoordType)get_store().add_element_user(COORD);
            return target;
        }
    }

    /**
     * Removes the i-th "coord" element.
     * @param i index of the element
     */
    public void removeCoord(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later coord elements move down by one.
            get_store().remove_element(COORD, i);
        }
    }

    /**
     * Gets the "coordinates" element
     * @return coordinates element
     */
    public CoordinatesType getCoordinates()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CoordinatesType target = null;
            target = (CoordinatesType)get_store().find_element_user(COORDINATES, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "coordinates" element
     * @return a flag indicating if coordinates element set
     */
    public boolean isSetCoordinates()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Nothing here removes coord elements when coordinates is set, or the reverse, so both
            // forms can be present at once.
            return get_store().count_elements(COORDINATES) != 0;
        }
    }

    /**
     * Sets the "coordinates" element
     * @param coordinates the value to set
     */
    public void setCoordinates(CoordinatesType coordinates)
    {
        synchronized (monitor())
        {
            check_orphaned();
            CoordinatesType target = null;
            target = (CoordinatesType)get_store().find_element_user(COORDINATES, 0);
            if (target == null)
            {
                // Created only when absent, so repeated calls overwrite the first coordinates
                // element.
                target = (CoordinatesType)get_store().add_element_user(COORDINATES);
            }
            target.set(coordinates);
        }
    }

    /**
     * Appends and returns a new empty "coordinates" element
     * @return a new empty "coordinates" element
     */
    public CoordinatesType addNewCoordinates()
    {
        synchronized (monitor())
        {
            check_orphaned();
            CoordinatesType target = null;
            // Appends even when coordinates already exists, which leaves more than one element.
            target = (CoordinatesType)get_store().add_element_user(COORDINATES);
            return target;
        }
    }

    /**
     * Unsets the "coordinates" element
     */
    public void unsetCoordinates()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first coordinates element.
            get_store().remove_element(COORDINATES, 0);
        }
    }
}
