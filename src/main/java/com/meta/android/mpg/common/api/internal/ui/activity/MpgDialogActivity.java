/*
 * Shows a small dialog activity whose layout is chosen by an integer type extra: 1 play limit, 2
 * recharge limit, 3 quit confirm, 4 real-name hint, 11 not-logged-in hint. The static starters
 * store the data bean and the result listener in static fields and then launch the activity.
 * handleIntent runs from both onCreate and onNewIntent. It binds the views, reads type and reason,
 * replaces missing beans with empty ones and calls the matching show method. Each show method
 * switches between the hint list and the single content text, sets the texts and buttons, and
 * wires click handlers that report (type, button, reason) and finish. Reports go through
 * dispatchButtonClick, except in the not-logged-in hint, whose handlers call the listener
 * themselves.
 */
package com.meta.android.mpg.common.api.internal.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.meta.android.mpg.common.core.ChannelState;
import com.meta.android.mpg.common.core.ResourceUtil;
import com.meta.android.mpg.common.api.bean.PlayGameBeans;
import com.meta.android.mpg.common.api.login.PluginBridge;
import com.meta.android.mpg.common.api.login.RealNameManager;
import com.meta.android.mpg.common.api.login.UserSession;
import com.meta.android.mpg.common.util.DisplayUtils;
import com.meta.android.mpg.common.util.Logger;
import com.meta.android.mpg.common.util.StyleUtils;

public class MpgDialogActivity extends Activity {
    /**
     * Tag passed to Logger for every log line of this class.
     */
    private final static String tag = "MpgDialogActivity";
    /**
     * Dialog kind taken from the "extra_int_type" extra. It defaults to 0 when the extra is
     * absent, and 0 matches no case in handleIntent.
     */
    private int type = 0;
    /**
     * Reason code read from "extra_int_reason". The quit confirm dialog switches on it, and the
     * quit confirm and not-logged-in click handlers report it.
     */
    private int reason = 0;
    private TextView titleView;
    private TextView rightButton;
    private TextView leftButton;
    private TextView hintFirst;
    private TextView hintSecond;
    private TextView hintThird;
    private TextView hintFourth;
    private TextView contentView;
    private TextView detailView;
    private Space spacer;
    private LinearLayout warnLayout; // Warning container
    private FrameLayout dialogLayout; // Dialog main layout container
    private LinearLayout contentLayout; // Content container
    private LinearLayout hintLayout; // Tips container
    /**
     * Static, so it outlives any one activity instance. It is set only by startPlayLimit and is
     * never cleared, so later dialogs (the real-name hint and the link listener) read whichever
     * bean was stored last, or the empty bean that handleIntent creates.
     */
    private static PlayGameBeans.PlayGameBean playGameBean;
    /**
     * Set only by startRechargeLimit and kept across instances in the same way as playGameBean.
     * handleIntent substitutes an empty PlayGameLimit when it is null.
     */
    private static PlayGameBeans.PlayGameLimit rechargeBean;
    /**
     * Shared by all dialogs. Each starter overwrites it, but only when its context is non-null, so
     * every click reports to the most recently registered listener.
     */
    private static ResultListener resultListener;

    /**
     * Callback handed to StyleUtils.linkText so that tapping the notice link inside a hint or
     * detail text reaches this activity.
     */
    public interface LinkClickListener {
        void onLinkClick(View view);
    }

    /**
     * button is 1 for the left button, 2 for the right button and 3 for the notice link. type is
     * the dialog kind that was passed in, except that the link listener always sends 1.
     */
    public interface ResultListener {
        void onButtonClick(int type, int button, int reason);
    }

