/*
 * Question subclass adding no fields or behaviour; only its class distinguishes it.
 */
package com.galtevik.lightcastledata.model.question;

public class DateQuestion extends Question {
    public DateQuestion(){
        super();
    }
}
