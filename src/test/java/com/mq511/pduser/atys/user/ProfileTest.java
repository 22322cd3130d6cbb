/*
 * Covers ActivityUser's profile: the nickname edit, all thirteen menu entries, an avatar upload
 * from the album, and a rejected small photo. It also holds static helpers used by the other tests
 * in this package. openUser logs in and opens the user centre. text, list and rows read labels and
 * list rows. post sends one setup request. jpeg writes test images. The avatar tests stand in for
 * the system by hand: they take the intents each activity started for a result and feed results
 * back with receiveResult, first from the album or camera into Activity_UserCamera and then from
 * Activity_UserCamera into ActivityUser. The uploads are then checked as files in a local OSS
 * bucket folder.
 */
package com.mq511.pduser.atys.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.camera.Activity_UserCamera;
import com.mq511.pduser.atys.shop.ActivityShopManager;
import com.mq511.pduser.net.NetConnection;
import com.mq511.pduser.service.landDivideServeice;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The profile in ActivityUser, its nickname, avatar and menu. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    /** The app started logged in on ActivityMain, then ActivityUser through its user icon. */
    static ActivityUser openUser(String phone) {
        // Opens the user centre the way a user would, by tapping the user icon on the ActivityMain
        // that startLoggedIn returned.
        Screens.click(Screens.startLoggedIn(phone), R.id.aty_main_user_img);
        return Screens.follow(ActivityUser.class);
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list view of an XListView or a PullToRefreshListView. */
    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // A PullToRefreshListView wraps its ListView, so that inner view is returned; any other
        // view type throws ClassCastException.
        return v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
    }

    /** The shown text of each data row of the list (headers and footers left out). */
    static List<String> rows(Activity a, int id) {
        ListView list = list(a, id);
        List<String> out = new ArrayList<>();
        // The adapter is re-checked on every step, so a list with no adapter yet gives an empty
        // result, and waitFor can start polling before the data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Null items are skipped; this is how header and footer rows are left out.
            if (list.getAdapter().getItem(i) != null) {
                // Each row is rendered fresh through getView, and its text is trimmed.
                out.add(Screens.visibleText(list.getAdapter().getView(i, null, list)).trim());
            }
        }
        return out;
    }

    /** Setup: one request through the app's NetConnection as this device; its reply's data (a refusal fails). */
    static JSONObject post(int pId, String data) throws JSONException {
        // A one-element array lets the anonymous callback hand its reply back to this method.
        String[] reply = new String[1];
        // Only the constructor is called here; the reply is then awaited below.
        new NetConnection(pId, MyApplication.getInstance().getTokenId(), new JSONObject(data), new NetConnection.Callback() {
            public void onSuccess(String r) { reply[0] = r; }
            // A failure is turned into a JSON object holding only the code, so the assert below
            // fails with that code and an empty message.
            public void onFail(int code, String msg) { reply[0] = "{\"result\":" + code + "}"; }
        });
        TestSupport.waitFor(() -> reply[0] != null);
        JSONObject o = new JSONObject(reply[0]);
        // A result of 1 is the success value; the reply's msg becomes the assertion message.
        assertEquals(o.optString("msg"), 1, o.getInt("result"));
        return o.getJSONObject("data");
    }

    @Test
    public void profileShowsAndTheNicknameChanges() {
        ActivityUser user = openUser("13900001101");
        // The points label reading 100 marks the profile as loaded before the nickname is
        // compared.
        TestSupport.waitFor(() -> text(user, R.id.aty_user_menu10).equals("经验值(100)"));
        assertEquals("用户1101", text(user, R.id.aty_user_nickname));
        boolean started = false;
        // Drains every service started so far; the test passes only if landDivideServeice was
        // among them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started |= i.getComponent().getClassName().equals(landDivideServeice.class.getName());
        }
        assertTrue(started);

        Screens.click(user, R.id.aty_user_nickname);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose first child is the nickname input.
        EditText input = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        // A name of only spaces is empty once trimmed, so it must be refused with a toast;
        // advance(0) below runs the posted work that shows it.
        input.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.advance(0);
        assertEquals("请输入昵称~", ShadowToast.getTextOfLatestToast());

        Screens.click(user, R.id.aty_user_nickname);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(" 拼车达人 ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "昵称修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The entered name has surrounding spaces, so the label must show it trimmed.
        assertEquals("拼车达人", text(user, R.id.aty_user_nickname));

        // the backend keeps it: a new visit without the cached name shows it again
        MyApplication.getInstance().setNickname("");
        ActivityUser again = Screens.open(ActivityUser.class);
        TestSupport.waitFor(() -> text(again, R.id.aty_user_nickname).equals("拼车达人"));
    }

    @Test
    public void menuOpensItsThirteenScreens() {
        ActivityUser user = openUser("13900001102");
        // screens and menus are parallel arrays of 13 entries: clicking menus[i] must open an
        // activity of class screens[i].
        Class<?>[] screens = {ActivityShopManager.class, ActivityExtraIncome.class, ActivityMagicWorld.class,
            ActivityQrCode.class, ActivityAppointCar.class, ActivityAppointConsume.class, ActivityCarpoolRecord.class,
            ActivityBuyRecord.class, ActivityOpenCity.class, ActivityUserExperience.class, ActivityCustomerService.class,
            ActivityBusinessCooperation.class, PersonAddress.class};
        int[] menus = {R.id.aty_user_menu1, R.id.aty_user_menu2, R.id.aty_user_menu3, R.id.aty_user_menu4,
            R.id.aty_user_menu5, R.id.aty_user_menu6, R.id.aty_user_menu7, R.id.aty_user_menu8, R.id.aty_user_menu9,
            R.id.aty_user_menu10, R.id.aty_user_menu11, R.id.aty_user_menu12, R.id.aty_user_menu13};
        for (int i = 0; i < menus.length; i++) {
            Screens.click(user, menus[i]);
            // follow() with no class returns whichever activity was started next, and its window
            // must be showing.
            Activity screen = Screens.follow();
            assertEquals(screens[i], screen.getClass());
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndShown() throws Exception {
        ActivityUser user = openUser("13900001103");
        TestSupport.waitFor(() -> text(user, R.id.aty_user_nickname).equals("用户1103"));
        Screens.click(user, R.id.aty_user_head_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 本地图片
        // ActivityUser starts Activity_UserCamera for a result; the test builds that activity from
        // the same intent.
        Intent toCamera = shadowOf(user).getNextStartedActivityForResult().intent;
        Activity_UserCamera camera = Screens.open(Activity_UserCamera.class, toCamera);
        Intent toAlbum = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, toAlbum.getAction());
        // An 800x600 JPEG is handed back as the album's pick, and the camera screen must then
        // finish with a result.
        shadowOf(camera).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(800, 600))));
        assertTrue(camera.isFinishing());
        // The camera screen's result code and intent are passed on to ActivityUser unchanged.
        shadowOf(user).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // The small image name starting with user_img_ marks the upload as done.
        TestSupport.waitFor(() -> MyApplication.getInstance().getHeadImgS().startsWith("user_img_"));
        String big = MyApplication.getInstance().getHeadImgB();
        // The small image is stored under the big image's name plus the _s suffix.
        assertEquals(big + "_s", MyApplication.getInstance().getHeadImgS());
        // The bucket is the pduser.oss.dir property when set, otherwise pduser-oss under the temp
        // directory, with pdimg inside it.
        File bucket = new File(System.getProperty("pduser.oss.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "pduser-oss"), "pdimg");
        // From the 800x600 source, the big file is stored 600 wide, the small file 150 high, and
        // the shown avatar is 200 wide.
        assertEquals(600, BitmapFactory.decodeFile(new File(bucket, big).getPath()).getWidth());
        assertEquals(150, BitmapFactory.decodeFile(new File(bucket, big + "_s").getPath()).getHeight());
        assertEquals(200, shown(user).getWidth());

        // the backend keeps the new name: a new visit without the cached one downloads it from OSS
        MyApplication.getInstance().setHeadImgS("");
        ActivityUser again = Screens.open(ActivityUser.class);
        TestSupport.waitFor(() -> shown(again) != null && shown(again).getWidth() == 200);
    }

    @Test
    public void aTooSmallPhotoIsRefusedAndNothingIsUploaded() throws Exception {
        ActivityUser user = openUser("13900001104");
        TestSupport.waitFor(() -> text(user, R.id.aty_user_nickname).equals("用户1104"));
        Screens.click(user, R.id.aty_user_head_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 手机拍照
        Intent toCamera = shadowOf(user).getNextStartedActivityForResult().intent;
        Activity_UserCamera camera = Screens.open(Activity_UserCamera.class, toCamera);
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The photo is written where the capture intent asked for output, as a camera app would;
        // at 80x60 it is under the 100x100 minimum.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(jpeg(80, 60).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);

        assertEquals("图片太小，至少需要100x100", ShadowToast.getTextOfLatestToast());
        // The camera screen refuses the photo by setting RESULT_CANCELED, and that result is
        // passed on to ActivityUser.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        shadowOf(user).receiveResult(toCamera, Activity.RESULT_CANCELED, null);
        // A second of scheduler time is allowed for any upload; the small image name must stay
        // empty.
        Screens.advance(1000);
        assertEquals("", MyApplication.getInstance().getHeadImgS());
    }

    private static Bitmap shown(Activity user) {
        Object d = ((ImageView) user.findViewById(R.id.aty_user_head_img)).getDrawable();
        // Returns null when the image view holds no drawable or a drawable that is not a
        // BitmapDrawable.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** A real JPEG of the size, a colour gradient. */
    static File jpeg(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red grows with x, green with y, and blue is fixed at 0x80. Integer division
                // keeps each channel below 255; for example, with w=800 and x=400, red is
                // 400*255/800 = 127.
                img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x80);
            }
        }
        // Each call writes a new temp file.
        File f = File.createTempFile("photo", ".jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }
}
