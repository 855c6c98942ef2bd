/*
 * Stand-in for the controller server (the real one can't be had): greeting, users and the login
 * challenge/response.
 * Not part of the client; see README.md.
 */
package standin;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/** JavaNOW!, users, mvar, auth, alive; a session that is not logged in gets "fail" for every other word. */
class LoginArea implements Handler {
    private static final long PASSWORD_KEY = 0x12345678L;
    private static final long LSFR = 63029L;
    private static final List<String> OPEN_WORDS = Arrays.asList("users", "mvar", "auth", "alive");

    private final StandInServer srv;
    private final SecureRandom random = new SecureRandom();

    LoginArea(StandInServer srv) {
        this.srv = srv;
    }

    @Override
    public String handle(Session s, String word, String[] f) {
        String version = srv.settings.getProperty("version");
        if (word.startsWith("JavaNOW!")) return version;
        if (!OPEN_WORDS.contains(word)) return s.mode.equals("none") ? "fail" : null;
        switch (word) {
            case "users":
                return usersMode() + "\n" + version;
            case "mvar":
                return mvar(s, f.length > 1 ? f[1] : "");
            case "auth":
                return auth(s, f.length > 1 ? f[1] : "");
            default:   // alive
                return "alive";
        }
    }

    /** prog if a program session is logged in, else hmi if an HMI session is, else none. */
    private String usersMode() {
        String mode = "none";
        for (Session o : srv.sessions) {
            if (o.mode.equals("prog")) return "prog";
            if (o.mode.equals("hmi")) mode = "hmi";
        }
        return mode;
    }

    /** Login step 1: the password sent decides the mode; the reply is a fresh challenge. */
    private String mvar(Session s, String p) {
        s.pendingMode = null;
        s.challenge = null;
        String password = encrypt(revert(p), PASSWORD_KEY);
        if (password.equals(srv.settings.getProperty("programPassword"))) s.pendingMode = "prog";
        else if (password.equals(srv.settings.getProperty("hmiPassword"))) s.pendingMode = "hmi";
        else return "fail";
        byte[] c = new byte[8 + random.nextInt(9)];
        random.nextBytes(c);
        s.challenge = c;
        StringBuilder b = new StringBuilder();
        for (byte x : c) b.append((char) (x & 0xFF));
        return convert(b.toString());
    }

    /**
     * Login step 2: the client encrypts the challenge with the key, adds 1 to each char, pads to 16 with
     * NULs and encrypts again. Only one program session at a time (the login screen then says so).
     */
    private String auth(Session s, String r) {
        byte[] c = s.challenge;
        String mode = s.pendingMode;
        s.challenge = null;
        s.pendingMode = null;
        if (c == null) return "fail";
        long key = Long.parseLong(srv.settings.getProperty("key").trim(), 16);
        StringBuilder ch = new StringBuilder();
        for (byte x : c) ch.append((char) (x & 0xFF));
        char[] y = new char[16];
        String x = encrypt(ch.toString(), key);
        for (int j = 0; j < x.length(); j++) y[j] = (char) (x.charAt(j) + 1);
        if (!r.equals(convert(encrypt(new String(y), key)))) return "fail";
        if (mode.equals("prog") && usersMode().equals("prog")) return "fail";
        s.mode = mode;
        return mode;
    }

    /** The client's cipher: each char XOR a keystream byte from a linear feedback shift register. */
    static String encrypt(String data, long key) {
        long lsfr = LSFR;
        StringBuilder out = new StringBuilder();
        for (int j = 0; j < data.length(); j++) {
            for (int i = 0; i < 8; i++) {
                long a = lsfr & key;
                a ^= a >> 1;
                a ^= a >> 2;
                a ^= a >> 4;
                a ^= a >> 8;
                a ^= a >> 16;
                lsfr = (lsfr << 1) | (a & 1);
            }
            out.append((char) ((lsfr & 0xFF) ^ data.charAt(j)));
        }
        return out.toString();
    }

    /** Each char's low byte as two chars 0x30|high nibble, 0x30|low nibble. */
    static String convert(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append((char) (0x30 | (c >> 4 & 0xF))).append((char) (0x30 | (c & 0xF)));
        return b.toString();
    }

    /** The inverse of convert. */
    static String revert(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < s.length(); i += 2) b.append((char) ((s.charAt(i) & 0xF) << 4 | (s.charAt(i + 1) & 0xF)));
        return b.toString();
    }
}
