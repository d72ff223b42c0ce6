/*
 * Checkbox question data adding nothing to RadioData; the constructor passes both arguments
 * straight through.
 */
package com.galtevik.lightcastledata.model;

import java.util.ArrayList;

public class CheckBoxData extends RadioData {

    public CheckBoxData(String question, ArrayList<String> optionsList) {
        super(question, optionsList);
    }
}
