/*
 * Opens each MpgDialogActivity variant the way the SDK does, through its static starter. It takes
 * the intent the starter sent from a plain game activity, builds the dialog from it, and checks
 * its texts, coloured spans and the listener's report. The listener records every click as type,
 * button and reason. The observed types are 11 for not-logged-in, 4 for real-name, 3 for quit, 1
 * for play limit and 2 for recharge limit, with button 1 on the left, 2 on the right and 3 for the
 * notice link. A starter given an unhandled reason yields a dialog that finishes at once.
 */
package com.meta.android.mpg.common.api.internal.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meta.android.mpg.common.api.bean.PlayGameBeans;
import com.meta.android.mpg.common.core.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MpgDialogActivityTest {

    private Activity game;
    /**
     * Each entry is {type, button, reason} as passed to onButtonClick.
     */
    private final List<int[]> clicks = new ArrayList<>();
    private final MpgDialogActivity.ResultListener listener = new MpgDialogActivity.ResultListener() {
        @Override
        public void onButtonClick(int type, int button, int reason) {
            clicks.add(new int[]{type, button, reason});
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MpgDialogActivity opened() {
        // Consumes the intent the starter sent from game and builds the dialog with it, since
        // Robolectric does not launch started activities by itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MpgDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MpgDialogActivity.class, intent).setup().get();
    }

    private static TextView view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    private static String text(Activity activity, String id) {
        return view(activity, id).getText().toString();
    }

    /**
     * A click must produce exactly one report with the given codes and must also finish the
     * dialog.
     */
    private void clickAndExpect(MpgDialogActivity dialog, String id, int type, int button, int reason) {
        clicks.clear();
        view(dialog, id).performClick();
        assertEquals(1, clicks.size());
        assertArrayEquals(new int[]{type, button, reason}, clicks.get(0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void notLoginAndRealNameHintsReportTheirClicks() {
        MpgDialogActivity.startNotLoginHint(game, listener);
        MpgDialogActivity dialog = opened();
        assertEquals("请先登录账号再开始游戏", text(dialog, "tvRealNameContent"));
        assertEquals("去登录", text(dialog, "tvRealNameRight"));
        clickAndExpect(dialog, "tvRealNameRight", 11, 2, 0);

        MpgDialogActivity.start(game, listener);
        dialog = opened();
        assertEquals("根据国家规定，游戏用户需完成实名认证", text(dialog, "tvRealNameContent"));
        assertEquals("玩其他游戏", text(dialog, "tvRealNameLeft"));
        clickAndExpect(dialog, "tvRealNameLeft", 4, 1, 0);
    }

    @Test
    public void noticeLinkOpensTheNoticePage() {
        MpgDialogActivity.start(game, listener);
        MpgDialogActivity dialog = opened();
        // The detail text carries exactly one ClickableSpan, the notice link.
        TextView detail = view(dialog, "tvRealNameDetail");
        Spanned spanned = (Spanned) detail.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("防沉迷说明", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Clicking the link reports type 1, button 3 but leaves the dialog open, unlike the
        // buttons.
        links[0].onClick(detail);
        // type 1, notice link 3; the reason is the static play bean's
        assertEquals(1, clicks.get(0)[0]);
        assertEquals(3, clicks.get(0)[1]);
        assertFalse(dialog.isFinishing());

        // The link starts MpgWebActivity, which shows the notice title and loads the certification
        // page URL into its WebView.
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), intent.getComponent().getClassName());
        MpgWebActivity web = Robolectric.buildActivity(MpgWebActivity.class, intent).setup().get();
        assertEquals("防沉迷说明", text(web, "tvWebTitle"));
        WebView webView = web.findViewById(ResourceUtil.getId(web, "wvWeb"));
        assertEquals("http://webcdn.example/app/userAgreement/certification.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void quitConfirmReasons() {
        // The array is indexed by reason, and nulls fill the unused slots. Reasons 1, 2 and 5 each
        // get their own right-button text, and the reason is echoed back in the report.
        String[] rightTexts = {null, "去登录", "去认证", null, null, "去认证"};
        for (int reason : new int[]{1, 2, 5}) {
            MpgDialogActivity.startQuitConfirm(game, reason, listener);
            MpgDialogActivity dialog = opened();
            assertEquals("确定要退出游戏吗？", text(dialog, "tvRealNameContent"));
            assertEquals(rightTexts[reason], text(dialog, "tvRealNameRight"));
            clickAndExpect(dialog, "tvRealNameRight", 3, 2, reason);
        }
    }

    @Test
    public void playLimitReasons() {
        // The arrays are indexed by reason 1 to 5; index 0 is unused. Reasons 3 to 5 share a
        // title.
        String[] titles = {null, "游客体验时长已用完", "今日游戏时长已用完", "游戏时间限制", "游戏时间限制", "游戏时间限制"};
        String[] seconds = {null, "2.体验45分钟后需登录，15天内仅限一次；", "2.或于明天再来游戏；",
                "2.工作日每日累计游戏时长90分钟", "2.每日21点到次日早7点不能游戏；", "2.每日21点到次日早7点不能游戏；"};
        String[] highlights = {null, "45", "明天", "90分钟", "21点|7点", "21点|7点"};
        for (int reason = 1; reason <= 5; reason++) {
            // The highlighted numbers come from these fields: durationLimit 45 appears for reason
            // 1, and pmHour 21 and amHour 7 appear as the two spans for reasons 4 and 5.
            PlayGameBeans.PlayGameBean bean = new Gson().fromJson("{\"canNotPlayReason\":" + reason
                    + ",\"durationLimit\":45,\"pmHour\":21,\"amHour\":7}", PlayGameBeans.PlayGameBean.class);
            MpgDialogActivity.startPlayLimit(game, bean, listener);
            MpgDialogActivity dialog = opened();
            assertFalse(dialog.isFinishing());
            assertEquals(titles[reason], text(dialog, "tvRealNameTitle"));
            TextView second = view(dialog, "tvRealNameHintSecond");
            assertEquals(seconds[reason], second.getText().toString());
            assertEquals(highlights[reason], highlighted((Spanned) second.getText()));
            if (reason == 3) {
                // For reason 3 the third hint line also carries a highlighted duration, which this
                // bean does not set.
                assertEquals("180分钟", highlighted((Spanned) view(dialog, "tvRealNameHintThird").getText()));
            }
            clickAndExpect(dialog, "tvRealNameRight", 1, 2, reason);
        }
    }

    @Test
    public void rechargeLimitReasons() {
        // The array is indexed by reason minus 100, covering reasons 100 to 104.
        String[] contents = {"游客不能充值，请先登录", "未实名认证的用户不能充值", "未满8周岁的用户不能充值",
                "本月充值金额已达上限", "单次充值金额超出限额"};
        for (int reason = 100; reason <= 104; reason++) {
            PlayGameBeans.PlayGameLimit bean = new Gson().fromJson("{\"canNotPlayReason\":" + reason + "}",
                    PlayGameBeans.PlayGameLimit.class);
            MpgDialogActivity.startRechargeLimit(game, bean, listener);
            MpgDialogActivity dialog = opened();
            assertEquals(contents[reason - 100], text(dialog, "tvRealNameContent"));
            // Only reason 100 offers a login button; every other reason offers a cancel button.
            assertEquals(reason == 100 ? "去登录" : "取消", text(dialog, "tvRealNameRight"));
            clickAndExpect(dialog, "tvRealNameRight", 2, 2, reason);
        }
    }

    @Test
    public void unhandledReasonsCloseTheDialog() {
        // Reason 0 and beans left at their defaults are not handled, so each dialog finishes as
        // soon as it is created.
        MpgDialogActivity.startQuitConfirm(game, 0, listener);
        assertTrue(opened().isFinishing());
        MpgDialogActivity.startPlayLimit(game, new PlayGameBeans.PlayGameBean(), listener);
        assertTrue(opened().isFinishing());
        MpgDialogActivity.startRechargeLimit(game, new PlayGameBeans.PlayGameLimit(), listener);
        assertTrue(opened().isFinishing());
    }

    /**
     * Joins the text under each ForegroundColorSpan with "|" in getSpans order; two spans over
     * "21点" and "7点" give "21点|7点", and no spans give "".
     */
    private static String highlighted(Spanned text) {
        StringBuilder sb = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            sb.append(sb.length() > 0 ? "|" : "").append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return sb.toString();
    }
}
