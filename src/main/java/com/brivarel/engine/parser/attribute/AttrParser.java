/*
 * Maps attribute names to fixed slot numbers and holds one tag's attribute values in those slots.
 * Names are registered first, each taking the next slot in call order. initValues then copies a
 * tag's attributes in and drops any name that was not registered. The typed getters read slots
 * back by number, and resetValues clears them so the same instance can serve the next tag.
 */
package com.brivarel.engine.parser.attribute;

import com.brivarel.engine.parser.core.KXmlParser;

import java.util.Hashtable;

public class AttrParser {

    public void registerName(String name) {
        if (name == null) {
            throw new NullPointerException("Attibuate name cannot be null!");
        }
        // The slot is the number of names registered so far, so the first name gets 0 and the
        // second gets 1. Registering a name twice makes the Hashtable keep only the later slot.
        Integer data = new Integer(mValuesLength);
        mKnownNames.put(name, data);
        mValuesLength++;
    }

    public void setValue(String name, String value) {

        // The Hashtable lookup is case-sensitive and exact, so an attribute whose spelling differs
        // from the registered name is ignored.
        Integer i = mKnownNames.get(name);
        if (i != null) {
            // The array is created when the first known value arrives, sized to the names
            // registered by then, and is reused afterwards.
            if (mValues == null && mValuesLength > 0) {
                mValues = new String[mValuesLength];
            }
            mValues[i.intValue()] = value;
        }
    }


    public String getValue(int index) {
        // Returns null when the index is past the registered names or no value has been stored
        // since creation.
        return index < mValuesLength && mValues != null ? mValues[index] : null;
    }


    public int getIntValue(int index) {
        final String val = getValue(index);
        // An absent value gives -1. Text that is not a number makes parseInt throw
        // NumberFormatException to the caller.
        return val == null ? -1 : Integer.parseInt(val);
    }


    public boolean getBooleanValue(int index) {
        final String val = getValue(index);
        // Only the exact text "true" gives true; "TRUE", "1" or a missing value give false.
        return val == null ? false : val.equals("true");
    }

    public boolean getDisableValue(int index) {
        final String val = getValue(index);
        return val == null ? false : val.equals("disabled");
    }


    /**
     * Keeps the array and the name table and empties only the values, so the slot numbers stay
     * valid for the next tag.
     */
    public void resetValues() {
        if (mValues != null) {
            for (int i = 0; i < mValuesLength; i++) {
                mValues[i] = null;
            }
        }
    }


    public void initValues(KXmlParser parser) {
        int total = parser.getAttributeCount();
        for (int i = 0; i < total; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            setValue(name, value);
        }
    }

    private Hashtable<String, Integer> mKnownNames = new Hashtable<String, Integer>();
    private String[] mValues = null;
    private int mValuesLength = 0;

}
