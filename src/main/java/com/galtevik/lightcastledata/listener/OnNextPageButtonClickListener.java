/*
 * Callback run when a next-page button is pressed, implemented by the survey pager adapter.
 */
package com.galtevik.lightcastledata.listener;

public interface OnNextPageButtonClickListener {

    public void onNextPageButtonClick();
}
