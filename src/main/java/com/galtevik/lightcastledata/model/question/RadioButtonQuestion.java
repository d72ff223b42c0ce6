package com.galtevik.lightcastledata.model.question;

import java.util.ArrayList;

/**
 * Single-choice question. options starts null. isOthersEnabled defaults to false; when true the
 * question also offers a free-text "other" answer.
 */
public class RadioButtonQuestion extends Question {

    private ArrayList<String> options;
    private boolean isOthersEnabled;

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public boolean isOthersEnabled() {
        return isOthersEnabled;
    }

    public void setIsOthersEnabled(boolean isOthersEnabled) {
        this.isOthersEnabled = isOthersEnabled;
    }
}
