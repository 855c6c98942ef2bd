/*
 * Stand-in for the controller server (the real one can't be had): the controller's variables.
 * Not part of the client; see README.md.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The variables every area of the stand-in shares: name -> float value, with alarm limits. */
class Vars {
    private final Map<String, float[]> values = new LinkedHashMap<>();   // value, low, high

    /** Adds (or resets) a variable with its alarm limits (use -Float.MAX_VALUE / Float.MAX_VALUE for none). */
    synchronized void define(String name, float value, float low, float high) {
        values.put(name, new float[] {value, low, high});
    }

    synchronized boolean has(String name) { return values.containsKey(name); }

    /** The value, or 0 for an unknown name. */
    synchronized float get(String name) {
        float[] v = values.get(name);
        return v == null ? 0f : v[0];
    }

    /** Sets a value; an unknown name is added without limits. */
    synchronized void set(String name, float value) {
        float[] v = values.get(name);
        if (v == null) define(name, value, -Float.MAX_VALUE, Float.MAX_VALUE);
        else v[0] = value;
    }

    /** True while the value lies outside its limits. */
    synchronized boolean outOfLimits(String name) {
        float[] v = values.get(name);
        return v != null && (v[0] < v[1] || v[0] > v[2]);
    }

    /** The names in the order they were defined. */
    synchronized List<String> names() { return new ArrayList<>(values.keySet()); }
}
