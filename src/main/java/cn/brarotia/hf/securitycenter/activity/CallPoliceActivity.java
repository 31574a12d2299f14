package cn.brarotia.hf.securitycenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

/**
 * 一键报警: the call button opens the dialer with 110. It takes no extras.
 */
public class CallPoliceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("一键报警");
        Button call = new Button(this);
        call.setText("拨打110");
        call.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"))));
        setContentView(call);
    }
}
