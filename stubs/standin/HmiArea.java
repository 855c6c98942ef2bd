/*
 * Stand-in for the controller server (the real one can't be had): the HMI windows and objects, selection
 * sets, override templates and the variable words (with hpos and the parameter words of modes 1 and 3),
 * seeded from hmi.txt next to the settings file.
 * Not part of the client; see README.md.
 *
 * A word the client code shows no command for (the run-mode controller polls it):
 *   alarm   "none", or "<loop>|<index>" (as shmiw||loop|index takes them) of the first window, loops 0-4 in
 *           order, that holds a Variable object whose variable is outside its alarm limits
 *
 * Writes through a Variable object (sconfig||3) to the simulated variable put it in override: the
 * simulation leaves it alone and rhmi reports the override until End Override (the client sends
 * Float.MAX_VALUE, or 16777215 for non-float types). Objects with a write security above USER_LEVEL
 * are read-only.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** shmiw, gfhmi, sfhmi, lhmiw, hlist, rhmi, hpos, hinsert, hdel, blocks, move, copy, ren, vhmiloc, the parameter words
 *  with modes 1 and 3, lhmis, ihmis, shmis, dhmis, lvar, livar, rvar, svar and alarm. */
class HmiArea implements Handler {
    /** The security level of every user of the stand-in. */
    static final int USER_LEVEL = 100;
    private static final List<String> VAR_TYPES = Arrays.asList("float", "date", "time", "int", "hex");

    private final StandInServer srv;
    private final Vars vars;
    /** The windows of loops 0-3 and of "End" (4). */
    private final List<List<HmiWindow>> loops = new ArrayList<>();
    private HmiWindow defaultWindow;
    /** Selection sets (list 0) and override templates per instruction type, each "{Name}…". */
    private final Map<Integer, List<String>> lists = new HashMap<>();
    /** The rhmi type of each seeded variable (0 float, 1 date, 2 time, 3 int, 4 hex); others are floats. */
    private final Map<String, Integer> varTypes = new HashMap<>();
    private final Set<String> overridden = new HashSet<>();
    /** The variable the simulation drives (hmi.txt "sim"), or null. */
    private String simulated;

    HmiArea(StandInServer srv) {
        this.srv = srv;
        this.vars = srv.vars;
        for (int l = 0; l < 5; l++) loops.add(new ArrayList<>());
        String[] sim = null;
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(srv.dir, "hmi.txt").toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HmiWindow w = null;
        for (String line : lines) {
            String[] f = line.trim().split("\\s*\\|\\s*");
            switch (f[0]) {
                case "":
                    break;
                case "var":      // var | name[count] | type | value [| low | high]
                    defineVar(f);
                    break;
                case "sim":      // sim | name | low | high | step per second
                    sim = f;
                    break;
                case "set":      // set | {Name}item:style}...
                    list(0).add(f[1]);
                    break;
                case "template": // template | instruction type | {Name}value}...
                    list(Integer.parseInt(f[1])).add(f[2]);
                    break;
                case "window":   // window | loop | title | x,y | WxH | RRGGBB [| default centred maximised]
                    String[] xy = f[3].split(","), wh = f[4].split("x");
                    String flags = f.length > 6 ? f[6] : "";
                    int width = Integer.parseInt(wh[0]) | (flags.contains("centred") ? 0x8000 : 0) | (flags.contains("maximised") ? 0x4000 : 0);
                    w = new HmiWindow(f[2], pack(xy[0], xy[1]), width << 16 | Integer.parseInt(wh[1]), Integer.parseInt(f[5], 16));
                    loops.get(Integer.parseInt(f[1])).add(w);
                    if (flags.contains("default") || defaultWindow == null) defaultWindow = w;
                    break;
                default:
                    if (f[0].startsWith("#")) break;
                    w.objects.add(seedObject(f));   // Type | x,y | WxH | caption | key=value | ...
            }
        }
        if (sim != null) simulate(simulated = sim[1], Float.parseFloat(sim[2]), Float.parseFloat(sim[3]), Float.parseFloat(sim[4]));
    }

