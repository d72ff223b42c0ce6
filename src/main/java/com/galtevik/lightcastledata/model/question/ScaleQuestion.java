package com.galtevik.lightcastledata.model.question;

/**
 * Scale question: a range of whole numbers with a label at each end. Both ends default to 0 and
 * both labels to null. Nothing here checks that startRange is below endRange.
 */
public class ScaleQuestion extends Question {

    private int startRange;
    private int endRange;
    private String startLabel;
    private String endLabel;

    public int getStartRange() {
        return startRange;
    }

    public void setStartRange(int startRange) {
        this.startRange = startRange;
    }

    public int getEndRange() {
        return endRange;
    }

    public void setEndRange(int endRange) {
        this.endRange = endRange;
    }

    public String getStartLabel() {
        return startLabel;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public String getEndLabel() {
        return endLabel;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }
}
