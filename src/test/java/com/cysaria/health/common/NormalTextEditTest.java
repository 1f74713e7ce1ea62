/*
 * Robolectric tests that open NormalTextEditActivity with a model class named in the intent and
 * tap the title bar's right item to save. The editor is handed only the class, never an instance,
 * so each test model reports what reached it through static fields: SavingModel records the text
 * and answers at once, and SlowModel keeps each result listener so the test can answer later. The
 * first test checks the saved text, the latest toast, that the editor is finishing and that no
 * dialog stays up. The second test answers two pending saves after both editors are destroyed.
 */
package com.cysaria.health.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cysaria.health.common.mvp.model.NormalTextEditModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.ui.activities.NormalTextEditActivity;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.StandInTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The text editor with a model class saves through the model and leaves, with back interception on. */
@RunWith(RobolectricTestRunner.class)
public class NormalTextEditTest {

    /** The model a library caller hands in: keeps what it was given and reports success. */
    public static class SavingModel extends NormalTextEditModel {
        /**
         * Static because the test never holds the model instance the editor works with; it holds
         * the last text saved by any SavingModel.
         */
        static String saved;

        @Override
        public void saveContent(String content, OnSingleResultListener<Boolean> listener) {
            saved = content;
            // Answering inside saveContent delivers the result during the click itself, so the
            // asserts right after performClick already see the toast and the finishing editor.
            listener.onSuccess(true);
        }
    }

    /** A model whose save results come back later, after the user has left the editor. */
    public static class SlowModel extends NormalTextEditModel {
        /**
         * Shared by every SlowModel instance: index 0 holds the first editor's listener and index
         * 1 the second's, in the order the saves were started.
         */
        static final List<OnSingleResultListener<Boolean>> pending = new ArrayList<>();

        @Override
        public void saveContent(String content, OnSingleResultListener<Boolean> listener) {
            // The listener is kept and never called here, so the save stays pending until the test
            // calls onSuccess or onFailure on it.
            pending.add(listener);
        }
    }

    @BeforeClass
    public static void startStandIn() {
        // Called once before any test of this class runs.
        StandInTestSupport.server();
    }

    @Test
    public void modelSaveWithInterceptedBackClosesWithoutWarning() {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NormalTextEditActivity.class)
                .putExtra(NormalTextEditActivity.EXTRA_INTERCEPT_BACK, true)
                .putExtra(NormalTextEditActivity.EXTRA_CONTENT_TEXT, "窦性心律")
                .putExtra(NormalTextEditActivity.EXTRA_MODEL_CLASS, SavingModel.class);
        // setup() drives the activity through create, start and resume, so its views exist before
        // the text is replaced.
        NormalTextEditActivity<?> editor = Robolectric.buildActivity(NormalTextEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editText)).setText("窦性心律，正常心电图");
        ((View) ((NormalTitleBar) editor.findViewById(R.id.titleBar)).getRightTv().getParent()).performClick();

        assertEquals("窦性心律，正常心电图", SavingModel.saved);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The save closes the editor on its own even though back interception is on.
        assertTrue(editor.isFinishing());
        // Every dialog shown during the test is checked, so a progress or leave warning that
        // stayed up would fail here.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("no dialog is left showing", !d.isShowing());
        }
    }

    /** The user leaves two editors while their saves are pending; one save succeeds, one fails. */
    @Test
    public void saveResultsArrivingAfterLeavingAreTakenQuietly() {
        // The list is static, so listeners left by an earlier run in the same process would shift
        // the indexes used below.
        SlowModel.pending.clear();
        for (int i = 0; i < 2; i++) {
            Intent edit = new Intent(RuntimeEnvironment.getApplication(), NormalTextEditActivity.class)
                    .putExtra(NormalTextEditActivity.EXTRA_CONTENT_TEXT, "窦性心律")
                    .putExtra(NormalTextEditActivity.EXTRA_MODEL_CLASS, SlowModel.class);
            ActivityController<NormalTextEditActivity> editor = Robolectric.buildActivity(NormalTextEditActivity.class, edit).setup();
            ((View) ((NormalTitleBar) editor.get().findViewById(R.id.titleBar)).getRightTv().getParent()).performClick();
            // Each editor is destroyed while its save is still pending, so the results below reach
            // an editor that no longer exists.
            editor.pause().stop().destroy();
        }

        // Each result is checked through the latest toast: the success text first, then the
        // failure text for the second editor.
        SlowModel.pending.get(0).onSuccess(true);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        SlowModel.pending.get(1).onFailure(new IOException("网络异常"));
        assertEquals("保存失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
