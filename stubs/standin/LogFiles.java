/*
 * Stand-in for the controller server (the real one can't be had): its logged (historical) files.
 * Not part of the client; see README.md.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 4 periodic and 4 event files, set up from logs.txt next to the
 * settings file. A logger thread adds a periodic record every interval and an event record each time a
 * watched variable changes state. Records are numbered 0..numRecs-1 in a circular store; times are
 * seconds since 1970-01-01 UTC.
 */
class LogFiles {
    private final StandInServer srv;
    private final Log[] per = new Log[4], evt = new Log[4];

    LogFiles(StandInServer srv) {
        this.srv = srv;
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(srv.dir, "logs.txt").toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Log cur = null;
        for (String line : lines) {
            String[] w = line.trim().split("\\s+", 4);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            if (w[0].equals("per") || w[0].equals("evt")) {   // per|evt number interval records [selectionSetIndex]
                w = line.trim().split("\\s+");
                cur = new Log(w[0].equals("per"), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                        w.length > 4 ? Integer.parseInt(w[4]) : 0);
                (cur.periodic ? per : evt)[Integer.parseInt(w[1]) - 1] = cur;
            } else {
                cur.bins.add(w);   // decimals statusBin variable description
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (Log l : per) if (l != null) l.start(now);
        for (Log l : evt) if (l != null) l.start(now);
        Thread t = new Thread(this::run, "standin-logger");
        t.setDaemon(true);
        t.start();
    }

    private void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            synchronized (srv) {   // the lock the server holds while it answers
                for (Log l : per) if (l != null) l.tick(now);
                for (Log l : evt) if (l != null) l.tick(now);
            }
        }
    }

    /** Answers sper/sevt, hper/hevt, dper/devt, tper/tevt and pevt ("word||file|..."); null for other words. */
    String reply(String word, String[] f) {
        if (word.length() != 4 || !(word.endsWith("per") || word.endsWith("evt"))) return null;
        Log l = (word.endsWith("per") ? per : evt)[Integer.parseInt(f[2])];
        if (l == null || l.count == 0) return "fail";
        String r;
        switch (word.charAt(0)) {
            case 's': r = l.status(); break;
            case 'h': r = l.header(); break;
            case 'd': r = l.records(Integer.parseInt(f[5]), Integer.parseInt(f[4])); break;   // f[3] is always 2
            case 't': r = l.find(Long.parseLong(f[3]), f[4].equals("1")); break;
            default: r = l.prior(Integer.parseInt(f[3]), Arrays.copyOfRange(f, 4, f.length)); break;   // pevt
        }
        return r.isEmpty() ? "fail" : r;
    }

    /** One logged file: its settings and its circular store. */
    private class Log {
        final boolean periodic;
        /** Periodic: seconds between records; event: seconds between checks of the variables. */
        final int interval;
        final int ssIndex;
        /** One line of logs.txt per bin (periodic) or event (event file): decimals, statusBin, variable, description. */
        final List<String[]> bins = new ArrayList<>();
        /** The store: periodic row = a value per bin; event row = value, status (1 Clear, 3 Low, 5 High), event number. */
        final long[] times;
        final float[][] rows;
        /** Records written since start (slot = count % capacity). */
        int count;
        long next;
        /** Event files: each variable's last status and its last value within limits. */
        int[] state;
        float[] lastClear;

        Log(boolean periodic, int interval, int capacity, int ssIndex) {
            this.periodic = periodic;
            this.interval = interval;
            this.ssIndex = ssIndex;
            times = new long[capacity];
            rows = new float[capacity][];
        }

        /** Seeds the store: periodic files a full store of history with the start values, event files each variable's start state. */
        void start(long now) {
            next = now - now % interval;
            if (periodic) {
                for (int k = times.length; k > 0; k--) add(next - k * interval, values());
                return;
            }
            state = new int[bins.size()];
            lastClear = new float[bins.size()];
            Arrays.fill(lastClear, Float.NaN);
            for (int i = 0; i < state.length; i++) {
                state[i] = status(i);
                add(now, new float[] {value(i), state[i], i + 1});
            }
        }

