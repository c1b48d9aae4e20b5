// Stand-in for outside code: the JSON array of a JSON library that no package registry serves.
package com.ibm.json.java;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * A JSON array: a list of values (String, Number, Boolean, null, JSONObject or JSONArray) that
 * writes itself as JSON text and is read back from it.
 */
public class JSONArray extends ArrayList
{
    public JSONArray()
    {
    }

    public JSONArray(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Reads a JSON array from the text; an IOException where the text is not one.
     */
    public static JSONArray parse(String text) throws IOException
    {
        Object value = new JSONParser(text).parseAll();
        if (!(value instanceof JSONArray))
            throw new IOException("The text is not a JSON array");
        return (JSONArray)value;
    }

    /**
     * The array as compact JSON text.
     */
    public String serialize() throws IOException
    {
        return serialize(false);
    }

    /**
     * The array as JSON text, indented one element a line where verbose.
     */
    public String serialize(boolean verbose) throws IOException
    {
        StringWriter out = new StringWriter();
        JSONObject.write(out, this, verbose, 0);
        return out.toString();
    }

    public String toString()
    {
        StringWriter out = new StringWriter();
        JSONObject.write(out, this, false, 0);
        return out.toString();
    }
}
