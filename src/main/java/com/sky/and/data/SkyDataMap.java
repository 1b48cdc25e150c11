/*
 * Holds string-keyed values in insertion order and converts them to and from JSON-like text. write
 * serializes maps and lists recursively and quotes every other value, and the nested Reader parses
 * that text back by moving one position counter through the string. The getAs methods read stored
 * values leniently: a nested map or list may be held as an object or as its text, and is parsed on
 * demand.
 */
package com.sky.and.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * String-keyed map of the values the app and the web service trade: strings, numbers, nested
 * SkyDataMap and SkyDataList. Its trans string (toTransString / parseFromTransSt) is a JSON object
 * that carries nested maps and lists; scalars come back as strings.
 */
public class SkyDataMap extends LinkedHashMap<String, Object> {

    public String getAsString(String key) {
        Object v = get(key);
        if (v == null) return null;
        if (v instanceof SkyDataMap) return ((SkyDataMap) v).toTransString();
        if (v instanceof SkyDataList) return ((SkyDataList) v).toTransString();
        return String.valueOf(v);
    }

    /** Missing or non-numeric values give -1. */
    public int getAsInt(String key) {
        Object v = get(key);
        // Numbers are truncated by intValue, so 3.9 gives 3; anything else, including a missing
        // value that becomes the text null, goes through parseInt after trimming.
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (Exception e) {
            // A stored -1 and a failed parse look the same to the caller.
            return -1;
        }
    }

    public SkyDataMap getAsSkyMap(String key) {
        Object v = get(key);
        if (v instanceof SkyDataMap) return (SkyDataMap) v;
        // Text that looks like an object is parsed into a new map on every call; the stored string
        // stays in place.
        if (v instanceof String && ((String) v).trim().startsWith("{")) {
            SkyDataMap map = new SkyDataMap();
            map.parseFromTransSt((String) v);
            return map;
        }
        return null;
    }

    public SkyDataList getAsSkyList(String key) {
        Object v = get(key);
        if (v instanceof SkyDataList) return (SkyDataList) v;
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            SkyDataList list = new SkyDataList();
            list.parseFromTransSt((String) v);
            return list;
        }
        return null;
    }

    /** True when the value is present and not blank. */
    public boolean checkSt(String key) {
        String v = getAsString(key);
        // A nested map or list always passes, since even an empty one serializes to {} or [].
        return v != null && v.trim().length() > 0;
    }

    public boolean isEqual(String key, String value) {
        String v = getAsString(key);
        // An absent key counts as equal to a null value.
        return v == null ? value == null : v.equals(value);
    }

    public String toTransString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    public void parseFromTransSt(String st) {
        Object v = new Reader(st).value();
        // Parsed entries overwrite same-named keys here; text that is not an object leaves the map
        // unchanged.
        if (v instanceof SkyDataMap) putAll((SkyDataMap) v);
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            // Every scalar is quoted, so numbers come back as strings: N set to 5 is written as
            // "N":"5" and read back as the string 5.
            quote(sb, String.valueOf(v));
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    public SkyDataMap() {
    }

    public SkyDataMap(String key, Object value) {
        put(key, value);
    }

    /** Copies the entries of map whose keys this map lacks. */
    public void putAllExceptMe(SkyDataMap map) {
        // containsKey keeps a key already present even when its value is null.
        for (String k : map.keySet()) if (!containsKey(k)) put(k, map.get(k));
    }

    /** Reads one trans-string value: objects become SkyDataMap, arrays SkyDataList. */
    static class Reader {
        private final String s;
        private int p = 0;

        Reader(String s) {
            // Null text reads as empty, for which value returns null.
            this.s = s == null ? "" : s;
        }

        Object value() {
            skip();
            if (p >= s.length()) return null;
            char c = s.charAt(p);
            if (c == '{') {
                p++;
                SkyDataMap map = new SkyDataMap();
                skip();
                if (peek() == '}') { p++; return map; }
                while (true) {
                    skip();
                    // Keys are read through value too, so an unquoted key is accepted, and a null
                    // key becomes the text null.
                    String k = String.valueOf(value());
                    skip();
                    // The separator is stepped over without checking that it is a colon.
                    p++; // ':'
                    map.put(k, value());
                    skip();
                    // Only a closing brace ends the object; any other character, normally a comma,
                    // starts the next entry. Text that ends early throws
                    // StringIndexOutOfBoundsException.
                    if (s.charAt(p++) == '}') return map;
                }
            } else if (c == '[') {
                p++;
                SkyDataList list = new SkyDataList();
                skip();
                if (peek() == ']') { p++; return list; }
                while (true) {
                    Object o = value();
                    // Only object elements are kept; strings, numbers, nulls and nested arrays are
                    // dropped, so [{"A":"1"},"x"] yields one row.
                    if (o instanceof SkyDataMap) list.add((SkyDataMap) o);
                    skip();
                    if (s.charAt(p++) == ']') return list;
                }
            } else if (c == '"') {
                p++;
                StringBuilder sb = new StringBuilder();
                while (s.charAt(p) != '"') {
                    char d = s.charAt(p++);
                    if (d == '\\') {
                        char e = s.charAt(p++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 'r': sb.append('\r'); break;
                            case 't': sb.append('\t'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(d);
                    }
                }
                p++;
                return sb.toString();
            } else {
                // A bare word runs to the next delimiter or whitespace; true, false and numbers
                // stay strings and only null becomes null.
                int start = p;
                while (p < s.length() && ",}] \t\r\n".indexOf(s.charAt(p)) < 0) p++;
                String word = s.substring(start, p);
                return "null".equals(word) ? null : word;
            }
        }

        private char peek() {
            // Returns 0 past the end so callers can compare without a bounds check.
            return p < s.length() ? s.charAt(p) : 0;
        }

        private void skip() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }
    }

    public SkyDataMap(SkyDataMap from) {
        // putAll shares nested maps and lists with from rather than copying them; a null source
        // gives an empty map.
        if (from != null) putAll(from);
    }

    /** Copies the value under from to the key to. */
    public void copyField(String from, String to) {
        // An absent from key still adds to, with a null value.
        put(to, get(from));
    }
}
