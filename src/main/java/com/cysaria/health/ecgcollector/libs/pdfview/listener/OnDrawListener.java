/*
 * Callback that receives a Canvas with the page width, page height and displayed page index.
 */
package com.cysaria.health.ecgcollector.libs.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);

}
