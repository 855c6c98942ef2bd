package icon;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.net.URI;

/**
 * Opens a web page or a local file in a browser.
 */
class BareBonesBrowserLaunch {
    /**
     * Uses the browser named by Main.browserPath (the "web browser=" line of serverlist.txt) when
     * there is one, else the desktop's browser, else xdg-open. A url without a scheme is taken as
     * a file path. Failures are shown in a dialog, never thrown.
     */
    static void openURL(String url) {
        try {
            if (!Main.browserPath.equals(""))
                Runtime.getRuntime().exec(new String[] { Main.browserPath, url });
            else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(url.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") ? new URI(url) : new File(url).toURI());
            else
                Runtime.getRuntime().exec(new String[] { "xdg-open", url });
        } catch (Exception e) {
            DialogBox db = new DialogBox(new Frame(), "Browser Error", "Cannot open " + url + ": " + e);
            db.showBox();
        }
    }
}
