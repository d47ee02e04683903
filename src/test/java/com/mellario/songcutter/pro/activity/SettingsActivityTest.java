/*
 * Checks the settings screen under Robolectric. The first test reaches it through the home
 * screen's settings button: its list shows one group already expanded, the rows open the
 * subscription screen, an email chooser and a rating dialog, and the up arrow leads to the home
 * screen. The second test opens it directly and checks that the survey row hides once the survey
 * screen's last button is pressed and the settings screen comes back to the front. click is the
 * shared helper that taps a list row by position and returns the intent that the tap started, or
 * null if it started none.
 */
package com.mellario.songcutter.pro.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cysano.common.feedback.activity.WenJuanActivity;
import com.mellario.songcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static Intent click(SettingsActivity settings, ExpandableListView list, int position) {
        // The same index serves as the child view index and as the list position, which holds only
        // while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void oneOpenGroupWhoseRowsOpenSubscriptionMailAndRating() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings screen is started from the home screen's button, so the intent used below
        // is the one the app builds.
        home.findViewById(R.id.setting_ib).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ExpandableListView list = settings.findViewById(R.id.my_expandableListView);
        // A single group that starts expanded puts the header at position 0 and its three rows at
        // 1 to 3.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's label is the first child of its row view; the header and the rows are
            // read the same way.
            rows.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(Arrays.asList("通用", "VIP专享（限时降价）", "意见反馈", "给我们评分"), rows);

        assertEquals(DingyueActivity.class.getName(), click(settings, list, 1).getComponent().getClassName());
        // The feedback row starts a chooser rather than a mail app, and the mail intent sits
        // inside it as EXTRA_INTENT.
        Intent chooser = click(settings, list, 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The subject must contain the app name with its version; the subject is also the failure
        // message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("音频剪辑(1.0)"));
        // The rating row starts no activity, so the returned intent is ignored and the shown
        // AlertDialog is checked instead.
        click(settings, list, 3);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());

        // The toolbar's up arrow goes up to the home screen (closing is the system's part).
        assertEquals(MainActivity.class.getName(), settings.getSupportParentActivityIntent().getComponent().getClassName());
        // onSupportNavigateUp returns true when the up navigation was handled.
        assertTrue(settings.onSupportNavigateUp());
    }

    @Test
    public void surveyRowOpensTheSurveyAndHidesOnceItIsCompleted() {
        // Opened without the home screen, because this test needs only the survey row.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        View row = controller.get().findViewById(R.id.wenjuanLayout);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WenJuanActivity.class.getName(), open.getComponent().getClassName());
        // Pausing and stopping the settings screen stands for it going behind the survey screen.
        controller.pause().stop();
        WenJuanActivity survey = Robolectric.buildActivity(WenJuanActivity.class, open).setup().get();
        // The survey page is the first child of the content frame, and its last child is pressed
        // as the completing button.
        ViewGroup page = (ViewGroup) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) page.getChildAt(page.getChildCount() - 1)).performClick();
        // The row is hidden only after restart and resume, so the completion shows up when the
        // screen returns to the front.
        controller.restart().resume();
        assertEquals(View.GONE, row.getVisibility());
    }
}
