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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The text editor with a model class saves through the model and leaves, with back interception on. */
@RunWith(RobolectricTestRunner.class)
public class NormalTextEditTest {

    /** The model a library caller hands in: keeps what it was given and reports success. */
    public static class SavingModel extends NormalTextEditModel {
        static String saved;

        @Override
        public void saveContent(String content, OnSingleResultListener<Boolean> listener) {
            saved = content;
            listener.onSuccess(true);
        }
    }

    @BeforeClass
    public static void startStandIn() {
        StandInTestSupport.server();
    }

    @Test
    public void modelSaveWithInterceptedBackClosesWithoutWarning() {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NormalTextEditActivity.class)
                .putExtra(NormalTextEditActivity.EXTRA_INTERCEPT_BACK, true)
                .putExtra(NormalTextEditActivity.EXTRA_CONTENT_TEXT, "窦性心律")
                .putExtra(NormalTextEditActivity.EXTRA_MODEL_CLASS, SavingModel.class);
        NormalTextEditActivity<?> editor = Robolectric.buildActivity(NormalTextEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editText)).setText("窦性心律，正常心电图");
        ((View) ((NormalTitleBar) editor.findViewById(R.id.titleBar)).getRightTv().getParent()).performClick();

        assertEquals("窦性心律，正常心电图", SavingModel.saved);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("no dialog is left showing", !d.isShowing());
        }
    }
}
