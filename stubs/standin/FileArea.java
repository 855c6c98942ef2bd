/*
 * Stand-in for the controller server (the real one can't be had): its file store and web side.
 * Not part of the client; see README.md.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's files: fdir, gdisk, fdel, fren, fcopy, flen, the raw upload
 * and HTTP GET, all on a fresh temp copy of the seed folder files/ (so runs never change the repo).
 * The logged files (sper, dper, ...) are passed on to LogFiles.
 */
class FileArea implements Handler {
    private final StandInServer srv;
    private final File dir;
    private final LogFiles logs;

    FileArea(StandInServer srv) {
        this.srv = srv;
        try {
            dir = Files.createTempDirectory("standin-files").toFile();
            for (File seed : new File(srv.dir, "files").listFiles())
                Files.copy(seed.toPath(), new File(dir, seed.getName()).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (File x : dir.listFiles()) x.delete();
            dir.delete();
        }));
        logs = new LogFiles(srv);
    }

    /** A name from the client as a file of the store (any folder part is dropped). */
    private File file(String name) {
        return new File(dir, new File(name).getName());
    }

    @Override
    public String handle(Session s, String word, String[] f) {
        switch (word) {
            case "fdir": {
                srv.awaitUploads();
                List<String> names = new ArrayList<>(List.of(".", ".."));   // the client removes both
                names.addAll(Arrays.asList(dir.list()));
                return String.join("\n", names);
            }
            case "gdisk":
                return "" + (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / 1024);
            case "fdel":
                return file(f[1]).delete() ? "ok" : "fail";
            case "fren":
            case "fcopy": {
                String[] n = f[1].split("~", 2);   // old~new; an existing new name fails
                try {
                    if (word.equals("fren")) Files.move(file(n[0]).toPath(), file(n[1]).toPath());
                    else Files.copy(file(n[0]).toPath(), file(n[1]).toPath());
                    return "ok";
                } catch (IOException | ArrayIndexOutOfBoundsException e) {
                    return "fail";
                }
            }
            case "flen": {
                File x = file(f[1]);
                return x.isFile() ? x.length() + "|" + x.lastModified() / 1000 : "fail";
            }
            default:
                return logs.reply(word, f);
        }
    }

    /**
     * A connection that began with "GET " or "POST " (the core closes it afterwards).
     * Upload: firstLine is "POST /name\nlen", then len raw bytes follow; no reply.
     * Otherwise an HTTP GET of "/name": a plain HTTP/1.0 response, or 404 when the file is missing.
     */
    void serveHttp(Socket s, String firstLine, InputStream in) throws IOException {
        if (firstLine.startsWith("POST ")) {
            int nl = firstLine.indexOf('\n');
            byte[] b = in.readNBytes(Integer.parseInt(firstLine.substring(nl + 1)));
            Files.write(file(firstLine.substring(5, nl)).toPath(), b);
            return;
        }
        // skip the rest of the request up to its empty line (the core has taken the first CR)
        for (int c, last = 0; (c = in.read()) >= 0 && (last = (last << 8 | c) & 0xFFFFFF) != 0x0A0D0A; ) { }
        File x = file(firstLine.substring(4, firstLine.lastIndexOf(' ')));
        OutputStream out = s.getOutputStream();
        if (!x.isFile()) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        byte[] b = Files.readAllBytes(x.toPath());
        String type = URLConnection.guessContentTypeFromName(x.getName());
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                + "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }
}
