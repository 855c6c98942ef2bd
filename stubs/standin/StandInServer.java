/*
 * Stand-in for the controller server (the real one can't be had): the listener and the message framing.
 * Not part of the client; see README.md.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 and answers the client's protocol: one CR-terminated
 * message at a time, '\n'-separated command lines, "term" ends a batch (replies then "sync"),
 * "flush" gets "eob". A connection whose first record starts with "GET " or "POST " goes to the file area.
 * Every message is handled while holding this object's lock, so the areas need no locking of their own.
 */
public class StandInServer {
    final Properties settings = new Properties();
    final Vars vars = new Vars();
    /** The connections that are open (logged in or not). */
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** The folder of the settings file. */
    final File dir;
    /** The protocol areas in dispatch order: the first non-null reply wins. */
    final List<Handler> areas = new ArrayList<>();
    FileArea files;

    private final ServerSocket listener;
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    /** Accepted connections whose first record is not read yet, and HTTP requests being served. */
    private int unsettled;

    private StandInServer(int port, String settingsFile) throws IOException {
        File f = new File(settingsFile).getAbsoluteFile();
        try (InputStream in = new FileInputStream(f)) {
            settings.load(in);
        }
        dir = f.getParentFile();
        areas.add(new LoginArea(this));
        areas.add(new SystemArea(this));
        areas.add(new ProgramArea(this));
        areas.add(new HmiArea(this));
        areas.add(files = new FileArea(this));
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Usage: StandInServer port [settingsFile]; runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer srv = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/standin/standin.properties");
        System.out.println("stand-in controller listening on 127.0.0.1:" + srv.port());
        Thread.currentThread().join();
    }

    /** Starts listening (port 0 = any free port) and returns; the server runs in daemon threads. */
    public static StandInServer start(int port, String settingsFile) throws IOException {
        StandInServer srv = new StandInServer(port, settingsFile);
        daemon(srv::acceptLoop);
        return srv;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Closes the listener and every protocol connection. */
    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
        }
        for (Socket s : open) close(s);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                synchronized (this) {
                    unsettled++;
                }
                daemon(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket sock) {
        Session session = new Session();
        boolean settled = false;
        try {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String msg = readRecord(in);
            if (msg != null && (msg.startsWith("GET ") || msg.startsWith("POST "))) {
                files.serveHttp(sock, msg, in);
                return;
            }
            settled = settle();
            open.add(sock);
            sessions.add(session);
            while (msg != null && !msg.startsWith("Disconnect")) {
                String reply;
                synchronized (this) {
                    reply = answer(session, msg);
                }
                if (reply != null) {
                    out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                msg = readRecord(in);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (!settled)
                settle();
            session.mode = "none";
            sessions.remove(session);
            open.remove(sock);
            close(sock);
        }
    }

    /** A connection has shown that it is a session, or its upload or download is done. */
    private synchronized boolean settle() {
        unsettled--;
        notifyAll();
        return true;
    }

    /**
     * Waits (2 s at most) until every new connection has shown what it is and every upload is written:
     * the client sends fdir on its session as soon as it has closed an upload's socket.
     */
    synchronized void awaitUploads() {
        long end = System.currentTimeMillis() + 2000;
        try {
            for (long left; unsettled > 0 && (left = end - System.currentTimeMillis()) > 0;)
                wait(left);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The CR-terminated records to send for one message, or null when it gets no reply. */
    private String answer(Session s, String msg) {
        String[] lines = msg.split("\n", -1);
        if (lines.length > 1 && lines[lines.length - 1].equals("term")) {
            StringBuilder b = new StringBuilder();
            int last = lines.length - 2;
            while (last >= 0 && lines[last].isEmpty()) last--;
            for (int i = 0; i <= last; i++) {
                if (lines[i].isEmpty()) continue;
                String r = dispatch(s, lines[i]);
                // an empty record vanishes on the client and shifts the rest, except as the last one
                if (r.isEmpty() && i < last) r = "fail";
                b.append(r).append('\r');
            }
            return b.append("sync\r").toString();
        }
        if (lines.length == 1 && msg.equals("flush")) return "eob\r";
        if (lines.length > 1) {
            for (String line : lines) if (!line.isEmpty()) dispatch(s, line);
            return null;
        }
        String r = dispatch(s, msg);
        String word = msg.split("\\|", -1)[0];
        return word.equals("sconfig") ? null : r + "\r";
    }

    /** The reply of the first area that knows the line's word, or "fail". */
    private String dispatch(Session s, String line) {
        String[] f = line.split("\\|", -1);
        for (Handler h : areas) {
            String r = h.handle(s, f[0], f);
            if (r != null) return r;
        }
        return "fail";
    }

    /** One record up to CR (without it), bytes read as ISO-8859-1; null at end of stream. */
    private static String readRecord(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\r'; c = in.read()) {
            if (c < 0) return null;
            b.append((char) c);
        }
        return b.toString();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
        }
    }
}
