/*
 * Draws a scrolling multi-lead ECG trace over a coral grid on an Android Canvas. The constructor
 * sizes the grid from the display width. getWaveGridBmp draws the background once and sets
 * waveWidth and waveHeight, which drawWaveAll needs for clearing strips and wrapping. Each
 * drawWaveAll call repaints the grid under the next count samples and draws one segment per lead
 * per sample, starting from the previous y kept in the static beforeY. It then advances the shared
 * x position waveIndex, wrapping to firstStartX at the right edge, and redraws lead names and gain
 * marks in the left margin when the lead count or gain changes.
 */
package com.cysaria.health.ecgcollector.utils.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import com.cysaria.health.ecgcollector.app.App;

public class WaveformAnalysisUtil {

    private static final int GET_EQUALE_VALUE = 1;
    public static final int SMALL_GRID_COUNT = 5;

    /**
     * Last drawn y for each lead, static so all instances share it. drawWaveAll allocates it and
     * sets each lead to its baseline.
     */
    private static float[] beforeY = null;
    private int BIG_GRID_COUNT_WIDTH = 24;

    /**
     * Background built on the first getWaveGridBmp call and reused afterwards.
     */
    private Bitmap backBmp = null;

    private float firstStartX = 0;
    private float firstTopY = 0;

    //Side of one small grid, in pixels
    private float mGridSpace = 12.6F;

    /**
     * Gain used for the last label drawing; it starts at 0, so the first drawWaveAll always draws
     * the labels.
     */
    private int nowGain = 0;

    /**
     * Speed that the current signalWidth was computed for.
     */
    private int nowGridSpeed = 0;

    private int nowLeadCount = 0;

    private float signalWidth = 0;
    private float waveHeight = 0;

    /**
     * Current x in pixels; 0 means not started, and drawWaveAll then moves it to firstStartX.
     */
    private float waveIndex = 0;
    private float waveWidth = 0;

    public WaveformAnalysisUtil() {
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        int displayWidth = dm.widthPixels;
        // Integer division fits 120 small grids across the screen, so a 1080-pixel display gives 9
        // px and a 1000-pixel display gives 8 px, not 8.33.
        mGridSpace = (displayWidth / (BIG_GRID_COUNT_WIDTH * SMALL_GRID_COUNT));

        // Traces start 8 grids in, leaving room for the names and gain marks.
        firstStartX = mGridSpace * 8;
        firstTopY = mGridSpace;
        signalWidth = calcSignalWidth(getWaveSpeed(), mGridSpace);
        nowGridSpeed = (int) getWaveSpeed();
    }

