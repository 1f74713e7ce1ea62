/*
 * Robolectric tests that open the common library's screens, dialogs, bars and list bases, print
 * what each shows through print and assert on it. Pictures are PNG files written with ImageIO into
 * the app's files directory and awaited with StandInTestSupport.idleUntil until Glide has set a
 * drawable. The nested classes at the end are small list screens, fragments and models built on
 * the library's bases for the list and paging tests. PagedListModel records every page it is asked
 * for in a static list, so a test clears that list before it opens a screen using the model.
 */
package com.cysaria.health.common.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaria.health.common.R;
import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.common.adapter.BaseViewHolder;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.SingleListModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.ui.activities.BaseRefreshAndLoadMoreListActivity;
import com.cysaria.health.common.ui.activities.NormalTextEditActivity;
import com.cysaria.health.common.ui.activities.ShowBigImageActivity;
import com.cysaria.health.common.ui.activities.ShowBigImageListActivity;
import com.cysaria.health.common.ui.fragments.BaseRefreshAndLoadMoreListFragment;
import com.cysaria.health.common.ui.fragments.BaseSingleListFragment;
import com.cysaria.health.common.utils.ImageLoader;
import com.cysaria.health.common.utils.storage.StorageUtil;
import com.cysaria.health.common.widget.InfoView;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.common.widget.bar.SearchBar;
import com.cysaria.health.common.widget.bar.SearchTitleBar;
import com.cysaria.health.common.widget.dialog.NormalEditDialog;
import com.cysaria.health.common.widget.dialog.NormalNotifyDialog;
import com.cysaria.health.common.widget.dialog.NotifyWithTitleDialog;
import com.cysaria.health.common.widget.dialog.OnDialogActionListener;
import com.cysaria.health.common.widget.imageview.WeightImageView;
import com.cysaria.health.common.widget.refresh.BaseRefreshRecyclerViewAdapter;
import com.cysaria.health.ecgcollector.StandInTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Opens the common library's own screens and controls, which the app itself never opens, and
 * prints what each one shows. Run it with {@code mvn -B test -Dtest=LibraryScreensExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensExample {

    @BeforeClass
    public static void startStandIn() {
        // Called once before any test of this class runs.
        StandInTestSupport.server();
    }

    private static void print(String screen, String shows) {
        // Prints one line with the screen in brackets, for example "[InfoView] '年龄: 45岁'".
        System.out.println("[" + screen + "] " + shows);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock, so views and
        // pages posted there exist afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // The view must be a TextView; a missing id or another view type throws instead of
        // returning text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static File writeImage(String name, int width, int height) throws Exception {
        // Files live in the app's files directory; writing a name twice overwrites the earlier
        // picture.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A new TYPE_INT_RGB image is all black, so only the width and height tell the written
        // pictures apart.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Waits for Glide, which decodes on its own threads and sets the picture on the main thread. */
    private static Drawable waitForPicture(ImageView imageView) {
        // Polls until a drawable is set or the limit of 10000 given to idleUntil is reached, and
        // returns whatever drawable is there then.
        StandInTestSupport.idleUntil(() -> imageView.getDrawable() != null, 10000);
        return imageView.getDrawable();
    }

    @Test
    public void textEditAndBigImageScreens() throws Exception {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NormalTextEditActivity.class)
                .putExtra(NormalTextEditActivity.EXTRA_TITLE_TEXT, "诊断意见")
                .putExtra(NormalTextEditActivity.EXTRA_HINT_TEXT, "请输入诊断意见")
                .putExtra(NormalTextEditActivity.EXTRA_CONTENT_TEXT, "窦性心律");
        // No model class is given here, so saving goes back to the caller through the result
        // intent rather than through a model.
        Activity editScreen = Robolectric.buildActivity(NormalTextEditActivity.class, edit).setup().get();
        NormalTitleBar titleBar = editScreen.findViewById(R.id.titleBar);
        EditText editText = editScreen.findViewById(R.id.editText);
        print("NormalTextEditActivity", "title '" + titleBar.getTitleTv().getText() + "', right '"
                + titleBar.getRightTv().getText() + "', text '" + editText.getText() + "', hint '" + editText.getHint() + "'");
        assertEquals("诊断意见", titleBar.getTitleTv().getText().toString());
        assertEquals("窦性心律", editText.getText().toString());
        // without a model class the save button hands the text back to the caller
        editText.setText("窦性心律，正常心电图");
        ((View) titleBar.getRightTv().getParent()).performClick();
        // The result intent carries the edited text under the same extra key used to hand the
        // starting text in.
        Intent result = shadowOf(editScreen).getResultIntent();
        print("NormalTextEditActivity", "save returns '" + result.getStringExtra(NormalTextEditActivity.EXTRA_CONTENT_TEXT) + "'");
        assertEquals(Activity.RESULT_OK, shadowOf(editScreen).getResultCode());
        assertEquals("窦性心律，正常心电图", result.getStringExtra(NormalTextEditActivity.EXTRA_CONTENT_TEXT));
        assertTrue(editScreen.isFinishing());

        // 64x48 so the shown size can be compared with the file's size in the printed line.
        File photo = writeImage("ecg-photo-1.png", 64, 48);
        Intent big = new Intent(RuntimeEnvironment.getApplication(), ShowBigImageActivity.class)
                .putExtra(ShowBigImageActivity.TITLE_NAME, "心电图照片")
                .putExtra(ShowBigImageActivity.IMAGE_PATH, photo.getAbsolutePath());
        // The image is passed as an absolute file path, not a URI.
        Activity bigScreen = Robolectric.buildActivity(ShowBigImageActivity.class, big).setup().get();
        Drawable picture = waitForPicture((ImageView) bigScreen.findViewById(R.id.photoView));
        String bigTitle = ((NormalTitleBar) bigScreen.findViewById(R.id.titleBar)).getTitleTv().getText().toString();
        print("ShowBigImageActivity", "title '" + bigTitle + "', the 64x48 " + photo.getName() + " shown at "
                + picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight());
        assertEquals("心电图照片", bigTitle);

        File photo2 = writeImage("ecg-photo-2.png", 32, 32);
        // Two paths with position 1, so the pager opens on the second picture.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ShowBigImageListActivity.class)
                .putStringArrayListExtra(ShowBigImageListActivity.IMAGE_URL_LIST,
                        new ArrayList<>(Arrays.asList(photo.getAbsolutePath(), photo2.getAbsolutePath())))
                .putExtra(ShowBigImageListActivity.IMAGE_POSITION, 1);
        Activity listScreen = Robolectric.buildActivity(ShowBigImageListActivity.class, list).setup().get();
        // The pager builds its pages on the main looper, so it is idled before looking a page up.
        idle();
        ViewPager pager = listScreen.findViewById(R.id.viewPager);
        // Pages are found by their position set as the view tag, so tag 1 is the second page.
        ImageView page = pager.findViewWithTag(1).findViewById(R.id.image);
        Drawable pagePicture = waitForPicture(page);
        String counter = text(listScreen.getWindow().getDecorView(), R.id.tv_current_index) + " / "
                + text(listScreen.getWindow().getDecorView(), R.id.tv_img_count);
        print("ShowBigImageListActivity", "page " + counter + ", the 32x32 " + photo2.getName() + " shown at "
                + pagePicture.getIntrinsicWidth() + "x" + pagePicture.getIntrinsicHeight());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 2", counter);
    }

    /**
     * Pictures shown at the size worked out from a first load of each, whose bitmap Glide takes
     * back when the second load replaces it.
     */
    @Test
    public void picturesAtSpecifiedDimension() throws Exception {
        // A bare FragmentActivity serves as host for Glide, which loads into the two views added
        // below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout layout = new LinearLayout(host);
        ImageView fromUrl = new ImageView(host);
        ImageView fromFile = new ImageView(host);
        // Both views are 200x200 while the requested dimension is 100x50, so the printed size
        // comes from the loader, not from the view.
        layout.addView(fromUrl, 200, 200);
        layout.addView(fromFile, 200, 200);
        host.setContentView(layout);
        // The path-based call gets the 64x48 picture and the file-based call the 48x64 one, so
        // each result can be told apart by its shape.
        ImageLoader.getInstance().displayImageBySpecifiedDimension(host, fromUrl,
                writeImage("ecg-photo-3.png", 64, 48).getAbsolutePath(), 100, 50);
        ImageLoader.getInstance().displayImageBySpecifiedDimensionFromFile(host, fromFile,
                writeImage("ecg-photo-4.png", 48, 64).getAbsolutePath(), 100, 50);
        // the file's picture replaces the 360x160 placeholder
        StandInTestSupport.idleUntil(() -> fromUrl.getDrawable() != null && fromFile.getDrawable() != null
                && fromFile.getDrawable().getIntrinsicWidth() <= 100, 10000);
        // Prints the intrinsic size of each drawable after the wait above has seen both set.
        print("ImageLoader", "pictures shown at " + fromUrl.getDrawable().getIntrinsicWidth() + "x"
                + fromUrl.getDrawable().getIntrinsicHeight() + " and " + fromFile.getDrawable().getIntrinsicWidth()
                + "x" + fromFile.getDrawable().getIntrinsicHeight());
    }

    /** Saving a picture where the camera folder is taken by a file fails and says so. */
    @Test
    public void savePictureThatCannotBeWritten() throws Exception {
        // The public DCIM directory is created if absent; the assert accepts either a new or an
        // existing directory.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dcim.mkdirs() || dcim.isDirectory());
        // A plain file named Camera inside DCIM stops anything from creating a directory of that
        // name there, so writing the picture into it fails.
        assertTrue(new File(dcim, "Camera").createNewFile());
        File photo = writeImage("ecg-photo-5.png", 32, 32);

        // The picture is given as a file URI string, unlike the plain paths used by the other
        // tests.
        ImageLoader.getInstance().savePhoto2Gallery(RuntimeEnvironment.getApplication(), photo.toURI().toString());
        // The saving-in-progress toast comes first; waiting until it is replaced means the save
        // result has been shown.
        StandInTestSupport.idleUntil(() -> !"保存图片中...".equals(ShadowToast.getTextOfLatestToast()), 10000);
        print("ImageLoader", "saving where it cannot be written shows '" + ShadowToast.getTextOfLatestToast() + "'");
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
    }

    /** A WeightImageView built in code, without weights, measures as a square of the screen's width. */
    @Test
    public void weightImageViewWithoutWeights() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeightImageView imageView = new WeightImageView(host);
        // UNSPECIFIED places no limit on either side, so the view's own rule alone decides the
        // size.
        imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int screenWidth = host.getResources().getDisplayMetrics().widthPixels;
        print("WeightImageView", "without weights measures " + imageView.getMeasuredWidth() + "x" + imageView.getMeasuredHeight());
        assertEquals(screenWidth, imageView.getMeasuredWidth());
        // Without weights the height equals the width, both being the screen width in pixels.
        assertEquals(screenWidth, imageView.getMeasuredHeight());
    }

    /** A long press on the second page, after saving the first one, saves the second picture. */
    @Test
    public void bigImageListSavesThePictureOfThePageShown() throws Exception {
        // Permissions are granted first, since the save writes into the system image folder.
        StandInTestSupport.grantPermissions();
        File wide = writeImage("ecg-wide.png", 64, 48);
        File square = writeImage("ecg-square.png", 32, 32);
        // Unlike the other list test, the pictures are given as file URIs and no start position is
        // set, so the pager opens on page 0.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ShowBigImageListActivity.class)
                .putStringArrayListExtra(ShowBigImageListActivity.IMAGE_URL_LIST, new ArrayList<>(Arrays.asList(
                        Uri.fromFile(wide).toString(), Uri.fromFile(square).toString())));
        Activity listScreen = Robolectric.buildActivity(ShowBigImageListActivity.class, list).setup().get();
        idle();
        ViewPager pager = listScreen.findViewById(R.id.viewPager);
        // The folder the saved pictures are expected in, read back by savedSizes.
        File gallery = new File(StorageUtil.getSystemImagePath());

        saveByLongPress(pager, 0);
        // Waits for the first save to finish before switching pages, so the second save cannot be
        // confused with the first.
        StandInTestSupport.idleUntil(() -> savedSizes(gallery).size() == 1, 10000);
        pager.setCurrentItem(1);
        idle();
        saveByLongPress(pager, 1);
        StandInTestSupport.idleUntil(() -> savedSizes(gallery).size() == 2, 10000);
        print("ShowBigImageListActivity", "saved pictures " + savedSizes(gallery));
        // The second entry being 32x32 shows the second long press saved page 1's picture rather
        // than page 0's again.
        assertEquals(Arrays.asList("64x48", "32x32"), savedSizes(gallery));
    }

    private static void saveByLongPress(ViewPager pager, int page) {
        ImageView image = pager.findViewWithTag(page).findViewById(R.id.image);
        // The press only works once the page shows its picture, so the wait comes first.
        waitForPicture(image);
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding for one second of looper time passes the long-press timeout before the finger is
        // lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ArrayList<View> items = new ArrayList<>();
        // The long press opens a dialog; its save item is found by its text and the first match is
        // clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(items, "保存到手机", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
    }

    /** The sizes of the pictures saved to the gallery, oldest first; only those fully written. */
    private static List<String> savedSizes(File gallery) {
        List<String> sizes = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, which yields an empty list.
        File[] files = gallery.listFiles();
        if (files != null) {
            // Sorting by path gives a fixed order across calls; the assert in the caller relies on
            // it matching the save order.
            Arrays.sort(files);
            for (File file : files) {
                try {
                    // ImageIO.read returns null for a file it cannot decode yet, so getWidth then
                    // throws and the file is skipped until a later poll.
                    BufferedImage image = ImageIO.read(file);
                    sizes.add(image.getWidth() + "x" + image.getHeight());
                } catch (Exception notYetWritten) {
                    // still being written
                }
            }
        }
        return sizes;
    }

    @Test
    public void dialogs() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous listener hand the confirmed value back to the
        // test.
        final String[] confirmed = new String[1];

        // SHOW_TYPE_SMALL makes the dialog use the small edit box, which is why et_content_small
        // is looked up below.
        NormalEditDialog editDialog = new NormalEditDialog(host, "张三", "请输入姓名", 10,
                NormalEditDialog.SHOW_TYPE_SMALL, true);
        editDialog.setOnDialogActionListener(new OnDialogActionListener() {
            @Override
            public void onConfirmed(Object o) {
                confirmed[0] = (String) o;
            }
        });
        editDialog.show();
        EditText name = editDialog.findViewById(R.id.et_content_small);
        print("NormalEditDialog", "text '" + name.getText() + "', hint '" + name.getHint() + "', buttons '"
                + text(editDialog.getWindow().getDecorView(), R.id.btn_cancel) + "' '"
                + text(editDialog.getWindow().getDecorView(), R.id.btn_confirm) + "'");
        assertEquals("张三", name.getText().toString());
        // Leading and trailing spaces are typed on purpose; the confirmed value "李四" shows they
        // are trimmed before onConfirmed.
        name.setText("  李四 ");
        editDialog.findViewById(R.id.btn_confirm).performClick();
        print("NormalEditDialog", "confirm gives '" + confirmed[0] + "'");
        assertEquals("李四", confirmed[0]);
        // Confirming also dismisses the dialog.
        assertTrue(!editDialog.isShowing());

        NormalNotifyDialog notifyDialog = new NormalNotifyDialog(host, false, "确定要作废该病例吗?", "作废");
        notifyDialog.show();
        View notifyRoot = notifyDialog.getWindow().getDecorView();
        print("NormalNotifyDialog", "'" + text(notifyRoot, R.id.tv_notify) + "', buttons '"
                + text(notifyRoot, R.id.btn_cancel) + "' '" + text(notifyRoot, R.id.btn_confirm) + "'");
        assertEquals("确定要作废该病例吗?", text(notifyRoot, R.id.tv_notify));
        assertEquals("作废", text(notifyRoot, R.id.btn_confirm));

        // The last two arguments become the buttons: the confirm button shows "立即更新" and the
        // cancel button "以后再说".
        NotifyWithTitleDialog titleDialog = new NotifyWithTitleDialog(host, false, "发现新版本",
                "1.0.1: 修复已知问题", "立即更新", "以后再说");
        titleDialog.show();
        View titleRoot = titleDialog.getWindow().getDecorView();
        print("NotifyWithTitleDialog", "title '" + text(titleRoot, R.id.tv_title) + "', '"
                + text(titleRoot, R.id.tv_notify) + "', buttons '" + text(titleRoot, R.id.btn_cancel) + "' '"
                + text(titleRoot, R.id.btn_confirm) + "'");
        assertEquals("发现新版本", text(titleRoot, R.id.tv_title));
        assertEquals("以后再说", text(titleRoot, R.id.btn_cancel));
    }

    @Test
    public void searchBarsAndInfoView() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> searched = new ArrayList<>();

        // The hint is given as an XML attribute through a built attribute set, as an inflated
        // layout would pass it.
        SearchBar searchBar = new SearchBar(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hintContent, "输入患者姓名").build());
        searchBar.setOnSearchActionListener(new SearchBar.OnSearchActionListener() {
            @Override
            public void onSearchConfirmed(String searchContent) {
                searched.add(searchContent);
            }

            @Override
            public void onCleanSearch() {
            }

            @Override
            public void onMaskClick() {
            }

            @Override
            public void onClickBack() {
            }
        });
        EditText searchEt = searchBar.findViewById(R.id.et_search);
        print("SearchBar", "hint '" + searchEt.getHint() + "', clean button shown: "
                + (searchBar.findViewById(R.id.layout_clean).getVisibility() == View.VISIBLE));
        assertEquals("输入患者姓名", searchEt.getHint().toString());
        searchEt.setText("王");
        // Tapping the search area passes the typed text to onSearchConfirmed; the list must then
        // hold exactly that one entry.
        searchBar.findViewById(R.id.layout_search).performClick();
        print("SearchBar", "after typing '王': clean button shown: "
                + (searchBar.findViewById(R.id.layout_clean).getVisibility() == View.VISIBLE) + ", search for " + searched);
        assertEquals(Arrays.asList("王"), searched);

        // Built in code with no attributes; the hint and right text are set through setters
        // instead.
        SearchTitleBar searchTitleBar = new SearchTitleBar(host);
        searchTitleBar.setSearchHint("搜索病例");
        searchTitleBar.setRightTvTxt("筛选");
        final boolean[] clicked = new boolean[2];
        searchTitleBar.setOnSearchActionListener(new SearchTitleBar.OnSearchActionListener() {
            @Override
            public void onClickSearch() {
                clicked[0] = true;
            }

            @Override
            public void onClickRightTxt() {
                clicked[1] = true;
            }

            @Override
            public void onClickRightImage() {
            }
        });
        // The hint tap must reach onClickSearch and the right layout tap onClickRightTxt, each
        // setting its own flag.
        searchTitleBar.findViewById(R.id.tv_search_hint).performClick();
        searchTitleBar.getRightLayout().performClick();
        print("SearchTitleBar", "hint '" + text(searchTitleBar, R.id.tv_search_hint) + "', right '"
                + text(searchTitleBar, R.id.tv_right) + "', taps reach search " + clicked[0] + ", right text " + clicked[1]);
        assertEquals("搜索病例", text(searchTitleBar, R.id.tv_search_hint));
        assertTrue(clicked[0] && clicked[1]);

        InfoView infoView = new InfoView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.infoName, "年龄").build());
        infoView.setText("45岁");
        print("InfoView", "'" + infoView.getText() + "'");
        assertEquals("年龄: 45岁", infoView.getText().toString());
    }

    @Test
    public void listScreens() {
        DoctorListActivity listActivity = Robolectric.buildActivity(DoctorListActivity.class).setup().get();
        // The first page is requested while the screen is created; idling lets the rows be laid
        // out before they are read.
        idle();
        RecyclerView recyclerView = listActivity.findViewById(R.id.recyclerView);
        List<String> rows = shownRows(recyclerView);
        print("BaseRefreshAndLoadMoreListActivity", "title '" + ((NormalTitleBar) listActivity.findViewById(R.id.titleBar))
                .getTitleTv().getText() + "', rows " + rows);
        assertEquals(Arrays.asList("张医生", "李医生"), rows);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PatientListFragment fragment = new PatientListFragment();
        // commitNow attaches the fragment at once, so its view exists when the looper is idled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        List<String> patients = shownRows((RecyclerView) fragment.getView().findViewById(R.id.recyclerView));
        print("BaseSingleListFragment", "rows " + patients);
        assertEquals(Arrays.asList("王某 男 45岁", "赵某 女 38岁"), patients);
    }

    /** A failed next page is asked for again by the next pull up; the pages already shown stay. */
    @Test
    public void loadMoreAfterAFailedPageAsksForThatPageAgain() {
        // Cleared because the page list is static and shared by the activity and the fragment.
        PagedListModel.sPages.clear();
        PagedListActivity listActivity = Robolectric.buildActivity(PagedListActivity.class).setup().get();
        idle();
        // Each pull asks for page 2; the first request fails, so the second pull must ask for page
        // 2 again rather than page 3.
        pullUp(listActivity.findViewById(R.id.smart_refresh_layout));
        pullUp(listActivity.findViewById(R.id.smart_refresh_layout));
        // The records are the first load of page 1 followed by two requests for page 2.
        assertEquals(Arrays.asList(1, 2, 2), PagedListModel.sPages);
        // Page 1's row stayed through the failure, and the retried page 2 was appended after it.
        assertEquals(Arrays.asList("第1页", "第2页"), shownRows((RecyclerView) listActivity.findViewById(R.id.recyclerView)));

        // Cleared again so the fragment's requests are checked on their own.
        PagedListModel.sPages.clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PagedListFragment fragment = new PagedListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        pullUp(fragment.getView().findViewById(R.id.smart_refresh_layout));
        pullUp(fragment.getView().findViewById(R.id.smart_refresh_layout));
        assertEquals(Arrays.asList(1, 2, 2), PagedListModel.sPages);
        assertEquals(Arrays.asList("第1页", "第2页"), shownRows((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)));
    }

    /** A next page that brings no result leaves the rows already loaded in place. */
    @Test
    public void singleListKeepsItsRowsWhenTheNextPageBringsNothing() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TwoPagePatientFragment fragment = new TwoPagePatientFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recyclerView);
        // Scrolling far past the end reaches the last row, which makes the fragment ask for page
        // 2.
        recyclerView.scrollBy(0, 100000);
        idle();
        BaseRefreshRecyclerViewAdapter<?> adapter = (BaseRefreshRecyclerViewAdapter<?>) recyclerView.getAdapter();
        // The footer rows are subtracted, so 50 means page 2's null result left all of page 1 in
        // place.
        assertEquals(50, adapter.getItemCount() - adapter.getFooterCount());
        // The list stays visible rather than being swapped for an empty view.
        assertEquals(View.VISIBLE, recyclerView.getVisibility());
    }

    /** The footer row is reported where it is, and only it spans all columns of a grid. */
    @Test
    public void refreshAdapterFooterRow() {
        BaseRefreshRecyclerViewAdapter<String> adapter =
                new BaseRefreshRecyclerViewAdapter<>(new ArrayList<>(Arrays.asList("王某", "赵某")));
        final List<String> reported = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                reported.add("inserted " + positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                reported.add("changed " + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                reported.add("removed " + positionStart);
            }
        });
        // Five footer calls give the four reports asserted below: one insertion when the footer
        // first appears, changes while it stays, and one removal on hiding; one of the switches
        // reports nothing.
        adapter.showNoMoreDataFooter();
        adapter.showPullToLoadMoreFooter();
        adapter.showLoadingFooter();
        adapter.showNoMoreDataFooter();
        adapter.hideFooter();
        assertEquals(Arrays.asList("inserted 2", "changed 2", "changed 2", "removed 2"), reported);

        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        // A three-column grid, so the span lookup the adapter sets on attaching can be read back.
        grid.setLayoutManager(new GridLayoutManager(RuntimeEnvironment.getApplication(), 3));
        grid.setAdapter(adapter);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // With no footer, position 1 is a data row spanning one column.
        assertEquals(1, spans.getSpanSize(1));
        adapter.showLoadingFooter();
        // Once the loading footer is shown, the data row keeps one column and the footer at
        // position 2 spans all three.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(spans.getSpanSize(1), spans.getSpanSize(2)));
    }

    /** Pulls the list up past its footer and lets go, which asks for the next page. */
    private static void pullUp(View layout) {
        long down = SystemClock.uptimeMillis();
        // The touch starts in the middle, 10 pixels above the bottom edge, so the layout must
        // already be laid out.
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A short move first and then a long one, 650 pixels above the start in all, drags the
        // list well past its footer.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y - 650, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y - 650, 0));
        // One second of looper time lets the release animation finish and the next page be asked
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> shownRows(RecyclerView recyclerView) {
        // A null adapter fails here, so an empty list cannot pass as a screen without rows.
        assertNotNull(recyclerView.getAdapter());
        List<String> rows = new ArrayList<>();
        // Only child views currently attached to the list are read, in screen order.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(((TextView) recyclerView.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** A list screen built on the library's base: one page of doctors from its model. */
    public static class DoctorListActivity
            extends BaseRefreshAndLoadMoreListActivity<String, TextHolder, DoctorListModel> {

        @Override
        protected void setupTitleBar(NormalTitleBar titleBar) {
            titleBar.setTitle("医生列表");
        }

        @Override
        protected BaseNormalListAdapter<String, TextHolder> initAdapter() {
            return new BaseNormalListAdapter<String, TextHolder>() {
                @Override
                public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // mData is the adapter's own list, handed to the holder it creates.
                    return new TextHolder(new TextView(parent.getContext()), mData);
                }
            };
        }

        @Override
        protected Class<DoctorListModel> getModelClass() {
            // The base screen is given the model's class, not an instance.
            return DoctorListModel.class;
        }
    }

    public static class DoctorListModel extends SingleListModel<String> {
        @Override
        public void loadData(int currentPage, Map<String, Object> parameter, OnGetDataListResultListener<String> listener) {
            // Page info is reported before the rows, with one page in all, so nothing further is
            // asked for.
            listener.updatePageInfo(currentPage, 1);
            listener.onGetDataListSuccess(Arrays.asList("张医生", "李医生"));
        }
    }

    /** Three pages, one row each; the first request for page 2 fails as a network error would. */
    public static class PagedListModel extends SingleListModel<String> {
        static final List<Integer> sPages = new ArrayList<>();

        @Override
        public void loadData(int currentPage, Map<String, Object> parameter, OnGetDataListResultListener<String> listener) {
            sPages.add(currentPage);
            // The current page was just added, so a frequency of 1 means this is the first request
            // for page 2; later requests succeed.
            if (currentPage == 2 && Collections.frequency(sPages, 2) == 1) {
                listener.onGetDataListFailure(new IOException("网络异常"));
            } else {
                // Three pages in all, so after page 2 a further page may still be asked for.
                listener.updatePageInfo(currentPage, 3);
                // Each page brings one row naming its number, for example "第2页" for page 2.
                listener.onGetDataListSuccess(Arrays.asList("第" + currentPage + "页"));
            }
        }
    }

    public static class PagedListActivity extends BaseRefreshAndLoadMoreListActivity<String, TextHolder, PagedListModel> {
        @Override
        protected void setupTitleBar(NormalTitleBar titleBar) {
        }

        @Override
        protected BaseNormalListAdapter<String, TextHolder> initAdapter() {
            return textAdapter();
        }

        @Override
        protected Class<PagedListModel> getModelClass() {
            return PagedListModel.class;
        }
    }

    public static class PagedListFragment extends BaseRefreshAndLoadMoreListFragment<String, TextHolder, PagedListModel> {
        @Override
        protected BaseNormalListAdapter<String, TextHolder> initAdapter() {
            return textAdapter();
        }

        @Override
        protected Class<PagedListModel> getModelClass() {
            return PagedListModel.class;
        }
    }

    /**
     * Shared by PagedListActivity and PagedListFragment; each row is a bare TextView.
     */
    private static BaseNormalListAdapter<String, TextHolder> textAdapter() {
        return new BaseNormalListAdapter<String, TextHolder>() {
            @Override
            public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new TextHolder(new TextView(parent.getContext()), mData);
            }
        };
    }

    public static class TextHolder extends BaseViewHolder<String> {
        TextHolder(View itemView, List<String> data) {
            // The holder is given the adapter's data list along with its view.
            super(itemView, data);
        }

        @Override
        protected void setupItemView(String data) {
            ((TextView) itemView).setText(data);
        }
    }

    /** A list fragment built on the library's base: one page of patients. */
    public static class PatientListFragment extends BaseSingleListFragment<String, BasePresenter> {
        @Override
        protected BasePresenter initPresenter() {
            // No presenter: requestData below supplies the rows directly.
            return null;
        }

        @Override
        protected void requestData(int page) {
            // One page in all, reported before the rows are handed over.
            updatePageInfo(page, 1);
            updateData(Arrays.asList("王某 男 45岁", "赵某 女 38岁"));
        }

        @Override
        protected BaseRefreshRecyclerViewAdapter<String> initAdapter(List<String> data) {
            return new BaseRefreshRecyclerViewAdapter<String>(data) {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // The base binding runs first, and the row text is set after it.
                    super.onBindViewHolder(holder, position);
                    // the row after the data is the footer
                    ((TextView) holder.itemView).setText(position < mDataList.size() ? mDataList.get(position) : "");
                }
            };
        }
    }

    /** Two pages: fifty patients, then a next page that brings no result. */
    public static class TwoPagePatientFragment extends PatientListFragment {
        @Override
        protected void requestData(int page) {
            if (page == 1) {
                List<String> patients = new ArrayList<>();
                for (int i = 1; i <= 50; i++) {
                    patients.add("患者" + i);
                }
                // Two pages in all, so reaching the end of the fifty rows asks for page 2.
                updatePageInfo(1, 2);
                updateData(patients);
            } else {
                // Page 2 hands over null as its result instead of a list.
                updateData(null);
            }
        }
    }
}
