/*
 * Stand-in for the controller server (the real one can't be had): one parameter block.
 * Not part of the client; see README.md.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The parameters of one program instruction (mode 0), HMI object (mode 1) or system option (mode 4):
 * general rows (title, value, type) and an optional table of cells (value, one type for all cells).
 * An empty reply becomes "fail" so a batch never loses a record.
 */
class ParamBlock {
    private final String name;
    private final List<String[]> general = new ArrayList<>();   // title, value, type
    private String[] columnTitles = new String[0];
    private int cols;
    private final List<String[]> rows = new ArrayList<>();      // cell values of each row
    private String cellValue = "0";
    private int cellType = 3;

    /** @param name the optional "{Name}" prefix of giconfig (none when empty) */
    ParamBlock(String name) {
        this.name = name;
    }

    /** Adds a general row; the title may carry "~choice~choice"; an empty title hides the row. */
    void addGeneral(String title, String value, int type) {
        general.add(new String[] {title, value, String.valueOf(type)});
    }

    /** Sets the table: its column titles, its size and the value and type of every (new) cell. */
    void setTable(String[] columnTitles, int cols, int rows, String cellValue, int cellType) {
        this.columnTitles = columnTitles.clone();
        this.cols = cols;
        this.cellValue = cellValue;
        this.cellType = cellType;
        this.rows.clear();
        resize(rows);
    }

    /** "nGeneral\ncols\nrows". */
    String lconfig() {
        return general.size() + "\n" + cols + "\n" + rows.size();
    }

    /** sel 0: one "value|type" line per general row; sel 1: one "value|type" line per cell, row-major. */
    String gconfig(int sel) {
        StringBuilder b = new StringBuilder();
        if (sel == 0) {
            for (String[] g : general) b.append(g[1]).append('|').append(g[2]).append('\n');
        } else {
            for (String[] r : rows)
                for (String v : r) b.append(v).append('|').append(cellType).append('\n');
        }
        return b.length() == 0 ? "fail" : b.substring(0, b.length() - 1);
    }

    /** "[{Name}]Title0}...}TitleN-1}ColTitle0}...". */
    String giconfig() {
        List<String> t = new ArrayList<>();
        for (String[] g : general) t.add(g[0]);
        for (String c : columnTitles) t.add(c);
        String s = String.join("}", t);
        if (!name.isEmpty()) s = "{" + name + "}" + s;
        return s.isEmpty() ? "fail" : s;
    }

    /** Writes one parameter: x = 0 -> general row y; x > 0 -> cell (row x-1, column y). */
    void sconfig(String text, String value, int type, int x, int y) {
        String v = (type == 263 || type == 264 || type == 267) ? text : value;
        if (x == 0) setGeneral(y, v);
        else if (x - 1 < rows.size() && y >= 0 && y < cols) rows.get(x - 1)[y] = v;
    }

    /** Sets the number of table rows, keeping the cells that stay; false without a table or for rows < 0. */
    boolean resize(int n) {
        if (cols == 0 || n < 0) return false;
        while (rows.size() > n) rows.remove(rows.size() - 1);
        while (rows.size() < n) {
            String[] r = new String[cols];
            java.util.Arrays.fill(r, cellValue);
            rows.add(r);
        }
        return true;
    }

    /** The value of general row i. */
    String general(int i) {
        return general.get(i)[1];
    }

    /** Sets the value of general row i (ignored when there is no such row). */
    void setGeneral(int i, String value) {
        if (i >= 0 && i < general.size()) general.get(i)[1] = value;
    }

    /** The value of a table cell. */
    String cell(int row, int col) {
        return rows.get(row)[col];
    }

    /** A deep copy. */
    ParamBlock copy() {
        ParamBlock p = new ParamBlock(name);
        for (String[] g : general) p.general.add(g.clone());
        p.columnTitles = columnTitles;
        p.cols = cols;
        p.cellValue = cellValue;
        p.cellType = cellType;
        for (String[] r : rows) p.rows.add(r.clone());
        return p;
    }

    /**
     * Reads a block from the settings: prefix.name (optional), prefix.g.0, prefix.g.1, ... as
     * "title|value|type", and optionally prefix.cols ("}"-separated column titles), prefix.rows and
     * prefix.cell ("value|type" of every cell).
     */
    static ParamBlock load(Properties p, String prefix) {
        ParamBlock b = new ParamBlock(p.getProperty(prefix + ".name", ""));
        for (int i = 0; p.getProperty(prefix + ".g." + i) != null; i++) {
            String[] g = p.getProperty(prefix + ".g." + i).split("\\|", -1);
            b.addGeneral(g[0], g[1], Integer.parseInt(g[2].trim()));
        }
        if (p.getProperty(prefix + ".cols") != null) {
            String[] titles = p.getProperty(prefix + ".cols").split("}", -1);
            String[] cell = p.getProperty(prefix + ".cell", "0|3").split("\\|", -1);
            b.setTable(titles, titles.length, Integer.parseInt(p.getProperty(prefix + ".rows", "0").trim()),
                    cell[0], Integer.parseInt(cell[1].trim()));
        }
        return b;
    }
}
