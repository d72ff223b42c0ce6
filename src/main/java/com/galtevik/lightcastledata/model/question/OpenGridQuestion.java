/*
 * Grid question subtype with no extra fields or behaviour of its own.
 */
package com.galtevik.lightcastledata.model.question;

public class OpenGridQuestion extends GridQuestion {
    public OpenGridQuestion(){
        super();
    }
}
