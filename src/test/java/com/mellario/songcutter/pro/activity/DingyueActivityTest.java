/*
 * Drives the subscription screen under Robolectric. Without a valid product, each of the three
 * plan buttons raises one more failure toast and leaves the screen open. The explanation entry
 * starts a second activity, and its whole view tree is searched for three feature texts. Back then
 * finishes the screen. When the product is marked valid in the shared payment config before the
 * screen is built, the period label shows the expiry date read from that same config instead of
 * the offer text.
 */
package com.mellario.songcutter.pro.activity;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.mellario.songcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscription screen and its explanation. */
@RunWith(RobolectricTestRunner.class)
public class DingyueActivityTest {

    /**
     * Gathers the text of every TextView under the view, depth first and one per line, so a test
     * can search a whole window without knowing its layout. For a view that is not a group, the
     * loop condition fails on its first check, which ends the recursion.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void unpaidPlansFailAndTheExplanationShowsItsThreeTexts() {
        DingyueActivity sub = Robolectric.buildActivity(DingyueActivity.class).setup().get();
        assertEquals("VIP限时降价：订阅提供以下时间段", ((TextView) sub.findViewById(R.id.shijianduan)).getText().toString());
        int[] plans = {R.id.oneMonth_pay, R.id.threeMonth_pay, R.id.oneYear_pay};
        for (int i = 0; i < plans.length; i++) {
            sub.findViewById(plans[i]).performClick();
            // Idles the main looper so a toast posted by the click is counted before the check.
            // The count rises by one per plan, so it reads 3 after the third click.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(sub.isFinishing());

        sub.findViewById(R.id.dingyueshuoming).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed into a freshly built explanation screen.
        DingYueShuoMingActivity info = Robolectric.buildActivity(DingYueShuoMingActivity.class,
                shadowOf(sub).getNextStartedActivity()).setup().get();
        String shown = texts(info.getWindow().getDecorView());
        for (String text : new String[]{"不限次数剪辑音频", "不限次数合并歌曲", "移除底部广告，完美体验"}) {
            // The collected text is the failure message, so a miss shows what the window did
            // contain.
            assertTrue(shown, shown.contains(text));
        }
        sub.findViewById(R.id.iv_back).performClick();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void aValidSubscriptionShowsItsEndDate() {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the screen is built, because the label is checked right after setup and must
        // already reflect the valid product.
        AliPayCommonConfig.sharedCommonConfig.setProductValidForTest(app, true);
        DingyueActivity sub = Robolectric.buildActivity(DingyueActivity.class).setup().get();
        assertEquals("订阅有效期：" + AliPayCommonConfig.sharedCommonConfig.getDeadTime(app),
                ((TextView) sub.findViewById(R.id.shijianduan)).getText().toString());
    }
}
