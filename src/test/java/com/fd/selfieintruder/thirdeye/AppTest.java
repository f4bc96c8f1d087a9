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

import com.fd.selfieintruder.thirdeye.activity.IntruderActivity;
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

    private ActivityController<?> start(Intent intent) {
        var type = ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
    }

    private static Intent click(Activity activity, View view) {
        shadowOf(activity).clearNextStartedActivities();
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app as the launcher does, then taps each id in the screen that the last tap opened. */
    private Activity open(int... ids) {
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        for (int id : ids) {
            activity = start(click(activity, activity.findViewById(id))).get();
        }
        return activity;
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, AdminReceiver.class)));
        idle(500);
    }

    /** As the system does: counts the failed attempts, then tells the admin. */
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
        return text(group.findViewById(group.getCheckedRadioButtonId()));
    }

    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void startShowsHomeAndAsksForAdminAndPermissions() throws Exception {
        var main = open();
        var home = (ViewGroup) content(main);
        var texts = new ArrayList<String>();
        for (int i = 0; i < home.getChildCount(); i++) {
            texts.add(text(home.getChildAt(i)));
        }
        System.out.println("Screen: " + texts);
        assertEquals(List.of("Intruder selfie", "Unlock time", "Device detector", "Infrared detector", "Settings", "Help", "Uninstall"), texts);
        assertEquals(CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(main).getNextStartedActivity().getAction());
        var screen = main.getWindow().getDecorView();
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
    }

    @Test
    public void photosShowNewestFirstAndATapOpensTheViewerThere() throws Exception {
        assertEquals(View.VISIBLE, open(R.id.intruder_selfie).findViewById(R.id.not_found).getVisibility());
        for (int i = 1; i <= 2; i++) {
            var file = new File(folder, i + ".png");
            Bitmap.createBitmap(i * 8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
            file.setLastModified(i * 100000L);
        }
        var photos = open(R.id.intruder_selfie);
        ViewGroup grid = photos.findViewById(R.id.recyclerViewPhotos);
        assertEquals(2, ((ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth());
        var pager = (ViewPager) content(start(click(photos, grid.getChildAt(1))).get());
        assertEquals(8, ((ImageView) pager.getChildAt(0)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void clearAsksThenDeletesEveryPhotoOrSaysEmpty() throws Exception {
        new File(folder, "1.jpg").createNewFile();
        var clear = open(R.id.intruder_selfie).findViewById(R.id.clear);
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
    public void choicesShowTheStoredValueAndOnlyOkStoresTheNewOne() {
        var settings = open(R.id.settings);
        assertEquals("1", checked(choices(settings, R.id.number_of_pictures)));
        assertEquals("2", checked(choices(settings, R.id.max_attempt)));
        choices(settings, R.id.picture_delay).getChildAt(2).performClick();
        press(R.id.cancel);
        assertEquals(100, sharePref.getDelay());
        choices(settings, R.id.picture_delay).getChildAt(4).performClick();
        press(R.id.ok);
        assertEquals("500", checked(choices(open(R.id.settings), R.id.picture_delay)));
    }

    @Test
    public void togglesAreStoredAndShownAgain() {
        var settings = open(R.id.settings);
        settings.findViewById(R.id.show_notification).performClick();
        settings.findViewById(R.id.gallery).performClick();
        var again = open(R.id.settings);
        assertFalse(((CheckBox) again.findViewById(R.id.check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.gallery)).isChecked());
    }

    @Test
    public void rateOpensTheStorePage() {
        var settings = open(R.id.settings);
        assertEquals("market://details?id=" + app.getPackageName(), click(settings, settings.findViewById(R.id.rate)).getDataString());
    }

    @Test
    public void shareSendsTheTextAndStoreLinkThenCloses() {
        var share = open(R.id.settings, R.id.share);
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("share third eye\\s+https://\\S+id=" + app.getPackageName()));
        assertTrue(share.isFinishing());
    }

    @Test
    @Config(qualifiers = "es")
    public void languageTapAppliesSpanish() {
        shadowOf((ListView) content(open(R.id.settings, R.id.language))).performItemClick(1);
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals("Selfie del intruso", text(open().findViewById(R.id.intruder_selfie)));
    }

    @Test
    public void helpShowsSwipeablePages() {
        assertEquals(4, ((ViewPager) content(open(R.id.help))).getAdapter().getCount());
    }

    @Test
    public void unlockTimesAreListedNewestFirst() throws Exception {
        assertEquals("No unlock recorded", text(((ViewGroup) content(open(R.id.unlock_time))).getChildAt(0)));
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        Thread.sleep(1000);
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        var times = (ViewGroup) content(open(R.id.unlock_time));
        var format = DateFormat.getDateTimeInstance();
        assertTrue(format.parse(text(times.getChildAt(0))).after(format.parse(text(times.getChildAt(1)))));
    }

    @Test
    public void deviceDetectorShowsTheFieldAndStopsListening() {
        var sensors = shadowOf(app.getSystemService(SensorManager.class));
        var sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(sensor);
        var main = open();
        var detector = start(click(main, main.findViewById(R.id.device_detector)));
        var event = SensorEventBuilder.newBuilder().setSensor(sensor);
        sensors.sendSensorEventToListeners(event.setValues(new float[]{0, 60, 80}).build());
        assertEquals("100.0 µT", text(content(detector.get())));
        sensors.sendSensorEventToListeners(event.setValues(new float[]{0, 60, 81}).build());
        assertTrue(text(content(detector.get())).endsWith("Device near"));
        detector.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void infraredPreviewsTheFrontCameraAndReleasesIt() {
        var main = open();
        assertEquals("No camera, or no permission to use it", text(content(open(R.id.infrared_detector))));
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
    public void uninstallRevokesAdminFirstThenOpensTheUninstallPrompt() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        shadowOf(app).grantPermissions(CAMERA, android.Manifest.permission.POST_NOTIFICATIONS);
        var main = open();
        assertNull(shadowOf(main).getLastRequestedPermission());
        var uninstall = main.findViewById(R.id.uninstall);
        assertNull(click(main, uninstall));
        assertEquals("package:" + app.getPackageName(), click(main, uninstall).getDataString());
        shadowOf(app).checkActivities(true);
        uninstall.performClick();
        assertEquals("Now uninstall from setting/apps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckStartsTheFlexibleFlowOnlyWhenAnUpdateIsAvailable() {
        open();
        assertFalse(updates.isConfirmationDialogVisible());
        updates.setUpdateAvailable(2);
        open();
        assertTrue(updates.isConfirmationDialogVisible());
    }
}
