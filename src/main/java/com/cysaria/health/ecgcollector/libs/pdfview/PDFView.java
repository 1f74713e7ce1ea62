/*
 * Shows a PDF one page at a time. load opens the file with PDFBox on a single background executor;
 * the main thread then keeps the document and renderer, and each page change queues a render at
 * the view's width whose Bitmap is posted back for drawing. mRenderSerial ties every queued result
 * to the request that made it, so results arriving after a reload, page change or recycle are
 * closed or recycled instead of shown. mState moves from IDLE to LOADING to LOADED or ERROR and
 * gates rendering, drawing and gestures. Vertical drags scroll a page taller than the view, and
 * horizontal flings change page when swipe is enabled.
 */
package com.cysaria.health.ecgcollector.libs.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cysaria.health.ecgcollector.libs.pdfview.util.NumberUtils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示PDF文件的View. 一次显示一页, 页面按View的宽度缩放, 比View高时可上下拖动;
 * 开启滑动翻页时左右快速滑动切换上一页/下一页.
 * 页面由 pdfbox-android 渲染成 Bitmap, 打开和渲染都在一个后台线程中依次进行.
 * <p>
 * 用法: pdfView.fromFile(file).defaultPage(1).showMinimap(false).enableSwipe(true).load();
 */
public class PDFView extends View {

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    // 后台线程: PDDocument 不是线程安全的, 所有访问都在这一个线程中
    private ExecutorService mExecutor;

    private int mState = STATE_IDLE;
    private PDDocument mDocument;
    private PDFRenderer mRenderer;
    private int mPageCount;
    // 当前页, 从0开始
    private int mCurrentPage;
    private Bitmap mPageBitmap;
    private int mPageBitmapIndex = -1;
    /**
     * Number of pixels the page bitmap is shifted up. clampScroll keeps it between 0 and bitmap
     * height minus view height.
     */
    private float mScrollY;

    private boolean mEnableSwipe = true;

    // 每次 load/翻页 加一, 用于丢弃过期的渲染结果
    private int mRenderSerial;