    private void defineVar(String[] f) {
        int type = VAR_TYPES.indexOf(f[2]);
        float v;
        if (type == 1) v = LocalDate.parse(f[3], DateTimeFormatter.ofPattern("MM/dd/yyyy")).toEpochDay();
        else if (type == 2) v = Arrays.stream(f[3].split(":")).mapToInt(Integer::parseInt).reduce(0, (a, b) -> a * 60 + b);
        else if (type == 4) v = Long.parseLong(f[3], 16);
        else v = Float.parseFloat(f[3]);
        float low = f.length > 5 ? Float.parseFloat(f[4]) : -Float.MAX_VALUE;
        float high = f.length > 5 ? Float.parseFloat(f[5]) : Float.MAX_VALUE;
        List<String> names = new ArrayList<>();
        int b = f[1].indexOf('[');
        if (b < 0) names.add(f[1]);
        else for (int i = 0; i < Integer.parseInt(f[1].substring(b + 1, f[1].length() - 1)); i++) names.add(f[1].substring(0, b) + "[" + i + "]");
        for (String n : names) {
            vars.define(n, v, low, high);
            varTypes.put(n, type);
        }
    }

    private HmiWindow.Obj seedObject(String[] f) {
        HmiWindow.Obj o = new HmiWindow.Obj(f[0], f.length > 3 ? f[3] : "");
        String[] xy = f[1].split(","), wh = f[2].split("x");
        int location = pack(xy[0], xy[1]);
        for (int i = 4; i < f.length; i++) {
            String key = f[i].substring(0, f[i].indexOf('=')), value = f[i].substring(f[i].indexOf('=') + 1);
            if (key.equals("border")) location |= Integer.parseInt(value) << 30;
            else if (key.equals("bg")) o.set("style", "" + (0x02000000 | Integer.parseInt(value, 16)));
            else if (!o.set(key, value)) throw new IllegalArgumentException("hmi.txt: no " + key + " for " + f[0]);
        }
        o.set("location", "" + location);
        o.set("size", "" + pack(wh[0], wh[1]));
        return o;
    }

    private static int pack(String high, String low) {
        return Integer.parseInt(high.trim()) << 16 | Integer.parseInt(low.trim());
    }

    private List<String> list(int id) {
        return lists.computeIfAbsent(id, k -> new ArrayList<>());
    }

