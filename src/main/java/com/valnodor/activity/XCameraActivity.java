package com.valnodor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valnodor.fragment.QRDialogFragment;

// The scan screen. The camera and the QR decoding are the device's and are not part of this build:
// the check answer arrives in the extra "message" and is shown in the result dialog.
public class XCameraActivity extends AppCompatActivity implements QRDialogFragment.OnDissmissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("message");
        // On recreation the fragment manager restores the dialog itself, so showing it again would
        // stack a second copy.
        if (message != null && savedInstanceState == null) {
            // Tests find the dialog by this tag.
            QRDialogFragment.newInstance(message).show(getSupportFragmentManager(), "sorec://dialog_win_checker");
        }
    }

    @Override
    public void messageFromQRdialog() {
    }
}
