package icon;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for saved reports: HTML tables (.htm, .html) or tab-delimited text (.txt).
 * Folders are shown so the user can move through them.
 */
class ReportFileFilter extends FileFilter {
    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".txt");
    }

    public String getDescription() {
        return "Reports (*.htm, *.html, *.txt)";
    }
}
