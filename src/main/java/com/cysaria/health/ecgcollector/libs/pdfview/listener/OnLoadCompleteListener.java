/*
 * Callback that receives the number of pages, nbPages, when loading completes.
 */
package com.cysaria.health.ecgcollector.libs.pdfview.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);

}
