/*
 * Stand-in for the controller server (the real one can't be had): init and the system option records
 * (the parameter words with mode 4).
 * Not part of the client; see README.md.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** init, gpos, and lconfig/gconfig/giconfig/sconfig/resize on the current system option record (mode 4). */
class SystemArea implements Handler {
    private final StandInServer srv;
    /** One record per system option (settings sysopt.N.*); record 0 = site configuration, record 1 = HMI editor. */
    private final List<ParamBlock> records = new ArrayList<>();

    SystemArea(StandInServer srv) {
        this.srv = srv;
        for (int i = 0; srv.settings.getProperty("sysopt." + i + ".title") != null; i++)
            records.add(ParamBlock.load(srv.settings, "sysopt." + i));
    }

    @Override
    public String handle(Session s, String word, String[] f) {
        if (word.equals("init")) return init();
        if (word.equals("gpos")) {
            int n = number(f, 2);
            if (n < 0 || n >= records.size()) return "fail";
            s.sysPos = n;
            return "VERIFIED";
        }
        if (f.length < 3 || !f[2].equals("4")) return null;
        ParamBlock b = records.get(s.sysPos);
        switch (word) {
            case "lconfig":
                return b.lconfig();
            case "gconfig":
                return b.gconfig(f.length > 3 ? number(f, 3) : 0);
            case "giconfig":
                return b.giconfig();
            case "sconfig":
                int type = number(f, 4), x = number(f, 5), y = number(f, 6);
                if (f.length < 7 || type < 0 || x < 0 || y < 0) return "fail";
                b.sconfig(f[1], f[3], type, x, y);
                return "OK";
            case "resize":
                return b.resize(number(f, 3)) ? "OK" : "fail";
            default:
                return null;
        }
    }

    /** The 5 records of init, separated by CR: instruction types, object types, options, option names, globals. */
    private String init() {
        Properties p = srv.settings;
        StringBuilder instr = new StringBuilder(), objects = new StringBuilder();
        StringBuilder options = new StringBuilder(), names = new StringBuilder();
        for (int i = 0; p.getProperty("instruction." + i) != null; i++) instr.append(p.getProperty("instruction." + i)).append('\n');
        for (int i = 0; p.getProperty("object." + i) != null; i++) objects.append(p.getProperty("object." + i)).append('\n');
        for (int i = 0; i < records.size(); i++) {
            String title = p.getProperty("sysopt." + i + ".title");
            options.append(title).append('|').append(p.getProperty("sysopt." + i + ".desc")).append('\n');
            names.append(title).append('\n');
        }
        // globals: G_listLength, help URL, refresh s, grid snap, program name, site name, date format
        ParamBlock site = records.get(0);
        String globals = p.getProperty("G_listLength") + "\n" + site.general(0) + "\n" + site.general(1) + "\n"
                + records.get(1).general(0) + "\n" + p.getProperty("programName", "none");
        if (!site.general(6).isEmpty()) globals += "\n" + site.general(6) + "\n" + site.general(7);   // no empty lines
        return instr.toString().trim() + "\r" + objects.toString().trim() + "\r" + options.toString().trim()
                + "\r" + names.toString().trim() + "\r" + globals;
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
