/*
 * Checks that the invitation card, opened from the user menu, shows the user's invitation code and
 * name, and that its QR image decodes to the APK download URL carrying that code. The bitmap is
 * read back pixel by pixel and decoded with ZXing. The decoded URL then becomes the expected
 * target of the share contents. Tapping share must report success and add WeChat and Moments, in
 * that order, to the share service's platform list.
 */
package com.mq511.pduser.atys.user;

import static com.mq511.pduser.atys.user.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The invitation card with its QR code, shared to WeChat and Moments. */
@RunWith(AppTestRunner.class)
public class QrShareTest {

    @Test
    public void theCardCarriesTheShareUrlAndIsSharedToWeChat() throws Exception {
        Screens.click(ProfileTest.openUser("13900001151"), R.id.aty_user_menu4);
        ActivityQrCode card = Screens.follow(ActivityQrCode.class);
        // The code is "PD" plus the user id padded with zeros to five digits; for example id 42
        // gives "PD00042".
        String code = String.format("PD%05d", MyApplication.getInstance().getUserId());
        TestSupport.waitFor(() -> text(card, R.id.aty_qr_code_textview).equals(code) && text(card, R.id.name).equals("用户1151"));

        // The QR image is assumed to be a BitmapDrawable; any other drawable makes this cast
        // throw.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels fills a row-major ARGB array with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells ZXing the image holds only an upright code with no background, so it
        // reads the modules directly instead of searching for the code.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertEquals("http://127.0.0.1:" + TestSupport.backend().httpPort() + "/apk/pduser.apk?invitation_code=" + code, url);

        UMSocialService share = UMServiceFactory.getUMSocialService(ActivityQrCode.DESCRIPTOR);
        // The service is looked up by descriptor and may already hold platforms from earlier
        // shares, so only the entries added after this count are checked.
        int before = share.getSharedPlatforms().size();
        Screens.click(card, R.id.aty_user_share_img);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE), share.getSharedPlatforms().subList(before, before + 2));
        List<BaseShareContent> media = share.getShareMedia();
        // For each WeChat content class, the loop keeps the last matching entry in the media list,
        // so the newest content of that type is the one checked.
        for (Class<?> wechat : new Class<?>[] {WeiXinShareContent.class, CircleShareContent.class}) {
            BaseShareContent last = null;
            for (BaseShareContent c : media) {
                last = wechat.isInstance(c) ? c : last;
            }
            assertEquals(url, last.getTargetUrl());
            assertFalse(last.getTitle().isEmpty() || last.getShareContent().isEmpty());
        }
    }
}