        void tick(long now) {
            if (now < next) return;
            if (periodic) {   // a record for every interval, also those a late tick missed
                for (; next <= now; next += interval) add(next, values());
                return;
            }
            next = now - now % interval + interval;
            for (int i = 0; i < state.length; i++) {
                int st = status(i);
                if (st == state[i]) continue;
                state[i] = st;
                add(now, new float[] {value(i), st, i + 1});
            }
        }

        float value(int i) {
            return srv.vars.get(bins.get(i)[2]);
        }

        float[] values() {
            float[] v = new float[bins.size()];
            for (int i = 0; i < v.length; i++) v[i] = value(i);
            return v;
        }

        /** 1 Clear within limits; out of limits, 3 Low if below the last value within limits, else 5 High. */
        int status(int i) {
            float v = value(i);
            if (!srv.vars.outOfLimits(bins.get(i)[2])) {
                lastClear[i] = v;
                return 1;
            }
            return v < lastClear[i] ? 3 : 5;
        }

        void add(long time, float[] row) {
            int slot = count++ % times.length;
            times[slot] = time;
            rows[slot] = row;
        }

        int numRecs() { return Math.min(count, times.length); }
        int current() { return (count - 1) % times.length; }
        int first() { return count > times.length ? count % times.length : 0; }
        /** The record k places after the oldest one. */
        int nth(int k) { return (first() + k) % numRecs(); }

        /** sper: numVals|numRecs|currentRec|startTime|endTime|recInterval|firstRecWritten|ssIndex; sevt: the same without recInterval. */
        String status() {
            return bins.size() + "|" + numRecs() + "|" + current() + "|" + times[first()] + "|" + times[current()]
                    + (periodic ? "|" + interval : "") + "|" + first() + "|" + ssIndex;
        }

        /** hper/hevt: a line decimals|description|statusBin per bin or event. */
        String header() {
            List<String> out = new ArrayList<>();
            for (String[] b : bins) out.add(b[0] + "|" + b[3] + "|" + b[1]);
            return String.join("\n", out);
        }

        /** dper/devt: n record lines from record start on, wrapping modulo numRecs. */
        String records(int start, int n) {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < n; i++) out.add(line(Math.floorMod(start + i, numRecs())));
            return String.join("\n", out);
        }

        /** Periodic rec|time|valueBits...; event rec|time|valueBits|statusBits|eventNum. */
        String line(int r) {
            StringBuilder b = new StringBuilder(r + "|" + times[r]);
            float[] row = rows[r];
            for (int i = 0; i < row.length; i++)
                b.append('|').append(periodic || i < 2 ? "" + Float.floatToIntBits(row[i]) : "" + (int) row[i]);
            return b.toString();
        }

        /** tper/tevt: the first record at or after time t, or with end set the last record at or before it. */
        String find(long t, boolean end) {
            String found = "fail";
            for (int k = 0; k < numRecs(); k++) {
                int r = nth(k);
                if (end ? times[r] <= t : times[r] >= t) {
                    found = "" + r;
                    if (!end) break;
                }
            }
            return found;
        }

        /** pevt: per asked event (0 = unused slot) its last record before record start, or -1|0|0|0|event. */
        String prior(int start, String[] events) {
            List<String> out = new ArrayList<>();
            for (String e : events) {
                int ev = Integer.parseInt(e);
                if (ev == 0) continue;
                String found = "-1|0|0|0|" + ev;
                for (int k = 0; k < numRecs() && nth(k) != start; k++)
                    if ((int) rows[nth(k)][2] == ev) found = line(nth(k));
                out.add(found);
            }
            return String.join("\n", out);
        }
    }
}
