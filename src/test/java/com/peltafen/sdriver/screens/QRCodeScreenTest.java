/*
 * Opens the QR code screen from the drawer after login and checks two things: the number printed
 * under the code, and the text that Drawer.qrText gives for the code's image view.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.qrcode.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.R;

/** The QR code screen from the drawer shows the code of the driver's VTP number (the amount comes from a trip). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class QRCodeScreenTest {

    @Test
    public void theQrCodeCarriesTheDriversVtpNumber() throws Exception {
        try (DriverSession session = new DriverSession()) {
            QRCodeActivity qr = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_QR_CODE);
            assertEquals("0912345701", ((TextView) qr.findViewById(R.id.qrcode_text)).getText().toString());
            // The payload is JSON holding the driver's mobile number, a zero amount and the MYQR
            // transfer type, so it matches the printed number above.
            assertEquals("{\"cust_mobile\":\"0912345701\",\"trans_amount\":0,\"transfer_type\":\"MYQR\"}",
                    Drawer.qrText(qr.findViewById(R.id.qrcode_imageView)));
        }
    }
}
