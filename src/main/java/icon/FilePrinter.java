/*
 * Prints a table of rows through the standard PrinterJob. It widens the default page's printable
 * area and splits the rows into consecutive page ranges, each a FilePrintable in a Book. It prints
 * only if the user confirms the print dialog, and a PrinterException is shown in a dialog box.
 */
package icon;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

class FilePrinter {
    public static final int HEADER_FONT_SIZE = 10;
    public static final int DATA_FONT_SIZE = 8;
    public static final double MARGINS = 0.25;
    public static final double DATA_MARGINS = 0.5;
    /**
     * These equal PageFormat.PORTRAIT (1) and PageFormat.LANDSCAPE (0), so the value goes straight
     * to setOrientation.
     */
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 0;

    public FilePrinter(Vector v, String title, int orientation) {
        PrinterJob pj = PrinterJob.getPrinterJob();     // get the printer job object
        PageFormat pf = setPaperProperties(pj, orientation);     // create page format object
        Book book = setBookPages(pf, v, title, orientation);     // create Printable objects and add to book object
        pj.setPageable(book);   // attach the pages to the job

        if (pj.printDialog()) {
            try {
                pj.print();
            } catch (PrinterException e) { new DialogBox(Main.gui, "Print Error", e.toString()).showBox(); }
        }
    }

    private PageFormat setPaperProperties(PrinterJob pj, int orientation) {
        PageFormat pf = pj.defaultPage();
        pf.setOrientation(orientation);
        Paper p = pf.getPaper();
        int x = (int)pf.getImageableX();
        int y = (int)pf.getImageableY();
        int w = (int)pf.getImageableWidth();
        int h = (int)pf.getImageableHeight();
        // Margins shrink to a quarter: a default x of 72 becomes 18, and the width grows by 108.
        // Paper is always in portrait coordinates, so landscape swaps the values read from the
        // rotated PageFormat.
        int newX = (int)(x * MARGINS);
        int newY = (int)(y * MARGINS);
        if (orientation==PORTRAIT)
            p.setImageableArea(newX, newY, w+2*(x-newX), h+2*(y-newY));
        else p.setImageableArea(newY, newX, h+2*(y-newY), w+2*(x-newX));
        pf.setPaper(p);
        return pf;
    }

    private Book setBookPages(PageFormat pf, Vector data, String title, int orientation) {
        int y = (int)pf.getImageableY();
        int h = (int)pf.getImageableHeight();
        y = (int)((y/MARGINS)*DATA_MARGINS);
        h = h - (2*(y-(int)pf.getImageableY()));
        // Uses the same data-area height as FilePrintable.print, minus one row for the header. For
        // example, height 756 with y 18 leaves 720, which gives 48 rows less one, so 47.
        int numRowsPerPage = (h/FilePrintable.ROW_HEIGHT)-1;
        int counter = 0;
        int start,end=0,pageCount=1;
        Book book = new Book();
        while (counter < data.size()) {
            start = counter;
            // end is inclusive and clipped to the last row; empty data gives an empty book.
            end = numRowsPerPage + start - 1;
            if (end >= data.size())
                end = data.size() - 1;
            FilePrintable p = new FilePrintable(data, start, end, title, pageCount+"");
            book.append(p, pf);
            counter = end + 1;
            pageCount++;
        }
         return book;
    }

}
