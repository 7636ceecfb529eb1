/*
 * A list of ReferenceData entries with lookups by key, and conversions to a value array or a
 * key-to-value map.
 */
package com.dormefen.android.apps.models;

import java.util.ArrayList;
import java.util.HashMap;

public class ReferenceDataArrayList extends ArrayList<ReferenceData> {

    private static final long serialVersionUID = 1L;

    public String[] getValueStringArray()
    {
        String[] values = new String[size()];
        for(int i = 0; i < size(); i++){
            values[i] = get(i).value;
        }
        return values;
    }

    /**
     * Returns the index of the first entry whose key equals the given key; a null key or no match
     * gives -1.
     */
    public int findMatchingKey(String key)
    {
        if(key != null)
        {
            for(int i = 0; i < size(); i++){
                if(key.equals(get(i).key))
                    return i;
            }
        }
        return -1;
    }

    public HashMap<String, String> getMap()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        for(int i = 0; i < size(); i++){
            // With duplicate keys, the later entry's value overwrites the earlier one in the map.
            map.put(get(i).key, get(i).value);
        }
        return map;
    }

    public ReferenceData get(String key)
    {
        int index = findMatchingKey(key);
        // Returns null when findMatchingKey gives -1, rather than failing on a negative index.
        return index < 0 ? null : get(index);
    }
}
