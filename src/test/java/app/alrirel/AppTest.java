package app.alrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.alrirel.api.GrantPermissionsActivity;
import app.alrirel.core.OpenVpnService;
import app.alrirel.fragments.VPNProfileList;
import app.openconnect2.PhCyber;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import net.openvpn.openvpn.util.Utility;

import standin.Backend;
import standin.VpnHost;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String TWEAKS = "{\"Tweaks\":["
            + "{\"payload_name\":\"Du Http\",\"payload\":\"CONNECT [host]:[port] HTTP/1.1[crlf]X-Online-Host: free.example[crlf][crlf]\",\"category\":\"http\"},"
            + "{\"payload_name\":\"Zone SSL\",\"payload\":\"free.example\",\"category\":\"ssl\"},"
            + "{\"payload_name\":\"Direct\",\"payload\":\"\",\"category\":\"direct\"}]}";
    static VpnHost host;

    Application app;
    SharedPreferences prefs;
    OpenVpnService service;
    MainActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        new Backend(TWEAKS, "[{\"name\":\"Zone 1\"}]", "Maintenance tonight").start();
        host = new VpnHost(Collections.singletonMap("1234", "1234"));
        host.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("server_ip", "127.0.0.1").commit();
        service = Robolectric.buildService(OpenVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void startShowsMainScreen() throws Exception {
        prefs.edit().putString("username", "1234").putInt("current_payload", 2).commit();
        cacheList();
        PreferenceUtils.setPayloadName(app, "Mine");
        PreferenceUtils.setExpire(app, "2027-01-31");
        start();
        Spinner spinner = view(R.id.payloads_spin);
        assertEquals(4, spinner.getCount());
        assertEquals("Mine", spinner.getItemAtPosition(0));
        assertEquals("Zone SSL", spinner.getSelectedItem());
        assertEquals("1234", text(R.id.user));
        assertEquals("Expire Date : 2027-01-31", text(R.id.expiryview));
        assertEquals("Disconnected", text(R.id.status_state));
        assertTrue(view(R.id.user).isEnabled());
    }

    @Test
    public void pinToggleShowsAndHides() {
        start();
        EditText user = view(R.id.user);
        view(R.id.ibPassword).performClick();
        assertFalse(user.getTransformationMethod() instanceof PasswordTransformationMethod);
        view(R.id.ibPassword).performClick();
        assertTrue(user.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void firstStartDownloadsAndCachesList() throws Exception {
        start();
        Spinner spinner = view(R.id.payloads_spin);
        waitFor(() -> spinner.getCount() == 3);
        assertEquals("Du Http", spinner.getItemAtPosition(0));
        String cached = PreferenceUtils.getPayload(app);
        assertFalse(cached.contains("Tweaks"));
        assertEquals(TWEAKS, PhCyber.decrypt("YOUR_SECRET_KEY", "YOUR_SECRET_KEY", cached));
        PreferenceUtils.setPayload(app, "");
        fragment().logIn1();
        waitFor(() -> PreferenceUtils.getPayload(app).equals(cached));
    }

    @Test
    public void undecryptableCacheLeavesListEmpty() throws Exception {
        PreferenceUtils.setPayload(app, "not a cipher text");
        start();
        Spinner spinner = view(R.id.payloads_spin);
        assertEquals(0, spinner.getCount());
        fragment().setPayloadJs(0);
        assertFalse(prefs.contains("isInject"));
        connect("1234");
        waitFor(() -> service.getConnectionState() == OpenVpnService.STATE_CONNECTED);
        view(R.id.reconnect_button).performClick();
        assertRefused(VPNProfileList.lport);
    }

    @Test
    public void choosingPayloadSetsMode() throws Exception {
        cacheList();
        PreferenceUtils.setPayloadName(app, "Mine");
        PreferenceUtils.setCreatedPayload(app, "mine.example");
        PreferenceUtils.setPayloadMethodCategory(app, "ssl");
        start();
        select(1);
        assertTrue(prefs.getBoolean("isInject", false));
        assertTrue(VPNProfileList.payload.startsWith("CONNECT [host]"));
        select(0);
        assertTrue(prefs.getBoolean("isSSL", false));
        assertFalse(prefs.getBoolean("isInject", true));
        assertEquals("mine.example", VPNProfileList.sni);
        select(2);
        assertEquals("free.example", VPNProfileList.sni);
        select(3);
        assertTrue(prefs.getBoolean("isDirect", false));
        assertFalse(prefs.getBoolean("isSSL", true));
        assertEquals(3, prefs.getInt("current_payload", 0));
    }

    void select(int position) {
        Spinner spinner = view(R.id.payloads_spin);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    VPNProfileList fragment() {
        return (VPNProfileList) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    void cacheList() throws Exception {
        PreferenceUtils.setPayload(app, PhCyber.encrypt("YOUR_SECRET_KEY", "YOUR_SECRET_KEY", TWEAKS));
    }

    void startWithList(int position) throws Exception {
        cacheList();
        start();
        select(position);
    }

    void connect(String pin) {
        ((EditText) view(R.id.user)).setText(pin);
        view(R.id.reconnect_button).performClick();
        Intent grant = shadowOf(app).getNextStartedActivity();
        GrantPermissionsActivity consent = Robolectric.buildActivity(GrantPermissionsActivity.class, grant).create().get();
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivity(), Activity.RESULT_OK, null);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        service.onStartCommand(started.get(started.size() - 1), 0, 1);
    }

    @Test
    public void connectWithEmptyPinOnlyToasts() throws Exception {
        start();
        view(R.id.reconnect_button).performClick();
        assertEquals("Username must be not empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(OpenVpnService.STATE_IDLE, service.getConnectionState());
    }

    @Test
    public void directConnectShowsLiveStatusAndDisconnects() throws Exception {
        startWithList(2);
        connect("1234");
        assertEquals("1234", prefs.getString("password", ""));
        waitFor(() -> service.getConnectionState() == OpenVpnService.STATE_CONNECTED);
        assertEquals("Connected", text(R.id.status_state));
        assertEquals("Selected Server : 127.0.0.1", text(R.id.location));
        assertEquals(View.VISIBLE, view(R.id.reconnect_box).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.time_state).getVisibility());
        assertFalse(view(R.id.user).isEnabled());
        service.rxBytes += 10 * 1024;
        service.txBytes += 3 * 1024;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("\u219310 kb/s", text(R.id.speedtextd));
        assertEquals("\u21913 kb/s", text(R.id.speedtextu));
        view(R.id.reconnect_button).performClick();
        assertEquals(OpenVpnService.STATE_IDLE, service.getConnectionState());
        assertEquals("Disconnected", text(R.id.status_state));
        assertTrue(view(R.id.user).isEnabled());
    }

    @Test
    public void refusedLoginShowsInvalidPinOnce() throws Exception {
        startWithList(2);
        connect("9999");
        waitFor(() -> view(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("Invalid Pin!", text(R.id.error));
        waitFor(() -> service.getConnectionState() == OpenVpnService.STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, view(R.id.error).getVisibility());
        service.stopVPN();
        assertEquals(View.GONE, view(R.id.error).getVisibility());
    }

    @Test
    public void httpFrontCarriesTheLogin() throws Exception {
        startWithList(0);
        connect("1234");
        waitFor(() -> service.getConnectionState() == OpenVpnService.STATE_CONNECTED);
        assertTrue(host.lastRequest.startsWith("CONNECT 127.0.0.1:8080 HTTP/1.1\nX-Online-Host: free.example"));
        view(R.id.reconnect_button).performClick();
        assertRefused(VPNProfileList.lport);
    }

    @Test
    public void sslFrontCarriesTheLogin() throws Exception {
        startWithList(1);
        connect("1234");
        waitFor(() -> service.getConnectionState() == OpenVpnService.STATE_CONNECTED);
        assertEquals("[type=host_name (0), value=free.example]", host.lastSni);
        assertTrue(new String(Files.readAllBytes(Utility.CONFIG.toPath())).contains("accept = " + VPNProfileList.slport));
        view(R.id.reconnect_button).performClick();
        assertRefused(VPNProfileList.slport);
    }

    static void assertRefused(int port) throws InterruptedException {
        // A closed server socket lets go of its port once its accept thread wakes.
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return false;
            } catch (IOException expected) {
                return true;
            }
        });
    }

    @Test
    public void menuChecksUpdateAndOpensScreens() throws Exception {
        startWithList(0);
        Spinner spinner = view(R.id.payloads_spin);
        Object before = spinner.getAdapter();
        view(R.id.show_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        click(popup, R.id.check_update);
        waitFor(() -> spinner.getAdapter() != before && prefs.contains("servers"));
        assertEquals(3, spinner.getCount());
        assertTrue(AES.decrypt(prefs.getString("servers", "")).contains("Zone 1"));
        click(popup, R.id.pptp);
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        click(popup, R.id.payload_generator);
        assertEquals(Payload.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    static void click(PopupMenu popup, int id) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void payloadGeneratorPutsCustomPayloadFirst() throws Exception {
        Payload generator = Robolectric.buildActivity(Payload.class).setup().get();
        ((EditText) generator.findViewById(R.id.payload_name)).setText("My Http");
        ((EditText) generator.findViewById(R.id.payload_text)).setText("GET / HTTP/1.1[crlf][crlf]");
        generator.findViewById(R.id.save_payload).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(generator.isFinishing());
        startWithList(0);
        assertEquals("My Http", ((Spinner) view(R.id.payloads_spin)).getItemAtPosition(0));
        assertTrue(prefs.getBoolean("isInject", false));
        assertEquals("GET / HTTP/1.1[crlf][crlf]", VPNProfileList.payload);
    }

    @Test
    public void expiryRefusalShowsForThreeSecondsAndStopsVpn() throws Exception {
        startWithList(2);
        connect("1234");
        waitFor(() -> service.getConnectionState() == OpenVpnService.STATE_CONNECTED);
        fragment().getRecipient();
        waitFor(() -> service.getConnectionState() == OpenVpnService.STATE_IDLE);
        assertEquals("Account expired: renew to connect", text(R.id.error));
        assertEquals("Account expired: renew to connect", text(R.id.expiryview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, view(R.id.error).getVisibility());
    }

    @Test
    public void deviceRegistrationRefusalShowsError() throws Exception {
        start();
        fragment().uploadPhoneUnique();
        waitFor(() -> view(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("This device is not registered", text(R.id.error));
    }

    @Test
    public void noticeOpensDialog() throws Exception {
        start();
        fragment().getNotice();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Notice", dialog.getTitle());
        assertEquals("Maintenance tonight", dialog.getMessage());
    }
}
