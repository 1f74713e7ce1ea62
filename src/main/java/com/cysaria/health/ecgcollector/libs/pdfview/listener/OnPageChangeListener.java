/*
 * Callback that receives the new page and the total page count.
 */
package com.cysaria.health.ecgcollector.libs.pdfview.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);

}