    private void drawGainRect(Canvas canvas, Paint paint, float firstTopY, int gain) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        Path path = new Path();
        float y1 = firstTopY;
        // The mark rises getAmplitude() grids, the same height that 1000 sample units reach in
        // drawWave.
        float y2 = firstTopY - mGridSpace * getAmplitude();
        path.moveTo(0, y1);
        path.lineTo(mGridSpace / 2, y1);
        path.lineTo(mGridSpace / 2, y2);
        path.lineTo(mGridSpace / 2 + mGridSpace, y2);
        path.lineTo(mGridSpace / 2 + mGridSpace, y1);
        path.lineTo(mGridSpace * 3, y1);
        canvas.drawPath(path, paint);
    }

    public int drawHalfGrid(Canvas canvas, float start, float end) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Painting the strip white first erases earlier trace pixels.
        canvas.drawRect(start, 0, end, waveHeight, paint);

        int lineCount = 0;
        //draw horizontal lines, every fifth one stronger
        while (lineCount * mGridSpace < waveHeight) {

            if (lineCount % SMALL_GRID_COUNT == 0) {
                // Every fifth line is opaque coral; the others use the same colour at 25% alpha.
                paint.setColor(0xFFFF7F50);
            } else {
                paint.setColor(0x40FF7F50);
            }
            canvas.drawLine(start, lineCount * mGridSpace, end, lineCount * mGridSpace, paint);
            lineCount++;
        }
        lineCount = 0;

        while (lineCount * mGridSpace < end) {
            //Only vertical lines inside [start, end) are drawn
            if (lineCount * mGridSpace >= start) {
                if (lineCount % SMALL_GRID_COUNT == 0) {
                    paint.setColor(0xFFFF7F50);
                } else {
                    paint.setColor(0x40FF7F50);
                }
                canvas.drawLine(lineCount * mGridSpace, 0, lineCount * mGridSpace, waveHeight, paint);
            }
            lineCount++;
        }
        // Returns the index of the last grid column left of end; for example, a 9 px grid and an
        // end of 45 give 4.
        return lineCount - 1;
    }

    private void drawWaveName(Canvas canvas, int leadCount) {
        // Clears the label column, which spans the first five grids.
        drawHalfGrid(canvas, 0, mGridSpace * SMALL_GRID_COUNT);
        Paint paint = new Paint();

        paint.setTextSize(mGridSpace * 3);
        for (int i = 0; i < leadCount; i++) {
            String waveName = "";
            if (i == 0) {
                waveName = "I";
            } else if (i == 1) {
                waveName = "II";
            } else if (i == 2) {
                waveName = "III";
            } else if (i == 3) {
                waveName = "aVR";
            } else if (i == 4) {
                waveName = "aVL";
            } else if (i == 5) {
                waveName = "aVF";
            } else if (i == 6) {
                waveName = "V1";
            } else if (i == 7) {
                waveName = "V2";
            } else if (i == 8) {
                waveName = "V3";
            } else if (i == 9) {
                waveName = "V4";
            } else if (i == 10) {
                waveName = "V5";
            } else if (i == 11) {
                waveName = "V6";
            }

            // Uses the same baseline as the traces, j*grid + firstTopY + 10*grid*(j+1): with a 9
            // px grid, lead 0 sits at y 99 and lead 1 at y 198, 11 grids apart.
            float y = i * mGridSpace + firstTopY + mGridSpace * SMALL_GRID_COUNT * 2 * (i + 1);
            drawGainRect(canvas, paint, y, i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawText(waveName, mGridSpace / 2 + mGridSpace, y, paint);
        }
    }

    public void drawWave(Canvas canvas, Paint paint, short[] leadData, float baselineY, int sampleIndex, int leadNum) {
        // Samples scale at getAmplitude grids per 1000 units, so with a 9 px grid a value of 200
        // rises 9 px, one grid, above the baseline.
        float offsetY = leadData[sampleIndex] * mGridSpace * getAmplitude() / 1000;
        float initialY = baselineY - offsetY;
        PointF point = new PointF(waveIndex, initialY);
        // Needs beforeY already sized by drawWaveAll to cover leadNum; the segment starts one
        // sample width to the left.
        PointF previousPoint = new PointF(waveIndex - signalWidth, beforeY[leadNum]);
        paint.setColor(Color.BLUE);
        canvas.drawLine(previousPoint.x, previousPoint.y, point.x, point.y, paint); //Connect the previous point of this lead to the new one.
        beforeY[leadNum] = initialY;
    }

    public boolean drawWaveAll(Canvas canvas, short[][] leadsData, Paint paint, int count) {
        //If waveindex is 0, the first one, then the waveindex is equal to the starting position.
        if (waveIndex == 0) {
            waveIndex = firstStartX;
        }

        // Resizing rebuilds the array and resets every lead to its baseline; a smaller lead count
        // keeps the old values.
        if (beforeY == null || beforeY.length < leadsData.length) {
            //Start every lead at its baseline.
            beforeY = new float[leadsData.length];
            for (int i = 0; i < beforeY.length; i++) {
                beforeY[i] = i * mGridSpace + firstTopY + SMALL_GRID_COUNT * mGridSpace * 2 * (i + 1);
            }
        }

        if (nowGridSpeed != getWaveSpeed()) {
            //Waveform needs to change speed
            signalWidth = calcSignalWidth(getWaveSpeed(), mGridSpace);
            nowGridSpeed = (int) getWaveSpeed();
        }

        boolean drawn = false;
        //1. decide whether to redraw or not.
        if (nowLeadCount != leadsData.length || nowGain != getAmplitude()) { //Redraw the lead names only when lead count or gain changed.
            nowGain = getAmplitude();
            nowLeadCount = leadsData.length;
            drawWaveName(canvas, nowLeadCount);

        }

        float x;

        // Clearing starts one sample to the left so the segment joining the previous point is
        // repainted too, except at the start, where nothing lies before it.
        if (waveIndex <= firstStartX) {
            x = waveIndex;
        } else {
            x = waveIndex - signalWidth;
        }

        float xIndex = waveIndex;
        //Clear the grid under the points about to be drawn.
        if (xIndex + (count - 1) * signalWidth <= waveWidth) {
            drawHalfGrid(canvas, x, x + count * signalWidth);
        } else {
            //count data exceeds the screen, divide first part and second part drawing
            float endx = waveWidth;
            //First half screen length
            int firstLength = new Float((endx - x) / signalWidth).intValue() - 1;
            //The second half screen length
            int secondLength = count - firstLength;
            // Example: x 1000, width 1080, sample width 0.225 and count 500 give firstLength 355 -
            // 1 = 354 and secondLength 146, so the second strip covers about 32.9 px from
            // firstStartX.
            drawHalfGrid(canvas, x, endx);
            drawHalfGrid(canvas, firstStartX, firstStartX + secondLength * signalWidth);
        }

        //Draw the curve point by point, wrapping back to the start at the right edge.
        for (int i = 0; i < count; i++) {
            // count must not exceed any row's length, because leadsData[j][i] is read for every i
            // below count.
            for (int j = 0; j < leadsData.length; j++) {
                float pTop = j * mGridSpace + firstTopY + SMALL_GRID_COUNT * mGridSpace * 2 * (1 + j);
                drawWave(canvas, paint, leadsData[j], pTop, i, j);
            }

            waveIndex += signalWidth;
            // Past the right edge the position jumps back to firstStartX, and the next segment
            // starts from the y stored at the right edge.
            if (waveIndex > waveWidth) {
                waveIndex = firstStartX;
            }
            drawn = true;
        }
        // True exactly when count is positive.
        return drawn;
    }

    /**
     * Pixel width of one sample: speed 25 and a 9 px grid give 25*9/1000 = 0.225 px.
     */
    public float calcSignalWidth(float waveSpeed, float grid) {
        //Pixel width taken by one sample
        return 1 * (waveSpeed * grid) / 1000;
    }

    public float getSignalWidth() {
        return signalWidth;
    }

    /**
     * Gain: 1000 sample units span this many small grids
     */
    public int getAmplitude() {
        // Fixed at 5, so nowGain differs from it only before the first drawWaveAll.
        return 5;
    }

    /**
     * Round a pixel length down to a whole multiple of three grids
     *
     * @param length pixel length to fit
     */
    public float getGridLength(int length) {
        // Truncates to whole grids, then down to a multiple of 3: with a 9 px grid, 1010 px gives
        // 112 grids, cut to 111, so 999 px.
        int count = new Float(length / mGridSpace).intValue();
        if (count % 3 == 0) {
            return count * mGridSpace;
        } else {
            int mod = count % 3;
            return (count - mod) * mGridSpace;
        }
    }

    public float getGridSpace() {
        return mGridSpace;
    }

    /**
     * Paper speed
     */
    public float getWaveSpeed() {
        // Fixed at 25, the same value nowGridSpeed starts with, so drawWaveAll does not recompute
        // a width set through setSignalWidth.
        return 25;
    }

    public void resetIndex() {
        // With 0, the next drawWaveAll restarts at firstStartX.
        waveIndex = 0;
    }

    public void setSignalWidth(float signalWidth) {
        this.signalWidth = signalWidth;
    }

    public void setWaveHeight(float waveHeight) {
        this.waveHeight = waveHeight;
    }

    public void setWaveWidth(float waveWidth) {
        this.waveWidth = waveWidth;
    }

    public Bitmap getWaveGridBmp(View waveView) {
        // Built once from the view's size at that moment; later calls return the cached bitmap
        // even if the view is resized.
        if (backBmp == null) {

            int viewWidth = waveView.getWidth();
            int viewHeight = waveView.getHeight();
            backBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(backBmp);
            c.drawRGB(255, 255, 255);
            // Turns on anti-aliasing and bitmap filtering for drawing on this bitmap.
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Trims the trace area to a whole number of grids divisible by three; these sizes also
            // bound strip clearing and wrap-around in drawWaveAll.
            waveWidth = getGridLength(viewWidth);
            waveHeight = getGridLength(viewHeight);
            drawHalfGrid(c, 0f, waveWidth);
            return backBmp;
        } else {
            return backBmp;
        }
    }
}
