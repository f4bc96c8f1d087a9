package com.fd.selfieintruder.thirdeye;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.*;
import android.content.*;
import android.graphics.*;
import android.hardware.*;
import android.hardware.Camera;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.fd.selfieintruder.thirdeye.activity.*;
import com.fd.selfieintruder.thirdeye.updatemanager.UpdateManager;
import com.fd.selfieintruder.thirdeye.utils.FileUtils;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(FileUtils.INTRUDER_FOLDER);
    private final SharePref sharePref = new SharePref(app);
    private final FakeAppUpdateManager updates = new FakeAppUpdateManager(app);

    @Before
    public void setUp() {
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        UpdateManager.appUpdateManager = updates;
        var front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    private static ActivityController<?> start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    private Activity main() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    private static Intent click(Activity activity, View view) {
        shadowOf(activity).clearNextStartedActivities();
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity open(Activity activity, int id) throws Exception {
        return start(click(activity, activity.findViewById(id))).get();
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> texts(Activity activity) {
        return texts(content(activity), new ArrayList<>());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, AdminReceiver.class)));
        idle(500);
    }

    /** As the system does: counts the failed attempts, then tells the admin receiver. */
    private void failUnlock(int attempts) {
        ReflectionHelpers.setField(app.getSystemService(DevicePolicyManager.class), "mService", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IDevicePolicyManager.class}, (proxy, method, args) -> attempts));
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
    }

    private static RadioGroup choices(Activity settings, int row) {
        settings.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.pic_group);
    }

    private static String checked(RadioGroup group) {
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void startShowsHomeAndAsksForAdminAndPermissions() throws Exception {
        var main = main();
        var screen = main.getWindow().getDecorView();
        var texts = texts(screen, new ArrayList<>());
        System.out.println("Screen: " + texts);
        assertTrue(texts.containsAll(List.of("Intruder selfie", "Unlock time", "Device detector", "Infrared detector", "Settings", "Help", "Uninstall")));
        assertEquals(CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(main).getNextStartedActivity().getAction());
        var picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
    }

    @Test
    public void failedUnlocksTakeThePicturesWithTheFrontCameraAfterTheDelay() {
        sharePref.setPicture(2);
        sharePref.setDelay(1500);
        sharePref.setGallery(true);
        failUnlock(1);
        sharePref.setIntruder(false);
        failUnlock(2);
        sharePref.setIntruder(true);
        failUnlock(2);
        assertEquals(0, folder.list().length);
        idle(1000);
        assertEquals(1, folder.list().length);
        idle(1500);
        assertEquals(2, folder.list().length);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        var notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(IntruderActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        sharePref.setGallery(false);
        failUnlock(3);
        idle(5000);
        assertEquals(4, folder.list().length);
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void adGateOpensTheChosenScreen() throws Exception {
        assertTrue(open(main(), R.id.settings) instanceof SettingActivity);
        assertTrue(open(main(), R.id.device_detector) instanceof DeviceDetectorActivity);
    }

    @Test
    public void photosShowNewestFirstAndATapOpensTheViewerThere() throws Exception {
        var main = main();
        assertEquals(View.VISIBLE, open(main, R.id.intruder_selfie).findViewById(R.id.not_found).getVisibility());
        for (int i = 1; i <= 3; i++) {
            var file = new File(folder, i + ".png");
            Bitmap.createBitmap(i * 8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
            file.setLastModified(i * 100000L);
        }
        var photos = open(main, R.id.intruder_selfie);
        ViewGroup grid = photos.findViewById(R.id.recyclerViewPhotos);
        assertEquals(3, ((ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth());
        var pager = (ViewPager) content(start(click(photos, grid.getChildAt(1))).get());
        assertEquals(16, ((ImageView) pager.getChildAt(0)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void clearAsksThenDeletesEveryPhotoOrSaysEmpty() throws Exception {
        new File(folder, "1.jpg").createNewFile();
        var clear = open(main(), R.id.intruder_selfie).findViewById(R.id.clear);
        clear.performClick();
        press(R.id.no);
        assertEquals(1, folder.list().length);
        clear.performClick();
        press(R.id.yes);
        assertEquals(0, folder.list().length);
        clear.performClick();
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choicesShowTheStoredValueAndOnlyOkStoresTheNewOne() throws Exception {
        var settings = open(main(), R.id.settings);
        assertEquals("1", checked(choices(settings, R.id.number_of_pictures)));
        assertEquals("2", checked(choices(settings, R.id.max_attempt)));
        choices(settings, R.id.picture_delay).getChildAt(2).performClick();
        press(R.id.cancel);
        assertEquals(100, sharePref.getDelay());
        choices(settings, R.id.picture_delay).getChildAt(4).performClick();
        press(R.id.ok);
        assertEquals("500", checked(choices(open(main(), R.id.settings), R.id.picture_delay)));
    }

    @Test
    public void togglesAreStoredAndShownAgain() throws Exception {
        var settings = open(main(), R.id.settings);
        settings.findViewById(R.id.show_notification).performClick();
        settings.findViewById(R.id.gallery).performClick();
        var again = open(main(), R.id.settings);
        assertFalse(((CheckBox) again.findViewById(R.id.check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.gallery)).isChecked());
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        var settings = open(main(), R.id.settings);
        assertEquals("market://details?id=" + app.getPackageName(), click(settings, settings.findViewById(R.id.rate)).getDataString());
    }

    @Test
    public void shareSendsTheTextAndStoreLinkThenCloses() throws Exception {
        var share = open(open(main(), R.id.settings), R.id.share);
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("share third eye\\s+https://\\S+id=" + app.getPackageName()));
        assertTrue(share.isFinishing());
    }

    @Test
    @Config(qualifiers = "es")
    public void languageTapAppliesSpanish() throws Exception {
        shadowOf((ListView) content(open(open(main(), R.id.settings), R.id.language))).performItemClick(1);
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertTrue(texts(main()).contains("Selfie del intruso"));
    }

    @Test
    public void helpShowsSwipeablePages() throws Exception {
        assertEquals(4, ((ViewPager) content(open(main(), R.id.help))).getAdapter().getCount());
    }

    @Test
    public void unlockTimesAreListedNewestFirst() throws Exception {
        var main = main();
        assertEquals(List.of("No unlock recorded"), texts(open(main, R.id.unlock_time)));
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        Thread.sleep(1000);
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        var times = texts(open(main, R.id.unlock_time));
        var format = DateFormat.getDateTimeInstance();
        assertTrue(format.parse(times.get(0)).after(format.parse(times.get(1))));
    }

    @Test
    public void deviceDetectorShowsTheFieldAndStopsListening() throws Exception {
        var sensors = shadowOf(app.getSystemService(SensorManager.class));
        var sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(sensor);
        var main = main();
        var detector = start(click(main, main.findViewById(R.id.device_detector)));
        var event = SensorEventBuilder.newBuilder().setSensor(sensor);
        sensors.sendSensorEventToListeners(event.setValues(new float[]{0, 60, 80}).build());
        assertEquals(List.of("100.0 µT"), texts(detector.get()));
        sensors.sendSensorEventToListeners(event.setValues(new float[]{0, 0, 101}).build());
        assertEquals(List.of("101.0 µT\nDevice near"), texts(detector.get()));
        detector.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void infraredPreviewsTheFrontCameraAndReleasesIt() throws Exception {
        var main = main();
        assertEquals(List.of("No camera, or no permission to use it"), texts(open(main, R.id.infrared_detector)));
        shadowOf(app).grantPermissions(CAMERA);
        var infrared = start(click(main, main.findViewById(R.id.infrared_detector)));
        var preview = (SurfaceView) content(infrared.get());
        shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(infrared.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        infrared.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void uninstallRevokesAdminFirstThenOpensTheUninstallPrompt() throws Exception {
        var admin = new ComponentName(app, AdminReceiver.class);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(app).grantPermissions(CAMERA, android.Manifest.permission.POST_NOTIFICATIONS);
        var main = main();
        assertNull(shadowOf(main).getLastRequestedPermission());
        var uninstall = main.findViewById(R.id.uninstall);
        assertNull(click(main, uninstall));
        assertEquals("package:" + app.getPackageName(), click(main, uninstall).getDataString());
        shadowOf(app).checkActivities(true);
        uninstall.performClick();
        assertEquals("Now uninstall from setting/apps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckStartsTheFlexibleFlowOnlyWhenAnUpdateIsAvailable() throws Exception {
        main();
        assertFalse(updates.isConfirmationDialogVisible());
        updates.setUpdateAvailable(2);
        main();
        assertTrue(updates.isConfirmationDialogVisible());
    }
}
