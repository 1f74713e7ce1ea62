/*
 * Loads images through Glide into ImageViews, with Picasso used for downloading images to save.
 * Each display method starts an asynchronous load with its own mix of options: fixed decode size,
 * placeholder and error drawables, a circle transform and thumbnails. getImageBitmap instead
 * blocks until the bitmap is ready. The two dimension-based methods load the image twice: first to
 * read its size, then at the size ImageUtil computes. savePhoto2Gallery downloads on an io thread,
 * writes a JPEG, registers it with MediaStore and reports through ToastUtil's shared toast, so
 * ToastUtil.install must have run for any message to show.
 */
package com.cysaria.health.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.squareup.picasso.Picasso;
import com.cysaria.health.common.R;
import com.cysaria.health.common.entity.ImageSizeModel;
import com.cysaria.health.common.libs.glide.GlideCircleTransform;
import com.cysaria.health.common.utils.chat.ImageUtil;
import com.cysaria.health.common.utils.storage.StorageUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {

    private ImageLoader() {

    }

    /**
     * volatile makes the double-checked locking in getInstance work, so a thread that reads a
     * non-null value also sees a fully constructed object.
     */
    private volatile static ImageLoader sInstance;

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static ImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader();
                }
            }
        }

        return sInstance;
    }

    public Bitmap getImageBitmap(Context context, String url) {
        // 500 by 500 is the target size in pixels, used when the caller gives none.
        return getImageBitmap(context, url, 500, 500);
    }

    public Bitmap getImageBitmap(Context context, String url, int width, int height) {
        return getImageBitmap(context, url, width, height, 1.0f);
    }

    /**
     * sizeMultiplier goes to Glide's thumbnail, which accepts only 0 to 1. The 1.0f passed by the
     * shorter overloads asks for a thumbnail at full size.
     */
    public Bitmap getImageBitmap(Context context, String url, int width, int height, float sizeMultiplier) {
        Bitmap bitmap = null;
        try {
            // into(width, height) returns a future, and get() waits for the decode to finish, so
            // call this from a background thread. Any failure, including interruption, is printed
            // and gives null.
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .thumbnail(sizeMultiplier)
                    .into(width, height)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void displayImage(Context context, final ImageView imageView, String url) {
        // No options are given, so Glide's defaults apply and the image is sized to the view.
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    public void displayImage(Context context, final ImageView imageView, String url, float sizeMultiplier) {
        // With a sizeMultiplier of 0.25, for example, a quarter-size version shows until the full
        // image arrives. The empty RequestOptions adds nothing.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions())
                .thumbnail(sizeMultiplier)
                .into(imageView);
    }

    public void displayImage(Context context, final ImageView imageView, String url, int width, int height) {
        // override decodes at exactly width by height pixels whatever the view's size, and
        // centerCrop fills that box by cutting off the overflow.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(width, height))
                .into(imageView);
    }

    public void displayImageBySpecifiedDimension(final Context context, final ImageView imageView,
                                                 final String url, final int maxViewSizeDP,
                                                 final int minViewSizeDP) {
        // The first load decodes the full bitmap only so that its width and height can be passed
        // to ImageUtil.calculateImageSize.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {

                    @Override
                    protected void setResource(@Nullable Bitmap bitmap) {
                        // ImageViewTarget also calls setResource with null, for example when a
                        // load starts or is cleared, and then no second load is started.
                        if (bitmap != null) {
                            // The first bitmap is never displayed. It stays Glide's, which takes
                            // it back when the second load, posted because Glide starts no load
                            // inside a target's callback, replaces this one on the view.
                            final ImageSizeModel imageSizeModel = ImageUtil.calculateImageSize(context,
                                    bitmap.getWidth(), bitmap.getHeight(),
                                    maxViewSizeDP, minViewSizeDP);

                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Loading into the same ImageView replaces the measuring
                                    // target's request. The model's width and height are decode
                                    // sizes in pixels, and centerCrop fills them.
                                    Glide.with(context)
                                            .load(url)
                                            .apply(new RequestOptions()
                                                    .centerCrop()
                                                    .override(imageSizeModel.getWidth(), imageSizeModel.getHeight()))
                                            .into(imageView);
                                }
                            });
                        }
                    }
                });
    }

    public void displayImageBySpecifiedDimensionFromFile(final Context context, final ImageView imageView,
                                                         final String path, final int maxViewSizeDP,
                                                         final int minViewSizeDP) {
        // Works like displayImageBySpecifiedDimension but takes a local path, and the second pass
        // adds img_banner_default as its placeholder.
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new ImageViewTarget<Bitmap>(imageView) {

                    @Override
                    protected void setResource(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            final ImageSizeModel imageSizeModel = ImageUtil.calculateImageSize(context,
                                    bitmap.getWidth(), bitmap.getHeight(),
                                    maxViewSizeDP, minViewSizeDP);

                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(context)
                                            .load(path)
                                            .apply(new RequestOptions()
                                                    .centerCrop()
                                                    .placeholder(R.drawable.img_banner_default)
                                                    .override(imageSizeModel.getWidth(), imageSizeModel.getHeight()))
                                            .into(imageView);
                                }
                            });
                        }
                    }
                });
    }

    /****
     * 显示图片(不需要占位图)
     *
     * @param context   上下文
     * @param imageView
     * @param url
     */

    public void displaySimpleImage(Context context, final ImageView imageView, String url) {
        // The thumbnail is a second request for the same source with no options. Glide shows it
        // only if it finishes before the main request.
        Glide.with(context)
                .load(url)
                .thumbnail(Glide.with(context).load(url))
                .into(imageView);
    }

    public void displaySimpleImage(Context context, final ImageView imageView, String url, @NonNull RequestOptions options) {
        // options apply only to the main request. The thumbnail request does not get them, so if
        // it finishes first it shows without, for example, a transform in options.
        Glide.with(context)
                .load(url)
                .apply(options)
                .thumbnail(Glide.with(context).load(url))
                .into(imageView);
    }

    public void displaySimpleImage(Context context, final ImageView targetView, @DrawableRes int resource) {
        // Same as the url form, but the source is a drawable resource id.
        Glide.with(context)
                .load(resource)
                .thumbnail(Glide.with(context).load(resource))
                .into(targetView);
    }

    /****
     * 显示图片(加载失败显示默认图)
     *
     * @param context       上下文
     * @param imageView
     * @param url
     * @param defaultPicId
     */

    public void displaySimpleImageWithDefault(Context context, final ImageView imageView, String url, int defaultPicId) {
        // One id serves as both the placeholder and the error image.
        displaySimpleImageWithDefault(context, imageView, url, defaultPicId, defaultPicId);
    }

    /****
     * 显示图片(加载失败显示默认图)
     *
     * @param context          上下文
     * @param imageView
     * @param url
     * @param placeholderPicId
     */

    public void displaySimpleImageWithDefault(Context context, final ImageView imageView, String url, int placeholderPicId,
                                              int errorPicId) {
        // The placeholder shows while loading and errorPicId shows on failure. The thumbnail
        // request has neither option.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(placeholderPicId)
                        .error(errorPicId))
                .thumbnail(Glide.with(context).load(url))
                .into(imageView);
    }

    /****
     * 显示图片(加载失败显示默认图),不需要动画
     *
     * @param context         上下文
     * @param imageView
     * @param url
     * @param defaultPicResId 默认图id
     */
    public void displaySimpleImageWithDefaultNoAnimate(Context context, ImageView imageView, String url, int defaultPicResId) {
        // One id serves as both the placeholder and the error image.
        displaySimpleImageWithDefaultNoAnimate(context, imageView, url, defaultPicResId, defaultPicResId);
    }

    public void displaySimpleImageWithDefaultNoAnimate(Context context, ImageView imageView, String url, int placeholderResId,
                                                       int errorPicId) {
        // dontAnimate turns off Glide's transition, so the image replaces the placeholder at once
        // with no cross-fade.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(placeholderResId)
                        .error(errorPicId)
                        .dontAnimate())
                .thumbnail(Glide.with(context).load(url))
                .into(imageView);
    }

    /****
     * 显示普通图片(加载失败显示默认图)
     *
     * @param context   上下文
     * @param imageView
     * @param url
     */

    public void displayImageWithDefaultPlaceholder(Context context, final ImageView imageView, String url) {
        // img_default shows while loading and also stays if the load fails.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default))
                .into(imageView);
    }

    /****
     * 取图片中间部分转成圆图显示
     *
     * @param context   上下文
     * @param imageView
     * @param url
     */

    public void displayCircleImage(Context context, final ImageView imageView, String url) {
        // thumbnail(0.1f) first shows a tenth-size version of the same request, with the same
        // transform, until the full image arrives.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform(context)))
                .thumbnail(0.1f)
                .into(imageView);
    }

    public void displayCircleImage(Context context, final ImageView imageView, @DrawableRes int resourceId) {
        // This resource form has no thumbnail step.
        Glide.with(context)
                .load(resourceId)
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform(context)))
                .into(imageView);
    }

    public void displayCircleImageWithDefault(Context context, final ImageView imageView, String url, @DrawableRes int errorResourceId) {
        // Glide applies the transform only to the loaded image, so the placeholder and error
        // drawables show as given.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(errorResourceId)
                        .error(errorResourceId)
                        .transform(new GlideCircleTransform(context)))
                .thumbnail(0.1f)
                .into(imageView);
    }

    public void displayUserAvatarCircleImage(Context context, final ImageView imageView, String url) {
        // ic_doctor_default_avatar shows while loading and on failure. Loaded avatars get the
        // circle transform, with a tenth-size thumbnail first.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_doctor_default_avatar)
                        .error(R.drawable.ic_doctor_default_avatar)
                        .transform(new GlideCircleTransform(context)))
                .thumbnail(0.1f)
                .into(imageView);
    }

    /**
     * Downloads and writes the file on the io scheduler. The gallery insert and the result toasts
     * run on the main thread. An empty url, a null bitmap or a file that cannot be created reports
     * failure.
     */
    public void savePhoto2Gallery(final Context context, final String url) {
        // This runs on the calling thread before any io work, so call it from the main thread.
        ToastUtil.showToast("保存图片中...");

        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        if (TextUtils.isEmpty(url)) {
                            // The Throwable's message is never read. It only sends the flow to
                            // onError, which shows the failure toast.
                            emitter.onError(new Throwable(""));
                        } else {
                            // Picasso's get() downloads synchronously on this io thread. An
                            // exception it throws leaves subscribe and reaches onError.
                            final Bitmap bitmap = Picasso.with(context).load(url).get();
                            // The system image path is joined straight to the millisecond
                            // timestamp, so it must end with a path separator.
                            final String imageSavePath = StorageUtil.getSystemImagePath() + System.currentTimeMillis() + ".jpg";

                            if (bitmap == null) {
                                emitter.onError(new Throwable(""));
                            } else {
                                // If saveBitmap throws, onNext is skipped and the exception
                                // reaches onError, so the gallery insert only happens after the
                                // write returns.
                                saveBitmap(bitmap, imageSavePath);
                                emitter.onNext(imageSavePath);
                                emitter.onComplete();
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String imageSavePath) {
                        // Capacity 2 matches the two values put. The DATA column points MediaStore
                        // at the written file.
                        ContentValues values = new ContentValues(2);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.DATA, imageSavePath);
                        // The application context is used so the insert does not depend on the
                        // caller's Activity.
                        context.getApplicationContext().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        ToastUtil.showToast("保存图片成功");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Every failure path ends here: an empty url, a null bitmap, a download
                        // exception or a file that cannot be created.
                        ToastUtil.showToast("保存图片失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 将Bitmap写入SD卡中的一个文件中
     */
    private static void saveBitmap(Bitmap bitmap, String path) throws FileNotFoundException {
        // Missing parent directories are created first. The bitmap is written as JPEG at quality
        // 100.
        File file = new File(path);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 把数据写入文件

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so savePhoto2Gallery's observer reports
            // failure.
            throw e;
        } finally {
            // The finally block flushes and closes the stream on every path. Errors while closing
            // are only logged.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
