/*
 * Stand-in for the controller server (the real one can't be had): one HMI window and its objects.
 * Not part of the client; see README.md.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * An HMI window: title, location x<<16|y, size W<<16|h (W carries 0x8000 centred and
 * 0x4000 maximised), colour 0xRRGGBB, and its objects in engine order (position p = objects[p-1]).
 */
class HmiWindow {
    String title;
    int location, size, colour;
    final List<Obj> objects = new ArrayList<>();

    HmiWindow(String title, int location, int size, int colour) {
        this.title = title;
        this.location = location;
        this.size = size;
        this.colour = colour;
    }

    /** The gfhmi record. */
    String header() {
        return title + "|" + location + "|" + size + "|" + colour;
    }

    /** The object at engine position p (1-based), or null. */
    Obj at(int p) {
        return p >= 1 && p <= objects.size() ? objects.get(p - 1) : null;
    }

    /** The parameter rows of every object: key (for seeds and lookups), title (giconfig), type, default. */
    private static final String[][] COMMON = {
        {"location", "", "13", "0"},   // border<<30 | x<<16 | y; empty title = hidden row
        {"size", "", "14", "0"},       // w<<16 | h; 0 = not sized yet, the client hides the object
        {"style", "Object Style", "12", "46976204"},
        {"read", "Read Security", "3", "0"},
    };
    private static final String SPAN = "Time Span~5 min~10 min~30 min~1 hour~2 hours~4 hours~8 hours~1 day~2 days~1 week";

    /** The rows that follow the common ones, per object kind. */
    private static String[][] extra(String kind) {
        switch (kind) {
            case "Variable":   // rows 5 (write security) and 7 (selection set) are fixed by the client
                return new String[][] {
                    {"var", "Variable", "263", ""},
                    {"write", "Write Security", "3", "0"},
                    {"display", "Display~Box~LED~Switch~Toggle~Slider~Bar Graph~Knob~Meter~Push Button~Checkbox~Radio Button", "5", "0"},
                    {"set", "Selection Set", "9", "0"},
                    {"options", "Object Options", "16", "-1"},
                    {"decimals", "Decimal Places", "3", "1"},
                    {"low", "Range Low", "0", "0"},
                    {"high", "Range High", "0", "1120403456"}};   // 100.0
            case "Button":     // the window row must follow the loop choice (Gen_Param.targetHMIwindow)
                return new String[][] {
                    {"loop", "Target Loop~Loop 1~Loop 2~Loop 3~Loop 4~End", "5", "0"},
                    {"window", "Target Window", "267", ""},
                    {"action", "This Window~Keep~Hide~Close", "5", "0"}};
            case "Resource":
                return new String[][] {
                    {"kind", "Resource~Help~Picture~Exec~File", "5", "0"},
                    {"text", "Page, Image, Command or File", "264", ""}};
            case "Instruction":   // overrideIndex<<16 | module-list index (posh/minst, 0 = none)
                return new String[][] {{"instr", "Instruction", "10", "0"}};
            case "Graph_vars":
                return new String[][] {
                    {"traces", "Traced Variables", "264", ""},   // up to 5 names separated by ~
                    {"min", "Y Min", "0", "0"},
                    {"max", "Y Max", "0", "1120403456"},
                    {"span", SPAN, "5", "0"},
                    {"decimals", "Decimal Places", "3", "1"}};
            case "Graph_bin":
                return new String[][] {
                    {"filetype", "File Type~Periodic~Event", "5", "0"},
                    {"file", "File Number", "3", "1"},
                    {"bins", "Bins", "264", "1"},   // up to 5 bin numbers separated by ~
                    {"min", "Y Min", "0", "0"},
                    {"max", "Y Max", "0", "1120403456"},
                    {"span", SPAN, "5", "2"}};
            default:   // Frame
                return new String[0][];
        }
    }

    /** One object: its type word (from init), caption and parameter rows, which hold all its settings. */
    static class Obj {
        final String type;
        String caption;
        final ParamBlock p = new ParamBlock("");
        private final List<String[]> rows = new ArrayList<>();

        Obj(String type, String caption) {
            this.type = type;
            this.caption = caption;
            for (String[] r : COMMON) rows.add(r);
            for (String[] r : extra(kind())) rows.add(r);
            for (String[] r : rows) p.addGeneral(r[1], r[3], Integer.parseInt(r[2]));
        }

        /** A copy with its own parameter rows. */
        Obj(Obj o) {
            this(o.type, o.caption);
            for (int i = 0; i < rows.size(); i++) p.setGeneral(i, o.p.general(i));
        }

        /** The client's class for the type word: keywords matched in the client's order, else Frame. */
        String kind() {
            for (String k : new String[] {"Frame", "Button", "Variable", "Resource", "Instruction", "Graph_vars", "Graph_bin"})
                if (type.contains(k)) return k;
            return "Frame";
        }

        /** The row of a key, or -1. */
        int row(String key) {
            for (int i = 0; i < rows.size(); i++) if (rows.get(i)[0].equals(key)) return i;
            return -1;
        }

        String get(String key) {
            return row(key) < 0 ? "" : p.general(row(key));
        }

        /** A row's value as an int (0 when missing or not a number). */
        int num(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Sets a row from seed text: floats (type 0) as decimals, choices (type 5) by index or by name.
         * Returns false for a key this kind has not.
         */
        boolean set(String key, String value) {
            int i = row(key);
            if (i < 0) return false;
            String[] r = rows.get(i);
            if (r[2].equals("0")) value = "" + Float.floatToIntBits(Float.parseFloat(value));
            String[] choices = r[1].split("~");
            for (int c = 1; r[2].equals("5") && c < choices.length; c++)
                if (choices[c].equalsIgnoreCase(value)) value = "" + (c - 1);
            p.setGeneral(i, value);
            return true;
        }

        /** The giconfig record: a leading '}' so that the client reads the two empty titles as two hidden rows. */
        String giconfig() {
            return "}" + p.giconfig();
        }

        /** The hlist line: coordinates|dimensions|style|Type caption[|variable subtype or resource kind|text]. */
        String hlist() {
            String s = get("location") + "|" + get("size") + "|" + get("style") + "|" + type;
            if (!caption.isEmpty()) s += " " + caption;
            if (kind().equals("Variable")) s += "|" + num("display");
            if (kind().equals("Resource")) s += "|" + num("kind") + (get("text").isEmpty() ? "" : "|" + get("text"));
            return s;
        }
    }
}
