/*
 * Checks two JSON decoding rules: an object holding only a "__time__" key becomes a Date, and
 * nested arrays flatten depth-first into one list.
 */
package com.fr.json;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JSONUtilsTest {

    @Test
    public void timeObjectDecodesToDate() {
        Object decoded = JSONUtils.objectDecode(JSONUtils.jsonDecode("{\"__time__\":1400000000000}"));
        assertTrue(decoded instanceof Date);
        assertEquals(1400000000000L, ((Date) decoded).getTime());
    }

    @Test
    public void nestedArraysFlattenDepthFirst() {
        JSONArray array = (JSONArray) JSONUtils.jsonDecode("[1,[\"a\",[2.5]],true]");
        // [1,["a",[2.5]],true] flattens in reading order to 1, "a", 2.5, true.
        assertEquals(Arrays.<Object>asList(1, "a", 2.5, true), JSONUtils.JSONArrayToList(array));
        // Only the first value of "3,4" is decoded, giving 3.
        assertEquals(3, JSONUtils.jsonDecode("3,4"));
    }
}