    /**
     * When an existing instance receives a new intent, the whole dialog is rebuilt from that
     * intent, and the type and reason fields are overwritten.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same setup path as onCreate, minus inflating the layout, which the instance already has.
        handleIntent(intent);
    }

    /**
     * Shared by every dialog that shows the notice link. The dialog stays open after the web page
     * is launched.
     */
    private LinkClickListener linkListener = new LinkClickListener() {
        @Override
        public void onLinkClick(View v) {
            // 跳转到实名简介页
                MpgWebActivity.start(MpgDialogActivity.this, "http://webcdn.example/app/userAgreement/certification.html", ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"));
                // Always reports type 1 with the stored play bean's reason, even when the link
                // sits in a recharge or real-name dialog.
                dispatchButtonClick(1, 3, playGameBean.getCanNotPlayReason());
        }
    };

    /**
     * Opens the real-name hint (type 4). No reason extra is added, so the reason field reads 0.
     */
    public static void start(Context context, ResultListener listener) {
        if (context != null) {
            Intent intent = new Intent(context, MpgDialogActivity.class);
            intent.putExtra("extra_int_type", 4);
            // A context that is not an Activity has no task to join, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start the activity from it.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Stored only when the context is non-null. A null context starts nothing and leaves
            // the previous listener in place.
            resultListener = listener;
        }
    }

    /**
     * Opens the not-logged-in hint (type 11), again without a reason extra.
     */
    public static void startNotLoginHint(Context context, ResultListener listener) {
        if (context != null) {
            Intent intent = new Intent(context, MpgDialogActivity.class);
            intent.putExtra("extra_int_type", 11);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            resultListener = listener;
        }
    }

    /**
     * Play-limit dialog (type 1) for the bean's canNotPlayReason.
     */
    public static void startPlayLimit(Context context, PlayGameBeans.PlayGameBean bean, ResultListener listener) {
        // Must be stored before startKind, because handleIntent reads the static bean instead of
        // an intent extra. The bean is stored even if the context is null.
        playGameBean = bean;
        startKind(context, 1, 0, listener);
    }

    /**
     * Recharge-limit dialog (type 2) for the bean's canNotPlayReason.
     */
    public static void startRechargeLimit(Context context, PlayGameBeans.PlayGameLimit bean, ResultListener listener) {
        // Same ordering rule as startPlayLimit: the recharge bean reaches the activity only
        // through this static field.
        rechargeBean = bean;
        startKind(context, 2, 0, listener);
    }

    /**
     * Quit confirm dialog (type 3) for the given reason.
     */
    public static void startQuitConfirm(Context context, int reason, ResultListener listener) {
        // The only starter whose reason extra can be nonzero, and only showPlayQuitConfirm
        // switches on it.
        startKind(context, 3, reason, listener);
    }

    /**
     * Launcher shared by the three typed starters. Unlike start and startNotLoginHint, it always
     * puts the reason extra, which is 0 for the play and recharge limits.
     */
    private static void startKind(Context context, int type, int reason, ResultListener listener) {
        if (context != null) {
            Intent intent = new Intent(context, MpgDialogActivity.class);
            intent.putExtra("extra_int_type", type);
            intent.putExtra("extra_int_reason", reason);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            resultListener = listener;
        }
    }

    /**
     * Fills the hint list for the play-limit dialog according to the bean's canNotPlayReason.
     * Two-button cases offer quit on the left and login or authentication on the right, while
     * cases 3 and 4 keep only a quit button on the right.
     */
    @SuppressLint("StringFormatMatches")
    private void showPlayLimit() {
        // Fixes the card at 280dp wide and lets its height follow the content. The same sizing is
        // repeated in every show method.
        warnLayout.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.WHITE));

