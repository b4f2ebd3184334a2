/*
 * Runs the SDK login flow under Robolectric against the local LauncherServer that TestSupport
 * provides. Each test seeds server users and the saved-login preferences, calls MpgApi.init and
 * then login with the shared callback, and waits on the results list. A successful login records a
 * four-element list of uid, sid, name and icon, while a failure records an ErrorCode, so tests
 * tell the two apart by type. Dialog steps are followed by taking the next intent the game started
 * and building that activity by hand. tearDown resets the server's maintenance and regional-rule
 * state and closes windows so the next test starts clean.
 */
package com.meta.android.mpg.common.api;

import static com.meta.android.mpg.TestSupport.await;
import static com.meta.android.mpg.TestSupport.windowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.meta.android.mpg.TestSupport;
import com.meta.android.mpg.common.ErrorCode;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgRealNameActivity;
import com.meta.android.mpg.common.api.login.LoginImpl;
import com.meta.android.mpg.common.api.login.MaintainManager;
import com.meta.android.mpg.common.core.MessageUtil;
import com.meta.android.mpg.common.core.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import launcher.LauncherServer;

@RunWith(RobolectricTestRunner.class)
public class MpgApiLoginTest {

    private LauncherServer server;
    private Application app;
    private Activity game;
    /**
     * Answers in arrival order: a List of uid, sid, name, icon for success or an ErrorCode for
     * failure. Helpers clear it before each login, so index 0 is that login's answer.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Index 0 counts the maintenance listener's onStart calls and index 1 its onStop calls. The
     * array is a field of this instance, so the counts start at zero in every test.
     */
    private final int[] actions = new int[2];
    /**
     * One callback serves every login in a test, which is why results must be cleared between
     * logins.
     */
    private final AuthCallback callback = new AuthCallback() {
        @Override
        public void onResult(String uid, String sid, String name, String icon) {
            results.add(Arrays.asList(uid, sid, name, icon));
        }

        @Override
        public void onError(ErrorCode errorCode) {
            results.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // MaintainManager is a singleton, so the listener is re-registered each test to point the
        // counts at this test's actions array.
        MaintainManager.getInstance().setListener(new ActionCallback() {
            @Override
            public void onStart() {
                actions[0]++;
            }

            @Override
            public void onStop() {
                actions[1]++;
            }
        });
        // Drops any after-login callback a previous test left on the singleton, so only tests that
        // set one see it run.
        LoginImpl.getInstance().setAfterLoginCallback(null);
    }

    @After
    public void tearDown() {
        // Maintenance and regional rules stay on the server between tests unless they are cleared
        // here.
        server.setMaintenance(null, null);
        server.setRegionalRule(0, null, null);
        TestSupport.closeWindows();
    }

    /**
     * The game starts with a user saved by an earlier login, as the SDK stores it.
     */
    private LauncherServer.User startGame(String uuid, boolean realNamed) {
        // The session id, name and icon are derived from the uuid; for example "u-rule" gets
        // "sid-u-rule", "name-u-rule" and "icon-u-rule". The success list asserts these values.
        LauncherServer.User user = server.addUser(uuid, "sid-" + uuid, "name-" + uuid, "icon-" + uuid);
        if (realNamed) {
            // With a stored real name, the login skips the type-4 real-name dialog that
            // userWithoutRealNameVerifiesThenLogsIn goes through.
            server.saveRealName(uuid, "张三", "11010519491231002X");
        }
        // meta_uid and meta_sid are written before init, so the SDK finds a saved user and takes
        // the auto-login path.
        app.getSharedPreferences("mpg_sdk", Context.MODE_PRIVATE).edit().putString("meta_uid", uuid)
                .putString("meta_sid", "sid-" + uuid).apply();
        MpgApi.init(app, "app-id", "app-key");
        // The game activity is created after init; savedUserLogsInThroughAutoLogin checks that
        // ActivityHolder then holds it. The returned User lets callers set visitor or blacklisted
        // before logging in.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        return user;
    }

    /**
     * Returns the first answer of a fresh login, either the success list or an ErrorCode. It
     * blocks until the callback fires, so it suits only flows that answer without a dialog click.
     */
    private Object login() {
        results.clear();
        MpgApi.login(game, callback);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private Intent nextStarted(Activity from, Class<?> clazz) {
        // getNextStartedActivity consumes the intent, while peekNextStartedActivity only looks at
        // it. The await calls use peek so this call still finds the intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void savedUserLogsInThroughAutoLogin() {
        startGame("u-saved", true);
        assertEquals(game, ActivityHolder.getInstance().getActivity());
        int[] after = new int[1];
        // The after-login hook must run exactly once for one successful auto login.
        LoginImpl.getInstance().setAfterLoginCallback(() -> after[0]++);

        MpgApi.login(game, callback);
        // The progress window with text in contentTv appears before the result arrives, and it is
        // gone again once the login ends.
        await(() -> "正在登录，请稍候…".equals(windowText(game, "contentTv")));
        await(() -> !results.isEmpty());

        assertEquals(Arrays.asList("u-saved", "sid-u-saved", "name-u-saved", "icon-u-saved"), results.get(0));
        assertEquals(1, after[0]);
        await(() -> windowText(game, "contentTv") == null);
        // The success statistic is posted asynchronously, so the test waits for an event carrying
        // this uuid.
        await(() -> server.getStats().stream().anyMatch(event -> "event_intermodal_sdk_login_success"
                .equals(event.get("kind")) && "u-saved".equals(event.get("uuid"))));
    }

    @Test
    public void unknownUserFailsAutoLogin() {
        // Only a uid is saved and the server has no such user, so auto login fails with
        // ERROR_LOGIN_FAIL_AUTO.
        app.getSharedPreferences("mpg_sdk", Context.MODE_PRIVATE).edit().putString("meta_uid", "u-nobody").apply();
        MpgApi.init(app, "app-id", "app-key");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(ErrorCode.ERROR_LOGIN_FAIL_AUTO, login());
    }

    @Test
    public void authorizeBranches() {
        // Maintenance is set before startGame, so the first login meets it. The HTML in the body
        // exercises the popup's content field.
        server.setMaintenance("停服维护", "今晚<b>22点</b>维护");
        startGame("u-maintain", true);
        assertEquals(ErrorCode.ERROR_LOGIN_FAIL_MAINTAIN, login());
        assertEquals(1, actions[0]);
        await(() -> "停服维护".equals(windowText(game, "maintainTitleTv")));
        // Closing the popup by its button is what triggers the listener's onStop.
        TestSupport.windowView(game, "maintainBtn").performClick();
        assertEquals(1, actions[1]);
        // Maintenance must be cleared here, or the second login would fail on maintenance instead
        // of reaching the blacklist check.
        server.setMaintenance(null, null);

        // A second startGame re-inits with another saved user. The blacklisted flag is set on the
        // server user before login.
        startGame("u-black", true).blacklisted = true;
        assertEquals(ErrorCode.ERROR_LOGIN_FAIL_BLACKLIST, login());
    }

    @Test
    public void regionalRuleSkipsTheVisitorCheck() {
        // The user is a visitor without a real name, yet with regional rule "0" the login still
        // returns the success list.
        startGame("u-rule", false).visitor = true;
        server.setRegionalRule(1, "0", null);
        assertTrue(login() instanceof List);

        // Rule "1" with a comma-separated key list that includes this app's key also lets the
        // visitor through.
        server.setRegionalRule(1, "1", "other-key,app-key");
        assertTrue(login() instanceof List);

        // a type-3 check completes the login at once and reports its own type
        LoginImpl.getInstance().setAfterLoginCallback(() -> { });
        results.clear();
        // checkState is called directly with type 3, outside MpgApi.login, and the answer still
        // reaches the shared callback.
        LoginImpl.getInstance().checkState(3);
        await(() -> !results.isEmpty());
        await(() -> server.getStats().stream().anyMatch(event -> "event_intermodal_sdk_login_success"
                .equals(event.get("kind")) && "3".equals(event.get("login_type"))));
    }

    @Test
    public void visitorSeesTheNotLoggedInDialog() {
        // Unlike the regional-rule test, no rule is set here, so the visitor flag opens dialog
        // type 11 instead of completing the login.
        startGame("u-visitor", true).visitor = true;
        MpgApi.login(game, callback);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = nextStarted(game, MpgDialogActivity.class);
        assertEquals(11, intent.getIntExtra("extra_int_type", 0));

        MpgDialogActivity dialog = Robolectric.buildActivity(MpgDialogActivity.class, intent).setup().get();
        // The right button on the type-11 dialog ends this login with ERROR_LOGIN_FAIL_TOURIST.
        dialog.findViewById(ResourceUtil.getId(dialog, "tvRealNameRight")).performClick();
        await(() -> !results.isEmpty());
        assertEquals(ErrorCode.ERROR_LOGIN_FAIL_TOURIST, results.get(0));
    }

    @Test
    public void userWithoutRealNameVerifiesThenLogsIn() {
        startGame("u-unverified", false);
        // the login waits for the dialog: declining it fails the login once
        MpgDialogActivity dialog = realNameDialog();
        // The left button declines verification. After settle, the list holds exactly one
        // ERROR_LOGIN_FAIL_REAL_NAME, so the failure is reported once.
        dialog.findViewById(ResourceUtil.getId(dialog, "tvRealNameLeft")).performClick();
        await(() -> !results.isEmpty());
        TestSupport.settle();
        assertEquals(Arrays.asList(ErrorCode.ERROR_LOGIN_FAIL_REAL_NAME), results);

        dialog = realNameDialog();
        // The right button opens the real-name screen and reports nothing yet; the login stays
        // pending until the form is submitted.
        dialog.findViewById(ResourceUtil.getId(dialog, "tvRealNameRight")).performClick();
        TestSupport.settle();
        assertTrue(results.isEmpty());
        MpgRealNameActivity screen = Robolectric.buildActivity(MpgRealNameActivity.class,
                nextStarted(game, MpgRealNameActivity.class)).setup().get();
        EditText card = screen.findViewById(ResourceUtil.getId(screen, "etRealNameCard"));
        ((EditText) screen.findViewById(ResourceUtil.getId(screen, "etRealName"))).setText("李四");
        // A 10-digit card number is refused with a toast, and the screen stays open for another
        // try.
        card.setText("1101051949");
        screen.findViewById(ResourceUtil.getId(screen, "btnRealNameSubmit")).performClick();
        await(() -> "invalid name or ID number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // A full 18-character number is accepted, which finishes the screen and completes the
        // pending login once for this user.
        card.setText("110105194912310021");
        screen.findViewById(ResourceUtil.getId(screen, "btnRealNameSubmit")).performClick();

        await(() -> !results.isEmpty());
        assertTrue(screen.isFinishing());
        TestSupport.settle();
        assertEquals(1, results.size());
        assertEquals("u-unverified", ((List<?>) results.get(0)).get(0));
    }

    /**
     * Starts a login and returns the type-4 real-name dialog it opens. It does not wait for a
     * result, because none comes until a button is clicked.
     */
    private MpgDialogActivity realNameDialog() {
        results.clear();
        MpgApi.login(game, callback);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = nextStarted(game, MpgDialogActivity.class);
        assertEquals(4, intent.getIntExtra("extra_int_type", 0));
        return Robolectric.buildActivity(MpgDialogActivity.class, intent).setup().get();
    }

    private Activity launcherReturns(String content, String appKey, String metaUser) {
        Intent intent = new Intent(app, MetaEntryActivity.class);
        intent.putExtra("_metaMsg_sdkVersion", 1);
        intent.putExtra("_metaMsg_appPackage", app.getPackageName());
        intent.putExtra("_metaMsg_appKey", appKey);
        intent.putExtra("_metaMsg_content", content);
        // The checksum is always built over "app-id", so an appKey extra of "other-id" makes it
        // disagree with the message and the entry is refused.
        intent.putExtra("_metaMsg_checksum", MessageUtil.buildMessage(1, app.getPackageName(), "app-id", content));
        intent.putExtra("metaUser", metaUser);
        // Results are cleared before the entry activity is built, so only its answer is seen.
        results.clear();
        return Robolectric.buildActivity(MetaEntryActivity.class, intent).setup().get();
    }

    @Test
    public void launcherLoginReturn() {
        startGame("u-launcher", true);
        server.addUser("u-launcher2", "sid-2", "name-2", "icon-2");
        server.saveRealName("u-launcher2", "王五", "11010519491231002X");
        // A first login with the saved user runs before the launcher hands back a different user,
        // u-launcher2.
        login();
        String content = "MetaApp://sendReq?type=0&extra=13800000000";
        String user = "{\"uid\":\"u-launcher2\",\"sid\":\"sid-2\",\"userName\":\"name-2\",\"userIcon\":\"icon-2\"}";

        // a checksum over another app key is refused: nothing is handed back
        Activity entry = launcherReturns(content, "other-id", user);
        assertTrue(entry.isFinishing());
        TestSupport.settle();
        // settle lets pending work finish, so an empty list means the refused entry really
        // produced no callback.
        assertTrue(results.isEmpty());

        entry = launcherReturns(content, "app-id", user);
        assertTrue(entry.isFinishing());
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("u-launcher2", "sid-2", "name-2", "icon-2"), results.get(0));

        // An empty uid from the launcher fails with ERROR_LOGIN_FAIL_METAAPP and is not sent to
        // the server.
        launcherReturns(content, "app-id", "{\"uid\":\"\"}");
        await(() -> !results.isEmpty());
        assertEquals(ErrorCode.ERROR_LOGIN_FAIL_METAAPP, results.get(0));

        // a user the servers do not know fails the authorize request
        launcherReturns(content, "app-id", "{\"uid\":\"u-x\",\"sid\":\"s\",\"userName\":\"\",\"userIcon\":\"\"}");
        await(() -> !results.isEmpty());
        assertEquals(ErrorCode.ERROR_LOGIN_FAIL_REQUEST_AUTH_ERROR, results.get(0));
    }

    @Test
    public void maintenancePollShowsThePopupAndStopsTheService() {
        startGame("u-poll", true);
        // The server's next-check delay of 60000 is carried into the scheduled service's "time"
        // extra, which must be at least that value.
        server.setNextCheckTime(60000);
        MaintainManager.getInstance().scheduleNextCheck();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertTrue(service.getLongExtra("time", 0) >= 60000);

        server.setMaintenance("临时维护", "稍后再来");
        // The service is run by hand with maintenance active. It shows the popup, fires onStart
        // once, and then stops itself.
        Robolectric.buildService(MaintainService.class, service).create().startCommand(0, 1);
        await(() -> actions[0] == 1 && "临时维护".equals(windowText(game, "maintainTitleTv")));
        assertEquals(MaintainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void maintenanceCheckWithoutAnswerOrActivity() throws Exception {
        startGame("u-quiet", true);
        // an empty answer is no maintenance: the startup check still schedules the next one
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Points mpg.server at the bodiless server for this check only. The finally block restores
        // the LauncherServer URL so later requests reach it again.
        System.setProperty("mpg.server", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            MaintainManager.getInstance().checkMaintainState(true);
            // Even with an empty answer, the startup check (true) still starts the service that
            // schedules the next poll.
            await(() -> shadowOf(app).peekNextStartedService() != null);
        } finally {
            System.setProperty("mpg.server", server.url());
            empty.stop(0);
        }

        // maintenance found with no activity in front and no popup built yet still reaches the
        // listener
        ActivityHolder.getInstance().setActivity(null);
        // Clears the singleton's titleView by reflection, so this check runs as if the popup had
        // never been built.
        Field titleView = MaintainManager.class.getDeclaredField("titleView");
        titleView.setAccessible(true);
        titleView.set(MaintainManager.getInstance(), null);
        server.setMaintenance("夜间维护", "明早恢复");
        MaintainManager.getInstance().checkMaintainState(false);
        // With no activity and no popup, the listener's onStart is still reached.
        await(() -> actions[0] == 1);
    }

    @Test
    public void realNameQueryFromServerAndCache() {
        startGame("u-query", true);
        List<Object> answers = new ArrayList<>();
        com.meta.android.mpg.common.api.login.RealNameManager manager =
                com.meta.android.mpg.common.api.login.RealNameManager.getInstance();

        // The first query goes to the server, so nothing has arrived right after the call returns.
        manager.queryRealName(true, answers::add);
        assertTrue(answers.isEmpty());
        await(() -> !answers.isEmpty());
        assertTrue(manager.isVerified((com.meta.android.mpg.common.api.bean.RealNameResult) answers.get(0)));

        // the cached answer comes at once, without a request
        answers.clear();
        // This answer is delivered synchronously inside the call, which shows it comes from the
        // cache.
        manager.queryRealName(true, answers::add);
        assertEquals(1, answers.size());
        assertTrue(manager.isVerified((com.meta.android.mpg.common.api.bean.RealNameResult) answers.get(0)));

        // another user on this device gets an answer of their own
        startGame("u-query2", false);
        answers.clear();
        manager.queryRealName(true, answers::add);
        await(() -> !answers.isEmpty());
        assertFalse(manager.isVerified((com.meta.android.mpg.common.api.bean.RealNameResult) answers.get(0)));
    }
}