    public PDFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * 指定要显示的文件, 通过返回的 Configurator 设置后调用 load()
     */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private boolean enableSwipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * 打开后显示的页码, 从1开始; 超出范围时取最近的有效页
         */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * 不显示缩略图, 参数不起作用
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        /**
         * 是否允许左右滑动翻页
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public void load() {
            PDFView.this.load(file, defaultPage, enableSwipe);
        }
    }

    /**
     * recycle first shuts down the previous executor and bumps the serial, so work for an earlier
     * file can no longer be shown. A fresh single-thread executor is made for each load. An
     * IOException leaves the document null, which onDocumentLoaded turns into STATE_ERROR.
     */
    private void load(final File file, final int defaultPage, boolean enableSwipe) {
        recycle();
        mEnableSwipe = enableSwipe;
        mState = STATE_LOADING;
        mExecutor = Executors.newSingleThreadExecutor();
        final int serial = ++mRenderSerial;
        final Context appContext = getContext().getApplicationContext();
        invalidate();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PDDocument document = null;
                try {
                    // PDFBox on Android needs its resource loader initialised before a document is
                    // opened.
                    PDFBoxResourceLoader.init(appContext);
                    document = PDDocument.load(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final PDDocument loaded = document;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onDocumentLoaded(serial, loaded, defaultPage);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. A mismatched serial or a null executor means recycle or another
     * load happened meanwhile, so the document is closed here rather than kept. Otherwise the
     * one-based default page is passed through NumberUtils.limit with bounds 1 and mPageCount,
     * then turned into a zero-based index.
     */
    private void onDocumentLoaded(int serial, final PDDocument document, int defaultPage) {
        if (serial != mRenderSerial || mExecutor == null) {
            // 已经重新加载或被回收, 关闭这份文档
            closeDocument(document);
            return;
        }
        if (document == null || document.getNumberOfPages() <= 0) {
            closeDocument(document);
            mState = STATE_ERROR;
            invalidate();
            return;
        }
        mDocument = document;
        mRenderer = new PDFRenderer(document);
        mPageCount = document.getNumberOfPages();
        mState = STATE_LOADED;
        showPage(NumberUtils.limit(defaultPage, 1, mPageCount) - 1);
    }

    private void closeDocument(final PDDocument document) {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示指定页(从0开始). View 还没有宽度时, 等 onSizeChanged 再渲染.
     */
    private void showPage(int pageIndex) {
        mCurrentPage = NumberUtils.limit(pageIndex, 0, mPageCount - 1);
        mScrollY = 0;
        invalidate();
        // Without a width there is no scale to render at; onSizeChanged calls renderCurrentPage
        // once the view is laid out.
        if (getWidth() > 0) {
            renderCurrentPage();
        }
    }

    private void renderCurrentPage() {
        if (mState != STATE_LOADED || mExecutor == null) {
            return;
        }
        // Each render takes a new serial, so after quick flings only the last requested page is
        // kept and earlier bitmaps are recycled when they arrive.
        final int serial = ++mRenderSerial;
        final int pageIndex = mCurrentPage;
        final int viewWidth = getWidth();
        // Renderer, document and width are captured on the main thread so the task does not read
        // fields that recycle may clear. recycle queues the close after this task, so the captured
        // document is still open when the task runs.
        final PDFRenderer renderer = mRenderer;
        final PDDocument document = mDocument;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    PDRectangle box = document.getPage(pageIndex).getCropBox();
                    // The scale maps the crop box width to the view width. For example, a page 540
                    // units wide in a 1080-pixel view renders at 2x, giving a bitmap exactly as
                    // wide as the view.
                    float scale = viewWidth / box.getWidth();
                    bitmap = renderer.renderImage(pageIndex, scale);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap rendered = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onPageRendered(serial, pageIndex, rendered);
                    }
                });
            }
        });
    }

    /**
     * A null bitmap means the render threw. The old bitmap is still recycled and the view switches
     * to STATE_ERROR.
     */
    private void onPageRendered(int serial, int pageIndex, Bitmap bitmap) {
        if (serial != mRenderSerial || mState != STATE_LOADED) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }
        if (mPageBitmap != null) {
            mPageBitmap.recycle();
        }
        mPageBitmap = bitmap;
        mPageBitmapIndex = bitmap == null ? -1 : pageIndex;
        if (bitmap == null) {
            mState = STATE_ERROR;
        }
        clampScroll();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change needs a new render, because the scale depends on width alone. A
        // height change only moves the scroll limit.
        if (w > 0 && w != oldw) {
            renderCurrentPage();
        } else {
            clampScroll();
        }
    }

    private void clampScroll() {
        // Example: a 1400-pixel-tall bitmap in a 1000-pixel view gives max 400, and a bitmap
        // shorter than the view gives max 0.
        float max = mPageBitmap == null ? 0 : Math.max(0, mPageBitmap.getHeight() - getHeight());
        if (mScrollY < 0) {
            mScrollY = 0;
        } else if (mScrollY > max) {
            mScrollY = max;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float textY = height / 2f;

        if (mState == STATE_ERROR) {
            canvas.drawText("无法打开该文件", width / 2f, textY, mTextPaint);
            return;
        }
        // The index check hides the previous page's bitmap while the new page renders after a
        // fling.
        if (mPageBitmap == null || mPageBitmapIndex != mCurrentPage) {
            if (mState == STATE_LOADING || mState == STATE_LOADED) {
                canvas.drawText("正在加载...", width / 2f, textY, mTextPaint);
            }
            return;
        }

        // 页面比View矮时上下居中
        float top = mPageBitmap.getHeight() < height ? (height - mPageBitmap.getHeight()) / 2f : -mScrollY;
        canvas.drawBitmap(mPageBitmap, 0, top, mBitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false when not loaded lets onTouchEvent report the down event as
            // unhandled, so the view normally gets no further events of that gesture.
            return mState == STATE_LOADED;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mPageBitmap == null) {
                return false;
            }
            mScrollY += distanceY;
            clampScroll();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only flings more horizontal than vertical turn pages. For example, velocityX -2000
            // with velocityY 300 moves to the next page, while a mostly vertical fling is ignored.
            if (!mEnableSwipe || mState != STATE_LOADED || Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            // 向左滑到下一页, 向右滑到上一页
            int target = velocityX < 0 ? mCurrentPage + 1 : mCurrentPage - 1;
            if (target < 0 || target >= mPageCount) {
                return false;
            }
            showPage(target);
            return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * 关闭文档并释放页面图片
     */
    private void recycle() {
        // Bumping the serial invalidates every pending load and render result. The close is queued
        // on the executor before shutdown, so it runs after any render already queued that still
        // uses the document. shutdown lets that queue finish but accepts no new work.
        mRenderSerial++;
        final PDDocument document = mDocument;
        mDocument = null;
        mRenderer = null;
        mPageCount = 0;
        mState = STATE_IDLE;
        if (mExecutor != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    closeDocument(document);
                }
            });
            mExecutor.shutdown();
            mExecutor = null;
        }
        if (mPageBitmap != null) {
            mPageBitmap.recycle();
            mPageBitmap = null;
        }
        mPageBitmapIndex = -1;
    }
}
