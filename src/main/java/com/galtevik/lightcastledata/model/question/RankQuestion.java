/*
 * Radio-button question with an extra int chooseFrom that defaults to 0 until set.
 */
package com.galtevik.lightcastledata.model.question;

public class RankQuestion extends RadioButtonQuestion {

    private int chooseFrom;

    public int getChooseFrom() {
        return chooseFrom;
    }

    public void setChooseFrom(int chooseFrom) {
        this.chooseFrom = chooseFrom;
    }
}
