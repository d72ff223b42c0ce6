package com.galtevik.lightcastledata.model;

import java.util.ArrayList;

/**
 * Question text with its option list, as handed in by CheckBoxData.
 */
public class RadioData {

    private String question;
    private ArrayList<String> optionsList;

    public RadioData(String question, ArrayList<String> optionsList) {
        this.question = question;
        this.optionsList = optionsList;
    }
}
