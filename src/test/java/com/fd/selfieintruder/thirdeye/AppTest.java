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

    private ActivityController<?> controller(int... ids) {
        var screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int id : ids) {
            screen = start(click(screen.get(), screen.get().findViewById(id)));
        }
        return screen;
    }

    private Activity open(int... ids) {
        return controller(ids).get();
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

    private void failUnlock(int attempts) {
        ReflectionHelpers.setField(app.getSystemService(DevicePolicyManager.class), "mService", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IDevicePolicyManager.class}, (proxy, method, args) -> attempts));
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
    }

    private static RadioGroup choices(Activity settings) {
        settings.findViewById(R.id.picture_delay).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.pic_group);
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
        idle(2500);
        assertEquals(2, folder.list().length);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        var notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(IntruderActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void photosShowNewestFirstAndATapOpensTheViewerThere() throws Exception {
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
        var photos = open(R.id.intruder_selfie);
        photos.findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(0, folder.list().length);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.not_found).getVisibility());
        photos.findViewById(R.id.clear).performClick();
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choicesShowTheStoredValueAndOnlyOkStoresTheNewOne() {
        var settings = open(R.id.settings);
        choices(settings).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(100, sharePref.getDelay());
        choices(settings).getChildAt(4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(((RadioButton) choices(open(R.id.settings)).getChildAt(4)).isChecked());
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
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        Thread.sleep(1000);
        broadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        var times = text(content(open(R.id.unlock_time))).split("\n");
        var format = DateFormat.getDateTimeInstance();
        assertTrue(format.parse(times[0]).after(format.parse(times[1])));
    }

    @Test
    public void deviceDetectorShowsTheFieldAndStopsListening() {
        var sensors = shadowOf(app.getSystemService(SensorManager.class));
        var sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(sensor);
        var detector = controller(R.id.device_detector);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 60, 81}).build());
        assertEquals("100.8 µT\nDevice near", text(content(detector.get())));
        detector.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void infraredPreviewsTheFrontCameraAndReleasesIt() {
        shadowOf(app).grantPermissions(CAMERA);
        var infrared = controller(R.id.infrared_detector);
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
        var main = open();
        var uninstall = main.findViewById(R.id.uninstall);
        assertNull(click(main, uninstall));
        assertEquals("package:" + app.getPackageName(), click(main, uninstall).getDataString());
        shadowOf(app).checkActivities(true);
        uninstall.performClick();
        assertEquals("Now uninstall from setting/apps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckStartsTheFlexibleFlowWhenAnUpdateIsAvailable() {
        updates.setUpdateAvailable(2);
        open();
        assertTrue(updates.isConfirmationDialogVisible());
    }
}
