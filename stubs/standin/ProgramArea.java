/*
 * Stand-in for the controller server (the real one can't be had): the program of program mode
 * (the parameter words with modes 0 and 2), seeded from program.txt.
 * Not part of the client; see README.md.
 *
 * Words the client code shows no command for (the Program View sends them):
 *   pos||-1               "before the first instruction": pos||n-1 then lnxt answers instruction n's heading,
 *                         so the listing is pos||first-1 and one lnxt per line ("fail" past the last)
 *   insert||0|type|rows   inserts an instruction of init instruction type `type` (its index in init's list)
 *                         directly after the current one and makes it current; `rows` sizes its table (a
 *                         type without a table ignores it); "OK", or "fail" for an unknown type
 *   step                  runs the instruction at the program counter (see program.txt for what each type
 *                         does to the variables) and moves the counter on, after the last back to the first;
 *                         the counter's new position (0-based)
 *   save|name             saves the workspace as name: init then reports name as the program name; "OK",
 *                         or "fail" for an empty name
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/** pos, lnxt, posh, minst, num, the parameter words with modes 0 and 2 (bare: the posh entry), insert, step, save. */
class ProgramArea implements Handler {
    private final StandInServer srv;
    /** The parameters a new instruction of each type starts with (index = init instruction list index). */
    private final List<ParamBlock> types = new ArrayList<>();
    private final List<Instr> program = new ArrayList<>();
    /** step: the position of the instruction that runs next. */
    private int counter;
    /** The HMI Window instruction naming the window the HMI editor edits (shmiw||6). */
    private Instr edited;
    /** Whether the session's last pointer word was posh (num then answers that module entry's type). */
    private final Map<Session, Boolean> afterPosh = new WeakHashMap<>();

    /** One program instruction: its type (also the list id of its override templates) and its parameters. */
    private static class Instr {
        final int type;
        final ParamBlock p;

        Instr(int type, ParamBlock p) {
            this.type = type;
            this.p = p;
        }
    }

