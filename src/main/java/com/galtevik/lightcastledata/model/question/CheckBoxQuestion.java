/*
 * Radio-button question extended with a minimum and maximum answer count; both are plain ints that
 * default to 0 until set.
 */
package com.galtevik.lightcastledata.model.question;

public class CheckBoxQuestion extends RadioButtonQuestion {

    private int minAns;
    private int maxAns;

    public int getMaxAns() {
        return maxAns;
    }

    public void setMaxAns(int maxAns) {
        this.maxAns = maxAns;
    }

    public int getMinAns() {
        return minAns;
    }

    public void setMinAns(int minAns) {
        this.minAns = minAns;
    }
}