    /** A ramp from low to high by step every second, then back to low; not while the variable is overridden. */
    private void simulate(String name, float low, float high, float step) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (srv) {
                    if (overridden.contains(name)) continue;
                    float v = vars.get(name) + step;
                    vars.set(name, v > high ? low : v);
                }
            }
        }, "standin-simulation");
        t.setDaemon(true);
        t.start();
    }

    /**
     * For ProgramArea (mode 2): the module-list index (posh/minst, 0 = none) that the Instruction object at
     * the session's hpos points at, i.e. the low 16 bits of its Instruction row; 0 for any other object.
     */
    static int instructionAt(Session s) {
        HmiWindow.Obj o = s.hmiWindow == null ? null : s.hmiWindow.at(s.hmiPos);
        return o != null && o.kind().equals("Instruction") ? o.num("instr") & 0xFFFF : 0;
    }

    @Override
    public String handle(Session s, String word, String[] f) {
        HmiWindow w = s.hmiWindow != null ? s.hmiWindow : defaultWindow;
        HmiWindow.Obj o = w.at(s.hmiPos);
        switch (word) {
            case "shmiw":
                return select(s, f);
            case "gfhmi":
                return w.header();
            case "sfhmi":   // sfhmi|title|location|size|rgb
                if (!f[1].isEmpty()) w.title = f[1];
                w.location = number(f, 2);
                w.size = number(f, 3);
                w.colour = number(f, 4);
                return "OK";
            case "lhmiw": {
                int loop = number(f, 2);
                if (loop < 0 || loop > 4 || loops.get(loop).isEmpty()) return "fail";
                List<String> titles = new ArrayList<>();
                for (HmiWindow x : loops.get(loop)) titles.add(x.title);
                return String.join("\n", titles);
            }
            case "hlist":
            case "rhmi": {
                if (w.objects.isEmpty()) return "fail";
                List<String> l = new ArrayList<>();
                for (HmiWindow.Obj x : w.objects) l.add(word.equals("hlist") ? x.hlist() : rhmi(x));
                return String.join("\n", l);
            }
            case "hpos":
                int p = number(f, 2);
                if (p < 0 || p > w.objects.size()) return "fail";
                s.hmiPos = p;
                return "VERIFIED";
            case "hinsert": {   // hinsert|caption|type index (init record 2); the new object becomes current
                String type = srv.settings.getProperty("object." + number(f, 2));
                if (type == null) return "fail";
                w.objects.add(s.hmiPos++, new HmiWindow.Obj(type.split("\\|")[0], f[1]));
                return "OK";
            }
            case "hdel":
                if (o == null) return "fail";
                w.objects.remove(o);
                return "OK";
            case "ren":
                if (o == null) return "fail";
                o.caption = f[1];
                return "OK";
            case "blocks":
                if (o == null) return "fail";
                s.hmiMark = o;
                return "OK";
            case "move":
            case "copy": {   // the marked object, or a copy of it, directly after hpos (0 = first)
                HmiWindow from = windowOf(s.hmiMark);
                if (from == null) return "fail";
                if (word.equals("copy")) {
                    HmiWindow.Obj copy = new HmiWindow.Obj(s.hmiMark);
                    copy.set("location", "" + (copy.num("location") + (10 << 16 | 10)));   // 10,10 off, as the editor shows it
                    w.objects.add(s.hmiPos, copy);
                    s.hmiPos++;
                } else if (o != s.hmiMark) {
                    from.objects.remove(s.hmiMark);
                    w.objects.add(o == null ? 0 : w.objects.indexOf(o) + 1, s.hmiMark);
                }
                return "OK";
            }
            case "vhmiloc": {   // vhmiloc|variable|start index (0-based): the next object using it, or -1
                int n = w.objects.size();
                for (int i = 0; i < n; i++) {
                    int k = (Math.max(number(f, 2), 0) + i) % n;
                    if (uses(w.objects.get(k), f[1])) return "" + k;
                }
                return "-1";
            }
            case "lconfig":
            case "gconfig":
            case "giconfig":
            case "sconfig":
                if (f.length < 3 || !(f[2].equals("1") || f[2].equals("3"))) return null;
                if (o == null) return "fail";
                if (f[2].equals("3")) return write(o, f[3], number(f, 4));
                if (word.equals("lconfig")) return o.p.lconfig();
                if (word.equals("gconfig")) return o.p.gconfig(number(f, 3));
                if (word.equals("giconfig")) return o.giconfig();
                o.p.sconfig(f[1], f[3], number(f, 4), number(f, 5), number(f, 6));
                return "OK";
            case "lhmis": {
                List<String> l = list(number(f, 2));
                return l.isEmpty() ? "fail" : String.join("\n", l);
            }
            case "ihmis": {   // ihmis|string|list id; selection sets answer the new (1-based) index
                List<String> l = list(number(f, 2));
                l.add(f[1]);
                return number(f, 2) == 0 ? "" + l.size() : "OK";
            }
            case "shmis": {   // shmis|string|list id|index (1-based)
                List<String> l = list(number(f, 2));
                int i = number(f, 3);
                if (i < 1 || i > l.size()) return "fail";
                l.set(i - 1, f[1]);
                return "OK";
            }
            case "dhmis":
                return delete(number(f, 2), number(f, 3), number(f, 4) == 1);
            case "lvar":
                return vars.names().isEmpty() ? "fail" : String.join("\n", vars.names());
            case "livar": {
                List<String> l = new ArrayList<>();
                for (String n : vars.names()) l.add(n + "|" + bits(n));
                return l.isEmpty() ? "fail" : String.join("\n", l);
            }
            case "rvar":
                return readVar(f[1]);
            case "svar":   // svar|name|float bits
                vars.set(f[1], Float.intBitsToFloat(number(f, 2)));
                return "OK";
            case "alarm":
                for (int l = 0; l < 5; l++)
                    for (HmiWindow x : loops.get(l))
                        for (HmiWindow.Obj y : x.objects)
                            if (y.kind().equals("Variable") && vars.outOfLimits(y.get("var"))) return l + "|" + loops.get(l).indexOf(x);
                return "none";
            default:
                return null;
        }
    }

    /** shmiw (default window), shmiw|title|loop, shmiw||loop|index, shmiw||6 (the window the program's editor edits). */
    private String select(Session s, String[] f) {
        HmiWindow w = null;
        if (f.length == 1) w = defaultWindow;
        else if (f.length == 3 && f[1].isEmpty() && f[2].equals("6")) {
            String[] e = program() == null ? null : program().editedWindow();
            w = e == null ? null : find(number(e[0]), e[1]);
            if (w == null) w = defaultWindow;
        } else if (f.length == 3) w = find(number(f, 2), f[1]);
        else if (f.length == 4 && number(f, 2) >= 0 && number(f, 2) < 5 && number(f, 3) >= 0 && number(f, 3) < loops.get(number(f, 2)).size())
            w = loops.get(number(f, 2)).get(number(f, 3));
        if (w == null) return "fail";
        for (int l = 0; l < 5; l++)
            if (loops.get(l).contains(w)) {
                s.loop = l;
                s.window = loops.get(l).indexOf(w);
            }
        s.hmiWindow = w;
        s.hmiPos = 0;
        return "" + s.window;
    }

    private HmiWindow find(int loop, String title) {
        if (loop >= 0 && loop < 5)
            for (HmiWindow w : loops.get(loop)) if (w.title.equals(title)) return w;
        return null;
    }

    private HmiWindow windowOf(HmiWindow.Obj o) {
        for (List<HmiWindow> l : loops)
            for (HmiWindow w : l) if (w.objects.contains(o)) return w;
        return null;
    }

    private ProgramArea program() {
        for (Handler h : srv.areas) if (h instanceof ProgramArea) return (ProgramArea) h;
        return null;
    }

    /** The instruction type (the template list id) of module-list entry k, as ProgramArea answers posh||k then num. */
    private int instructionId(int k) {
        if (program() == null) return 0;
        Session t = new Session();
        program().handle(t, "posh", new String[] {"posh", "", "" + k});
        return Integer.parseInt(program().handle(t, "num", new String[] {"num"}));
    }

    private boolean uses(HmiWindow.Obj o, String var) {
        if (o.kind().equals("Variable")) return o.get("var").equals(var);
        return o.kind().equals("Graph_vars") && Arrays.asList(o.get("traces").split("~")).contains(var);
    }

    private String bits(String name) {
        return "" + Float.floatToIntBits(vars.get(name));
    }

    /** The run-time value line of one object; every field non-empty. */
    private String rhmi(HmiWindow.Obj o) {
        String text = "";
        switch (o.kind()) {
            case "Variable": {
                String name = o.get("var");
                int set = o.num("set");
                int type = set > 0 && set <= list(0).size() ? 5 : varTypes.getOrDefault(name, 0);
                float v = vars.get(name);
                int enabled = !name.isEmpty() && o.num("write") <= USER_LEVEL ? 1 : 0;
                return (type == 0 ? Float.floatToIntBits(v) : (int) v) + "|" + type + "|" + o.num("decimals") + "|"
                        + (type == 5 ? list(0).get(set - 1) : name.isEmpty() ? "-" : name) + "|" + enabled + "|"
                        + (overridden.contains(name) ? 1 : 0) + "|" + o.get("low") + "|" + o.get("high") + "|" + o.num("options");
            }
            case "Button":
                text = o.get("window");
                return o.num("loop") + "|0|" + o.num("action") + "|" + (text.isEmpty() ? "-" : text);
            case "Resource":
                text = o.get("text");
                return "0|" + o.num("kind") + "|0|" + (text.isEmpty() ? "-" : text);
            case "Instruction":
                return (o.num("instr") & 0xFFFF) + "|0|0|-";
            case "Graph_vars":
                text = o.get("traces");
                return "0|0|" + o.num("decimals") + "|" + (text.isEmpty() ? "-" : text) + "|" + o.get("min") + "|" + o.get("max") + "|" + o.num("span");
            case "Graph_bin": {
                String[] b = (o.get("bins") + "~0~0~0~0~0").split("~");
                for (int i = 0; i < 5; i++) text += "|" + Math.max(number(b[i]), 0);
                return "0|0|" + o.num("file") + "|-|" + o.get("min") + "|" + o.get("max") + "|" + o.num("span") + text + "|" + o.num("filetype");
            }
            default:   // Frame
                return "0|0|0|-";
        }
    }

    /** sconfig||3|value|type: writes the variable of a Variable object; unsigned ints fold to signed 32 bits. */
    private String write(HmiWindow.Obj o, String value, int type) {
        String name = o.get("var");
        if (!o.kind().equals("Variable") || name.isEmpty()) return "fail";
        int v = number(value);
        if (overridden.contains(name) && (type == 0 ? v == Float.floatToIntBits(Float.MAX_VALUE) : v == 0xFFFFFF)) {
            overridden.remove(name);   // End Override
            return "OK";
        }
        vars.set(name, type == 0 ? Float.intBitsToFloat(v) : v);
        if (name.equals(simulated)) overridden.add(name);
        return "OK";
    }

    /** rvar|name|1: the float bits of name, of arr[i] and the elements after it, or of every element of arr. */
    private String readVar(String name) {
        List<String> l = new ArrayList<>();
        String array = name;
        int i = 0;
        if (name.endsWith("]")) {
            array = name.substring(0, name.indexOf('['));
            i = number(name.substring(name.indexOf('[') + 1, name.length() - 1));
        } else if (vars.has(name)) {
            return bits(name);
        }
        for (; vars.has(array + "[" + i + "]"); i++) l.add(bits(array + "[" + i + "]"));
        return l.isEmpty() ? "fail" : String.join("\n", l);
    }

    /**
     * dhmis||list|index|flag: flag 0 lists the objects that use the set/template; flag 1 deletes it when none
     * does ("OK", later indexes in objects move down) or else lists them.
     */
    private String delete(int id, int index, boolean delete) {
        List<String> l = list(id);
        if (index < 1 || index > l.size()) return "fail";
        List<String> users = new ArrayList<>();
        List<HmiWindow.Obj> later = new ArrayList<>();
        for (int loop = 0; loop < 5; loop++)
            for (HmiWindow w : loops.get(loop))
                for (HmiWindow.Obj o : w.objects) {
                    int ref = -1;
                    if (id == 0 && o.kind().equals("Variable")) ref = o.num("set");
                    if (id > 0 && o.kind().equals("Instruction") && instructionId(o.num("instr") & 0xFFFF) == id) ref = o.num("instr") >>> 16;
                    if (ref == index) users.add((loop < 4 ? "Loop " + (loop + 1) : "End") + " / " + w.title + ": " + o.type + " " + o.caption);
                    if (ref > index) later.add(o);
                }
        if (!delete) return users.isEmpty() ? "none" : String.join("\n", users);
        if (!users.isEmpty()) return String.join("\n", users);
        l.remove(index - 1);
        for (HmiWindow.Obj o : later)
            if (id == 0) o.set("set", "" + (o.num("set") - 1));
            else o.set("instr", "" + (o.num("instr") - 0x10000));
        return "OK";
    }

    /** Field i as an int (unsigned decimals fold to signed 32 bits), or -1 when missing or not a number. */
    private static int number(String[] f, int i) {
        return i < f.length ? number(f[i]) : -1;
    }

    private static int number(String s) {
        try {
            return (int) Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
