/*
 * Keeps two HashMaps under the same keys: put stores value in the main map and key2 in the
 * secondary one, so a repeated key overwrites both. getMap returns the live main map, so edits
 * made through it leave the secondary map unchanged.
 */
package com.braririx.data.model;

import java.util.HashMap;
import java.util.Map;

public class ValuesMap extends DataObject
{
    private HashMap<String, String> valuesMap = new HashMap<>();
    private HashMap<String, String> secondaryValuesMap = new HashMap<>();

    public Map<String, String> getMap()
    {
        return valuesMap;
    }

    public HashMap<String, String> getSecondaryValuesMap()
    {
        return secondaryValuesMap;
    }

    public void put(String key, String value, String key2)
    {
        valuesMap.put(key, value);
        secondaryValuesMap.put(key, key2);
    }
}
