/*
 * Grid question holding column names, row names and per-row maximum answer counts as string lists,
 * all null until set.
 */
package com.galtevik.lightcastledata.model.question;

import java.util.ArrayList;

public class GridQuestion extends Question {
    private ArrayList<String> columnNameList;
    /**
     * The maximums are kept as strings, so a reader must parse each one; nothing here ties this
     * list's length to the row list.
     */
    private ArrayList<String> rowMaxAnsList;
    private ArrayList<String> rowNameList;

    public ArrayList<String> getColumnNameList() {
        return columnNameList;
    }

    public void setColumnNameList(ArrayList<String> columnNameList) {
        this.columnNameList = columnNameList;
    }

    public ArrayList<String> getRowMaxAnsList() {
        return rowMaxAnsList;
    }

    public void setRowMaxAnsList(ArrayList<String> rowMaxAnsList) {
        this.rowMaxAnsList = rowMaxAnsList;
    }

    public ArrayList<String> getRowNameList() {
        return rowNameList;
    }

    public void setRowNameList(ArrayList<String> rowNameList) {
        this.rowNameList = rowNameList;
    }
}
