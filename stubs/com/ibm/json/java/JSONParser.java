// Stand-in for outside code: the reader of a JSON library that no package registry serves.
package com.ibm.json.java;

import java.io.IOException;

/**
 * Reads JSON text into JSONObject, JSONArray, String, Long, Double, Boolean and null. As
 * script sources hold it, names may also stand unquoted, strings in single quotes, and
 * comments and a closing semicolon are passed over.
 */
class JSONParser
{
    private final String text;
    private int pos = 0;

    JSONParser(String text)
    {
        this.text = text == null ? "" : text;
    }

    /**
     * The one value that the text holds.
     */
    Object parseAll() throws IOException
    {
        Object value = parseValue();
        skipSpace();
        while (pos < text.length() && text.charAt(pos) == ';')
        {
            pos++;
            skipSpace();
        }
        if (pos < text.length())
            throw error("Unexpected text after the value");
        return value;
    }

    private IOException error(String message)
    {
        return new IOException(message + " at offset " + pos);
    }

    private void skipSpace()
    {
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c))
                pos++;
            else if (text.startsWith("//", pos))
            {
                int end = text.indexOf('\n', pos);
                pos = end < 0 ? text.length() : end + 1;
            }
            else if (text.startsWith("/*", pos))
            {
                int end = text.indexOf("*/", pos + 2);
                pos = end < 0 ? text.length() : end + 2;
            }
            else
                return;
        }
    }

    private Object parseValue() throws IOException
    {
        skipSpace();
        if (pos >= text.length())
            throw error("Unexpected end of the text");
        char c = text.charAt(pos);
        if (c == '{')
            return parseObject();
        if (c == '[')
            return parseArray();
        if (c == '"' || c == '\'')
            return parseString();
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c))
            return parseNumber();
        String word = parseWord();
        if (word.equals("true"))
            return Boolean.TRUE;
        if (word.equals("false"))
            return Boolean.FALSE;
        if (word.equals("null"))
            return null;
        throw error("Unexpected value '" + word + "'");
    }

    private JSONObject parseObject() throws IOException
    {
        JSONObject object = new JSONObject();
        pos++;
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == '}')
        {
            pos++;
            return object;
        }
        while (true)
        {
            skipSpace();
            if (pos >= text.length())
                throw error("Unclosed object");
            char c = text.charAt(pos);
            if (c == '}')
            {
                pos++;
                return object;
            }
            String name = c == '"' || c == '\'' ? parseString() : parseWord();
            if (name.length() == 0)
                throw error("Missing member name");
            skipSpace();
            if (pos >= text.length() || text.charAt(pos) != ':')
                throw error("Missing ':'");
            pos++;
            object.put(name, parseValue());
            skipSpace();
            if (pos >= text.length())
                throw error("Unclosed object");
            c = text.charAt(pos++);
            if (c == '}')
                return object;
            if (c != ',')
                throw error("Expected ',' or '}'");
        }
    }

    private JSONArray parseArray() throws IOException
    {
        JSONArray array = new JSONArray();
        pos++;
        while (true)
        {
            skipSpace();
            if (pos >= text.length())
                throw error("Unclosed array");
            if (text.charAt(pos) == ']')
            {
                pos++;
                return array;
            }
            array.add(parseValue());
            skipSpace();
            if (pos >= text.length())
                throw error("Unclosed array");
            char c = text.charAt(pos++);
            if (c == ']')
                return array;
            if (c != ',')
                throw error("Expected ',' or ']'");
        }
    }

    private String parseString() throws IOException
    {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length())
        {
            char c = text.charAt(pos++);
            if (c == quote)
                return sb.toString();
            if (c != '\\')
            {
                sb.append(c);
                continue;
            }
            if (pos >= text.length())
                break;
            c = text.charAt(pos++);
            switch (c)
            {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (pos + 4 > text.length())
                        throw error("Bad unicode escape");
                    try
                    {
                        sb.append((char)Integer.parseInt(text.substring(pos, pos + 4), 16));
                    }
                    catch (NumberFormatException e)
                    {
                        throw error("Bad unicode escape");
                    }
                    pos += 4;
                    break;
                default: sb.append(c);
            }
        }
        throw error("Unclosed string");
    }

    private Number parseNumber() throws IOException
    {
        int start = pos;
        while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0)
            pos++;
        String number = text.substring(start, pos);
        try
        {
            if (number.indexOf('.') >= 0 || number.indexOf('e') >= 0 || number.indexOf('E') >= 0)
                return Double.valueOf(number);
            return Long.valueOf(number.startsWith("+") ? number.substring(1) : number);
        }
        catch (NumberFormatException e)
        {
            throw error("Bad number '" + number + "'");
        }
    }

    private String parseWord()
    {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '$'))
            pos++;
        return text.substring(start, pos);
    }
}