        // Play-limit dialogs use the numbered hint lines, not the single content text used by the
        // other dialogs.
        contentLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);

        // Guarantees a bean before the switch and before the click handlers read it.
        if (playGameBean == null) {
            playGameBean = new PlayGameBeans.PlayGameBean();
        }

        // Any reason other than 1 to 5 reaches the default branch and finishes the activity. The
        // button styling and listeners after the switch are still applied.
        switch (playGameBean != null ? playGameBean.getCanNotPlayReason() : 0) {
            case 5:// 如果未实名认证
                titleView.setText(ResourceUtil.getStringValue(this, "mpg_title_play_limit"));
                if (playGameBean == null) {
                    playGameBean = new PlayGameBeans.PlayGameBean();
                }
                // Character ranges to highlight in the formatted night text, measured from the
                // fixed text around the hours. With pmHour 22 and amHour 8, the night span is {4,
                // 7} and the morning span is {11, 13}. Both spans shift with the digit count of
                // pmHour, so the highlighting depends on the layout of the format string.
                int[] nightSpan = {4, (String.valueOf(playGameBean.getPmHour()).length() + 5)};
                int[] morningSpan = {(String.valueOf(playGameBean.getPmHour()).length() + 9), (String.valueOf(playGameBean.getPmHour()).length() + 9 + String.valueOf(playGameBean.getAmHour()).length() + 1)};
                // Arguments go in pmHour, amHour order. The offsets above assume the placeholders
                // appear in that order.
                String nightLimitText = String.format(ResourceUtil.getStringValue(this, "mpg_hint_two_night_auth"), playGameBean.getPmHour(), playGameBean.getAmHour());
                // Highlights characters 4 to 8 of the fixed first hint, whatever its wording.
                hintFirst.setText(StyleUtils.highlightText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_one_auth"), 4, 8));
                hintSecond.setText(StyleUtils.highlightSpans(nightLimitText, new int[][]{nightSpan, morningSpan}));
                // "3." is inserted as the numbering prefix of the notice line. linkText makes the
                // notice title tappable and routes taps to linkListener.
                hintThird.setText(StyleUtils.linkText(String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_notice"), "3."), ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"), linkListener));
                // Without LinkMovementMethod the clickable span would not receive taps. The
                // transparent highlight color removes the tinted background shown while the link
                // is pressed.
                hintThird.setMovementMethod(LinkMovementMethod.getInstance());
                hintThird.setHighlightColor(Color.TRANSPARENT);
                hintFourth.setVisibility(View.GONE);
                rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_auth"));
                leftButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_quit"));
                leftButton.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.VISIBLE);
                break;

            case 1:// 如果尚未登录
                Logger.log(tag, "Constants.REASON_PLAY_NO_LOGIN");
                titleView.setText(ResourceUtil.getStringValue(this, "mpg_title_play_all"));
                rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_login"));
                leftButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_quit"));
                // 设置提示
                hintFirst.setText(StyleUtils.highlightText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_one_login"), 4, 8));
                // A duration limit of 0 falls back to 60: a bean with 0 shows 60, and one with 90
                // shows 90. Characters 4 to 6 of the formatted text are highlighted.
                hintSecond.setText(StyleUtils.highlightText(String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_two_fifteen_days"), playGameBean.getDurationLimit() != 0 ? playGameBean.getDurationLimit() : 60),  4, 6));
                hintThird.setText(StyleUtils.linkText(String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_notice"), "3."), ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"), linkListener));
                hintThird.setMovementMethod(LinkMovementMethod.getInstance());
                hintThird.setHighlightColor(Color.TRANSPARENT);
                hintFourth.setVisibility(View.GONE);
                leftButton.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.VISIBLE);
                break;

            // Three hint lines are already used here, so the notice link moves to the fourth line
            // and is numbered "4.".
            case 3:// 工作日与节假日时长限制，只能退出
                titleView.setText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_title_play_limit"));
                if (playGameBean == null) {
                    playGameBean = new PlayGameBeans.PlayGameBean();
                }

                String singleLimitText = String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_two_weekdays"), playGameBean.getWeekdaysDuration());
                String singleHolidayText = String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_three_holiday"), playGameBean.getHolidayDuration());

                hintFirst.setText(StyleUtils.highlightText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_one_tomorrow"), 4, 6));
                // Everything from index 13 to the end of the weekday text is highlighted, so the
                // text must be longer than 13 characters once formatted.
                hintSecond.setText(StyleUtils.highlightText(singleLimitText, 13, singleLimitText.length()));
                // The holiday line is highlighted from index 8 to its end.
                hintThird.setText(StyleUtils.highlightText(singleHolidayText, 8, singleHolidayText.length()));

                rightButton.setText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_btn_quit"));
                // With the left button and spacer gone, the right button alone closes the dialog,
                // so only button 2 can be reported.
                leftButton.setVisibility(View.GONE);
                spacer.setVisibility(View.GONE);

                hintFourth.setText(StyleUtils.linkText(String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_notice"), "4."), ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"), linkListener));
                hintFourth.setMovementMethod(LinkMovementMethod.getInstance());
                hintFourth.setHighlightColor(Color.TRANSPARENT);
                // hintFourth is turned on explicitly because the other cases hide it, and a
                // rebuilt dialog may have hidden it earlier.
                hintFourth.setVisibility(View.VISIBLE);
                break;

            case 2:// 单次游戏限制
                titleView.setText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_title_play_single_today"));

                hintFirst.setText(StyleUtils.highlightText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_one_auth"), 4, 8));
                hintSecond.setText(StyleUtils.highlightText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_two_tomorrow"), 4, 6));
                hintThird.setText(StyleUtils.linkText(String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_notice"), "3."), ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"), linkListener));
                hintThird.setMovementMethod(LinkMovementMethod.getInstance());
                hintThird.setHighlightColor(Color.TRANSPARENT);
                hintFourth.setVisibility(View.GONE);

                rightButton.setText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_btn_auth"));
                leftButton.setText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_btn_quit"));
                leftButton.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.VISIBLE);
                break;

            // Same highlight arithmetic as case 5, applied to the same night format string. Only
            // the first hint and the buttons differ.
            case 4:// 不在可游戏时段内，只能退出
                titleView.setText(ResourceUtil.getStringValue(this, "mpg_title_play_limit"));
                hintFirst.setText(StyleUtils.highlightText(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_one_out_period"), 4, 8));
                if (playGameBean == null) {
                    playGameBean = new PlayGameBeans.PlayGameBean();
                }
                int[] nightSpan2 = {4, (String.valueOf(playGameBean.getPmHour()).length() + 5)};
                int[] morningSpan2 = {(String.valueOf(playGameBean.getPmHour()).length() + 9), (String.valueOf(playGameBean.getPmHour()).length() + 9 + String.valueOf(playGameBean.getAmHour()).length() + 1)};
                String nightLimitText2 = String.format(ResourceUtil.getStringValue(this, "mpg_hint_two_night_auth"), playGameBean.getPmHour(), playGameBean.getAmHour());

                hintSecond.setText(StyleUtils.highlightSpans(nightLimitText2, new int[][]{nightSpan2, morningSpan2}));
                hintThird.setText(StyleUtils.linkText(String.format(ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_hint_notice"), "3."), ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"), linkListener));
                hintThird.setMovementMethod(LinkMovementMethod.getInstance());
                hintThird.setHighlightColor(Color.TRANSPARENT);
                hintFourth.setVisibility(View.GONE);
                rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_quit"));
                leftButton.setVisibility(View.GONE);
                spacer.setVisibility(View.GONE);
                break;

            default:
                finish();
                break;
        }
        // Applied after the switch, so every case, including default, gets the same grey left and
        // orange right rounded buttons.
        leftButton.setTextColor(Color.parseColor("#4A4A4A"));
        leftButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#EEEEEE")));
        rightButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#FF9500")));

        // Both handlers report type 1 with the bean's reason before finishing, so the caller
        // receives the result even though the activity closes immediately.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonClick(1, 1, playGameBean.getCanNotPlayReason());
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonClick(1, 2, playGameBean.getCanNotPlayReason());
                finish();
            }
        });
    }


    /**
     * Shows one line of content text chosen by the recharge bean's reason (100 to 104). Only 100
     * keeps two buttons (cancel and login). Every other listed reason shows a single cancel button
     * on the right, and an unlisted reason finishes the activity.
     */
    public void showRechargeLimit() {
        warnLayout.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.WHITE));

        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);

        // Never null after handleIntent, but a directly invoked call could still find it null, and
        // then the dialog finishes.
        if (rechargeBean != null) {
            switch (rechargeBean.getCanNotPlayReason()) {
                case 100:
                    contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_prohibited_guest_charge_money"));

                    rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_login"));
                    leftButton.setText(ResourceUtil.getStringValue(this, "mpg_cancel"));
                    leftButton.setVisibility(View.VISIBLE);
                    spacer.setVisibility(View.VISIBLE);
                    break;


                case 101:
                    contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_prohibited_not_identify"));

                    rightButton.setText(ResourceUtil.getStringValue(this, "mpg_cancel"));
                    leftButton.setVisibility(View.GONE);
                    spacer.setVisibility(View.GONE);
                    break;

                case 102:
                    contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_prohibited_charge_money"));

                    rightButton.setText(ResourceUtil.getStringValue(this, "mpg_cancel"));
                    leftButton.setVisibility(View.GONE);
                    spacer.setVisibility(View.GONE);
                    break;

                case 104:
                    contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_prohibited_once_charge_money"));

                    rightButton.setText(ResourceUtil.getStringValue(this, "mpg_cancel"));
                    leftButton.setVisibility(View.GONE);
                    spacer.setVisibility(View.GONE);
                    break;

                case 103:
                    contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_prohibited_continue_charge_money"));

                    rightButton.setText(ResourceUtil.getStringValue(this, "mpg_cancel"));
                    leftButton.setVisibility(View.GONE);
                    spacer.setVisibility(View.GONE);
                    break;

                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }

        // Set up even on the paths that already called finish. Unlike in the play-limit dialog,
        // the notice link text comes from "mpg_activity_detail" without a numbering prefix.
        detailView.setVisibility(View.VISIBLE);
        detailView.setText(StyleUtils.linkText(ResourceUtil.getStringValue(this, "mpg_activity_detail"), ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"), linkListener));
        detailView.setMovementMethod(LinkMovementMethod.getInstance());
        detailView.setHighlightColor(Color.TRANSPARENT);

        leftButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#EEEEEE")));
        rightButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#FF9500")));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports type 2 with the recharge reason, for example (2, 1, 100) for cancel in
                // the guest case.
                dispatchButtonClick(2, 1, rechargeBean.getCanNotPlayReason());
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonClick(2, 2, rechargeBean.getCanNotPlayReason());
                finish();
            }
        });
    }



    /**
     * Asks for confirmation before quitting, using the reason passed to startQuitConfirm. Reason 1
     * offers login, reasons 5 and 2 offer authentication, and any other reason, including the
     * default 0, finishes the activity.
     */
    private void showPlayQuitConfirm() {
        warnLayout.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.WHITE));

        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);

        switch (reason) {
            case 1: // 如果用户尚未登录的话
                contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_quit_confirm"));

                rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_login"));
                leftButton.setText(ResourceUtil.getStringValue(this, "mpg_cancel"));
                leftButton.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.VISIBLE);
                break;

            case 5: // 如果用户未实名认证的话
            case 2: // 如果是单次游戏限制的话
                contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_quit_confirm"));

                rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_auth"));
                leftButton.setText(ResourceUtil.getStringValue(this, "mpg_cancel"));
                leftButton.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.VISIBLE);
                break;

            default:
                finish();
                break;
        }
        // Hidden explicitly because an earlier dialog built on the same instance may have shown
        // it.
        detailView.setVisibility(View.GONE);

        leftButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#EEEEEE")));
        rightButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#FF9500")));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason field is read when the button is clicked, so a new intent delivered
                // to this instance before the click changes the reported reason.
                dispatchButtonClick(3, 1, reason);
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonClick(3, 2, reason);
                finish();
            }
        });
    }

    /**
     * Fixed real-name prompt with no branching on any bean. Its buttons report type 4, which
     * dispatchButtonClick treats specially.
     */
    private void showRealNameHint() {
        warnLayout.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.WHITE));
        // 切换到内容布局
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        // 设置标题
        contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_hint_auth"));
        // 设置按钮
        rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_perfect_auth"));
        leftButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_other_game"));
        leftButton.setVisibility(View.VISIBLE);
        spacer.setVisibility(View.VISIBLE);
        // 设置详情
        detailView.setVisibility(View.VISIBLE);
        // The notice link uses "mpg_show_detail" as its surrounding text and reports through
        // linkListener as type 1.
        detailView.setText(StyleUtils.linkText(ResourceUtil.getStringValue(this, "mpg_show_detail"), ResourceUtil.getStringValue(MpgDialogActivity.this, "mpg_real_name_notice"), linkListener));
        detailView.setMovementMethod(LinkMovementMethod.getInstance());
        detailView.setHighlightColor(Color.TRANSPARENT);
        // 创建背景
        leftButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#EEEEEE")));
        rightButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#FF9500")));
        // 设置按钮监听
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason comes from the last stored play bean, not from this dialog's own
                // reason field.
                dispatchButtonClick(4, 1, playGameBean.getCanNotPlayReason());
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonClick(4, 2, playGameBean.getCanNotPlayReason());
                finish();
            }
        });
    }

    /**
     * Login prompt whose handlers skip dispatchButtonClick: they always act through PluginBridge,
     * whatever ChannelState reports, and then notify the listener with type 11.
     */
    private void showNotLoginHint() {
        warnLayout.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.WHITE));

        // 切换到内容布局
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);

        // 设置标题
        contentView.setText(ResourceUtil.getStringValue(this, "mpg_title_not_login_meta"));
        // 设置按钮
        rightButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_login"));
        leftButton.setText(ResourceUtil.getStringValue(this, "mpg_btn_quit"));
        leftButton.setVisibility(View.VISIBLE);
        spacer.setVisibility(View.VISIBLE);
        // 设置详情
        detailView.setVisibility(View.GONE);
        // 创建背景
        leftButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#EEEEEE")));
        rightButton.setBackground(StyleUtils.createRoundBackground(DisplayUtils.dp2px(this, 20), Color.parseColor("#FF9500")));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes before the plugin goes home. The listener is notified
                // regardless of goHome's result, unlike the type 4 path in dispatchButtonClick.
                finish();
                PluginBridge.getInstance().goHome();
                if (resultListener != null) {
                    // reason is 0 here because startNotLoginHint sends no reason extra.
                    resultListener.onButtonClick(11, 1, reason);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // 点击登录
                PluginBridge.getInstance().login();
                if (resultListener != null) {
                    resultListener.onButtonClick(11, 2, reason);
                }
            }
        });
    }

    /**
     * Routes a click. When the channel is disabled, the listener always gets the result. When it
     * is enabled, type 4 button 1 tries goHome and notifies the listener only if goHome returns
     * false; type 4 button 2 starts real-name verification and notifies no one; type 4 button 3
     * does nothing; every other type is broadcast. For example, a play-limit quit click in channel
     * mode becomes a broadcast.
     */
    private void dispatchButtonClick(int type, int button, int reason) {
        if (ChannelState.isEnabled()) {
            if (type == 4) {
                if (button == 1) {
                    if (!PluginBridge.getInstance().goHome()) {
                        if (resultListener != null) {
                            resultListener.onButtonClick(type, button, reason);
                        }
                    }
                } else if (button == 2) {
                    // A null second argument is passed, so no completion callback is registered
                    // here and resultListener is not told.
                    RealNameManager.getInstance().startRealName(this, null);
                }

            } else {
                sendButtonBroadcast(type, button, reason);
            }
        } else {
            if (resultListener != null) {
                resultListener.onButtonClick(type, button, reason);
            }
        }
    }

    /**
     * Packs the click into a broadcast with the app key and current channel. If PluginBridge
     * reports that sending failed, the listener gets the click directly instead.
     */
    private void sendButtonBroadcast(int type, int button, int reason) {
        Intent intent = new Intent("com.meta.sdk.BUTTON_CLICK");
        intent.putExtra("extra_int_type", type);
        intent.putExtra("extra_int_btn_pos", button);
        intent.putExtra("extra_int_reason", reason);
        intent.putExtra("extra_string_pkg_name", UserSession.getInstance().getAppKey());
        intent.putExtra("extra_string_current_pkg", ChannelState.getChannel());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Logs the type, button, reason, app key and channel that go into the broadcast.
        Logger.log(tag, "sendBtnClickBroadcast:" + type, button, reason, UserSession.getInstance().getAppKey(), ChannelState.getChannel());
        if (!PluginBridge.getInstance().sendBroadcast(intent)) {
            if (resultListener != null) {
                resultListener.onButtonClick(type, button, reason);
            }
        }
    }

    /**
     * The layout is looked up by name through ResourceUtil, then the shared intent handling builds
     * the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_mpg_dialog"));
        handleIntent(getIntent());
    }

    // Back is ignored; the dialog closes only through its buttons
    @Override
    public void onBackPressed() {}

    /**
     * Views are looked up again on every intent. Since the layout is inflated only once,
     * onNewIntent finds the same views and reconfigures them in place.
     */
    private void handleIntent(Intent intent) {
        titleView = findViewById(ResourceUtil.getId(this, "tvRealNameTitle"));
        rightButton = findViewById(ResourceUtil.getId(this, "tvRealNameRight"));
        leftButton = findViewById(ResourceUtil.getId(this, "tvRealNameLeft"));
        hintFirst = findViewById(ResourceUtil.getId(this, "tvRealNameHintFirst"));
        hintSecond = findViewById(ResourceUtil.getId(this, "tvRealNameHintSecond"));
        hintThird = findViewById(ResourceUtil.getId(this, "tvRealNameHintThird"));
        hintFourth = findViewById(ResourceUtil.getId(this, "tvRealNameHintFourth"));
        contentView = findViewById(ResourceUtil.getId(this, "tvRealNameContent"));
        detailView = findViewById(ResourceUtil.getId(this, "tvRealNameDetail"));
        spacer = findViewById(ResourceUtil.getId(this, "sRealNameSpace"));
        warnLayout = findViewById(ResourceUtil.getId(this, "layoutWarn"));
        dialogLayout = findViewById(ResourceUtil.getId(this, "flRealNameLayout"));
        contentLayout = findViewById(ResourceUtil.getId(this, "llRealNameContent"));
        hintLayout = findViewById(ResourceUtil.getId(this, "llRealNameHint"));

        // A missing type gives 0, which no case handles, so the layout stays as inflated with no
        // handlers attached.
        this.type = intent.getIntExtra("extra_int_type", 0);
        // Only startQuitConfirm puts this extra, so the other dialogs see 0. In the quit confirm
        // dialog a reason of 0 finishes the activity.
        this.reason = intent.getIntExtra("extra_int_reason", 0);

        // Supplies empty beans so that the show methods and click handlers can read reasons
        // without their own null checks. The stored beans are logged either way.
        if (playGameBean == null) {
            playGameBean = new PlayGameBeans.PlayGameBean();
            Logger.log(tag, "playGameBean == null", playGameBean.toString());
        } else {
            Logger.log(tag, "playGameBean != null", playGameBean.toString());
        }

        if (rechargeBean == null) {
            rechargeBean = new PlayGameBeans.PlayGameLimit();
            Logger.log(tag, "rechargeBean == null", rechargeBean.toString());
        } else {
            Logger.log(tag, "rechargeBean != null", rechargeBean.toString());
        }

        // Each case calls exactly one show method. Types other than 1, 2, 3, 4 and 11 leave the
        // dialog unconfigured.
        switch (type) {
            case 1:
                Logger.log(tag, "showPlayLimit");
                showPlayLimit();
                break;

            case 2:
                Logger.log(tag, "showRechargeLimit");
                showRechargeLimit();
                break;

            case 3:
                Logger.log(tag, "showPlayQuitConfirm");
                showPlayQuitConfirm();
                break;

            case 4:
                Logger.log(tag, "showRealNameHint");
                showRealNameHint();
                break;

            // The only case that is not logged before it is shown.
            case 11:
                showNotLoginHint();
                break;
        }
    }
}
