/*
 * Builds ArrayAdapters of strings from a string array or a string-array resource. The resource
 * overload loads the array and hands it to the array overload, which copies the items through
 * addAll into a new list, so null items become empty strings.
 */
package com.project.materialmessaging.utils;

import android.content.Context;

import android.widget.ArrayAdapter;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayAdapterBuilder
{
    /**
     * Returns true if any add changed the list, so an empty original gives false. Each null item
     * is reported separately, and every report carries the whole array.
     */
    public static boolean addAll(ArrayList list, String... original)
    {
        boolean result = false;
        for (String item : original)
        {
            if (item == null)
            {
                result |= list.add("");
                Exception dump = new Exception("Original Array with null items: " + Arrays.toString(original));
                Mint.logException(dump);
            } else
            {
                result |= list.add(item);
            }
        }
        return result;
    }

    public static ArrayAdapter createFromResource(Context context, int arrayResource, int rowResource)
    {
        return createFromResource(context, context.getResources().getStringArray(arrayResource), rowResource);
    }

    public static ArrayAdapter createFromResource(Context context, String[] original, int rowResource)
    {
        ArrayList<String> items = new ArrayList<>();
        addAll(items, original);
        // A text view id of 0 makes ArrayAdapter treat the whole row layout as the TextView that
        // shows each string.
        return new ArrayAdapter(context, rowResource, 0, items);
    }
}
