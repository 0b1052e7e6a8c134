/*
 * Builds a User with a baby and one recommend link, passes it to MyQRActivity in the "User" extra
 * and makes the screen visible. It then checks the title made from the baby's name, the class
 * name, full window brightness, that the QR image decodes back to the borrowCode with zxing's
 * reader, and that tapping qr_txt opens the link's URL in WebActivity.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dorreza.library.net.bean.Baby;
import cn.dorreza.library.net.bean.RecommendLink;
import cn.dorreza.library.net.bean.User;

/** The borrow card: the child's card and the borrow code as a QR image, at full brightness. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    @Test
    public void showsTheBorrowCodeAsAQrImageAtFullBrightness() throws Exception {
        User user = new User();
        user.babyVo = new Baby();
        user.babyVo.babyName = "乐乐";
        user.babyVo.kindergartenName = "阳光幼儿园";
        user.babyVo.className = "小一班";
        user.babyVo.borrowCode = "FF0001LELE";
        RecommendLink link = new RecommendLink();
        link.recommendName = "借阅卡使用说明";
        link.linkUrl = "http://127.0.0.1/card";
        user.recommendLinkArray = new ArrayList<RecommendLink>();
        user.recommendLinkArray.add(link);

        // Putting User in an extra requires it to be Serializable or Parcelable; visible()
        // attaches the window whose attributes are read below.
        MyQRActivity card = Robolectric.buildActivity(MyQRActivity.class, new Intent().putExtra("User", user)).setup().visible().get();
        assertEquals("乐乐的取书码", ((TextView) card.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("小一班", ((TextView) card.findViewById(R.id.baby_class)).getText().toString());
        // A screenBrightness of 1f means full brightness; the delta only absorbs float rounding.
        assertEquals(1f, card.getWindow().getAttributes().screenBrightness, 0.001f);

        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed an RGBLuminanceSource and a HybridBinarizer; decode throws
        // if no code is found, which fails the test.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals("FF0001LELE", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        // qr_txt opens the URL of the only recommend link given.
        card.findViewById(R.id.qr_txt).performClick();
        Intent page = shadowOf(card).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/card", page.getStringExtra("url"));
    }
}
