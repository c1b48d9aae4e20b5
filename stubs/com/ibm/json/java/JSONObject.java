// Stand-in for outside code: the JSON object of a JSON library that no package registry serves.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object: a map of names to values (String, Number, Boolean, null, JSONObject or
 * JSONArray) that writes itself as JSON text and is read back from it.
 */
public class JSONObject extends HashMap
{
    public JSONObject()
    {
    }

    /**
     * Reads a JSON object from the text; an IOException where the text is not one.
     */
    public static JSONObject parse(String text) throws IOException
    {
        Object value = new JSONParser(text).parseAll();
        if (!(value instanceof JSONObject))
            throw new IOException("The text is not a JSON object");
        return (JSONObject)value;
    }

    /**
     * Reads a JSON object from a stream of UTF-8 text.
     */
    public static JSONObject parse(InputStream in) throws IOException
    {
        return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Writes the object to the stream as UTF-8 JSON text, indented where verbose.
     */
    public void serialize(OutputStream out, boolean verbose) throws IOException
    {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write(serialize(verbose));
        w.flush();
    }

    /**
     * The object as compact JSON text.
     */
    public String serialize() throws IOException
    {
        return serialize(false);
    }

    /**
     * The object as JSON text, indented one member a line where verbose.
     */
    public String serialize(boolean verbose) throws IOException
    {
        StringWriter out = new StringWriter();
        write(out, this, verbose, 0);
        return out.toString();
    }

    public String toString()
    {
        StringWriter out = new StringWriter();
        write(out, this, false, 0);
        return out.toString();
    }

    static void write(StringWriter out, Object value, boolean verbose, int depth)
    {
        if (value == null)
            out.write("null");
        else if (value instanceof Map)
        {
            Map<?, ?> map = (Map<?, ?>)value;
            out.write('{');
            Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<?, ?> e = it.next();
                newLine(out, verbose, depth + 1);
                writeString(out, String.valueOf(e.getKey()));
                out.write(verbose ? ": " : ":");
                write(out, e.getValue(), verbose, depth + 1);
                if (it.hasNext())
                    out.write(',');
            }
            if (!map.isEmpty())
                newLine(out, verbose, depth);
            out.write('}');
        }
        else if (value instanceof Iterable)
        {
            out.write('[');
            Iterator<?> it = ((Iterable<?>)value).iterator();
            boolean any = it.hasNext();
            while (it.hasNext())
            {
                newLine(out, verbose, depth + 1);
                write(out, it.next(), verbose, depth + 1);
                if (it.hasNext())
                    out.write(',');
            }
            if (any)
                newLine(out, verbose, depth);
            out.write(']');
        }
        else if (value instanceof Number || value instanceof Boolean)
            out.write(value.toString());
        else
            writeString(out, value.toString());
    }

    private static void newLine(StringWriter out, boolean verbose, int depth)
    {
        if (!verbose)
            return;
        out.write('\n');
        for (int i = 0; i < depth; i++)
            out.write("   ");
    }

    private static void writeString(StringWriter out, String s)
    {
        out.write('"');
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"': out.write("\\\""); break;
                case '\\': out.write("\\\\"); break;
                case '\n': out.write("\\n"); break;
                case '\r': out.write("\\r"); break;
                case '\t': out.write("\\t"); break;
                case '\b': out.write("\\b"); break;
                case '\f': out.write("\\f"); break;
                default:
                    if (c < 0x20)
                        out.write(String.format("\\u%04x", (int)c));
                    else
                        out.write(c);
            }
        }
        out.write('"');
    }
}