    ProgramArea(StandInServer srv) {
        this.srv = srv;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(srv.dir, "program.txt"))) {
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int t = 0; srv.settings.getProperty("instruction." + t) != null; t++)
            types.add(ParamBlock.load(p, "type." + t));
        for (int k = 0; p.getProperty("prog." + k) != null; k++) {
            String[] v = p.getProperty("prog." + k).split("\\|", -1);
            Instr i = add(program.size(), Integer.parseInt(v[0].trim()));
            for (int g = 1; g < v.length; g++)
                if (!v[g].isEmpty()) i.p.setGeneral(g - 1, v[g]);
            int rows = 0;
            while (p.getProperty("prog." + k + ".row." + rows) != null) rows++;
            if (rows > 0) i.p.resize(rows);
            for (int r = 0; r < rows; r++) {
                String[] c = p.getProperty("prog." + k + ".row." + r).split("\\|", -1);
                for (int y = 0; y < c.length; y++) i.p.sconfig("", c[y], 3, r + 1, y);
            }
            if (edited == null && typeName(i).equals("HMI Window")) edited = i;
            defineVariables(i);
        }
    }

    /** {loop index (0-4 as in lhmiw), window title} of the window the HMI editor edits, or null. */
    String[] editedWindow() {
        return edited == null ? null : new String[] {edited.p.general(0), edited.p.general(1)};
    }

    @Override
    public String handle(Session s, String word, String[] f) {
        switch (word) {
            case "pos":
                int n = number(f, 2);
                if (n < -1 || n >= program.size()) return "fail";
                s.progPos = n;
                afterPosh.put(s, false);
                return "VERIFIED";
            case "posh":
                s.modulePos = number(f, 2);
                afterPosh.put(s, true);
                return "VERIFIED";
            case "minst":
                List<String> names = new ArrayList<>();
                for (Instr i : moduleList()) names.add(heading(i).trim());
                return names.isEmpty() ? "fail" : String.join("\n", names);
            case "num":
                if (Boolean.TRUE.equals(afterPosh.get(s))) {
                    Instr i = moduleEntry(s.modulePos);
                    return i == null ? "0" : "" + i.type;
                }
                return current(s) == null ? "fail" : "" + current(s).type;
            case "lnxt":
                if (s.progPos + 1 >= program.size()) return "fail";
                return heading(program.get(++s.progPos));
            case "insert":
                int type = number(f, 3);
                if (type < 0 || type >= types.size()) return "fail";
                Instr i = add(s.progPos + 1, type);
                i.p.resize(number(f, 4));
                defineVariables(i);
                s.progPos++;
                return "OK";
            case "step":
                return step();
            case "save":
                if (f.length < 2 || f[1].isEmpty()) return "fail";
                srv.settings.setProperty("programName", f[1]);
                return "OK";
            default:
                return parameters(s, word, f);
        }
    }

    /** lconfig, gconfig, giconfig, sconfig, resize on the current instruction (mode 0), an HMI object's (2) or the posh entry (bare). */
    private String parameters(Session s, String word, String[] f) {
        if (!List.of("lconfig", "gconfig", "giconfig", "sconfig", "resize").contains(word)) return null;
        Instr i;
        if (f.length == 1) i = moduleEntry(s.modulePos);
        else if (f.length > 2 && f[2].equals("0")) i = current(s);
        else if (f.length > 2 && f[2].equals("2")) i = moduleEntry(HmiArea.instructionAt(s));
        else return null;
        if (i == null) return "fail";
        switch (word) {
            case "lconfig":
                return i.p.lconfig();
            case "gconfig":
                return i.p.gconfig(f.length > 3 ? number(f, 3) : 0);
            case "giconfig":
                return i.p.giconfig();
            case "sconfig":
                int type = number(f, 4), x = number(f, 5), y = number(f, 6);
                if (f.length < 7 || type < 0 || x < 0 || y < 0) return "fail";
                i.p.sconfig(f[1], f[3], type, x, y);
                if (type == 267 && typeName(i).equals("HMI Window")) edited = i;
                defineVariables(i);
                return "OK";
            default:   // resize
                return i.p.resize(number(f, 3)) ? "OK" : "fail";
        }
    }

    private Instr add(int at, int type) {
        Instr i = new Instr(type, types.get(type).copy());
        program.add(at, i);
        return i;
    }

    private Instr current(Session s) {
        return s.progPos >= 0 && s.progPos < program.size() ? program.get(s.progPos) : null;
    }

    /** The instructions an HMI Instruction object can point at (minst): all but Module Loop and HMI Window. */
    private List<Instr> moduleList() {
        List<Instr> l = new ArrayList<>();
        for (Instr i : program)
            if (!typeName(i).equals("Module Loop") && !typeName(i).equals("HMI Window")) l.add(i);
        return l;
    }

    /** Entry k of the module list (1-based; 0 = none) or null. */
    private Instr moduleEntry(int k) {
        List<Instr> l = moduleList();
        return k >= 1 && k <= l.size() ? l.get(k - 1) : null;
    }

    private String typeName(Instr i) {
        return srv.settings.getProperty("instruction." + i.type).split("\\|")[0];
    }

    /** The type name and the first text parameter; instructions inside a module loop are indented. */
    private String heading(Instr i) {
        String h = typeName(i).equals("Module Loop") ? "" : "   ";
        h += typeName(i);
        for (String[] g : general(i))
            if (g[1].equals("263") || g[1].equals("264") || g[1].equals("267")) return h + " - " + g[0];
        return h;
    }

    /** The general parameters as {value, type}. */
    private static List<String[]> general(Instr i) {
        List<String[]> l = new ArrayList<>();
        String g = i.p.gconfig(0);
        if (!g.equals("fail"))
            for (String line : g.split("\n")) l.add(line.split("\\|", -1));
        return l;
    }

    /** Adds the variables named by the instruction's variable parameters (type 263) that do not exist yet. */
    private void defineVariables(Instr i) {
        for (String[] g : general(i))
            if (g[1].equals("263") && !g[0].isEmpty() && !srv.vars.has(g[0]))
                srv.vars.define(g[0], 0f, -Float.MAX_VALUE, Float.MAX_VALUE);
    }

    /** Runs the instruction at the counter (what program.txt describes) and moves the counter on. */
    private String step() {
        if (program.isEmpty()) return "fail";
        Instr i = program.get(counter % program.size());
        Vars v = srv.vars;
        switch (typeName(i)) {
            case "PID Control":
                if (i.p.general(5).equals("1"))
                    v.set(i.p.general(1), bits(i.p.general(3)) * (bits(i.p.general(2)) - v.get(i.p.general(0))));
                break;
            case "Timer":
                v.set(i.p.general(0), Math.min(v.get(i.p.general(0)) + 1, Integer.parseInt(i.p.general(1))));
                break;
            case "Sequencer":
                int rows = Integer.parseInt(i.p.lconfig().split("\n")[2]);
                if (rows == 0) break;
                int next = ((int) v.get(i.p.general(0)) + 1) % rows;
                v.set(i.p.general(0), next);
                v.set(i.p.general(1), bits(i.p.cell(next, 0)));
                break;
            case "Math Expression":
                String[] t = i.p.general(1).trim().split("\\s+");
                try {
                    float r = operand(t[0]);
                    for (int k = 1; k + 1 < t.length; k += 2) {
                        float b = operand(t[k + 1]);
                        r = t[k].equals("+") ? r + b : t[k].equals("-") ? r - b : t[k].equals("*") ? r * b : r / b;
                    }
                    v.set(i.p.general(0), r);
                } catch (RuntimeException e) {
                    // an expression the stand-in cannot work out changes nothing
                }
                break;
            default:   // Module Loop, HMI Window
                break;
        }
        counter = (counter + 1) % program.size();
        return "" + counter;
    }

    /** A number, or the value of the variable of that name. */
    private float operand(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return srv.vars.get(s);
        }
    }

    private static float bits(String s) {
        return Float.intBitsToFloat(Integer.parseInt(s.trim()));
    }

    /** Field i as an int, or -1 when missing or not a number. */
    private static int number(String[] f, int i) {
        try {
            return Integer.parseInt(f[i].trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
