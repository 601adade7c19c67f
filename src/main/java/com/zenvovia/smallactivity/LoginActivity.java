package com.zenvovia.smallactivity;
import android.content.BroadcastReceiver; import android.content.Context; import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
public class LoginActivity extends AppCompatActivity {
    public class ZenvoViaMessageReceiver extends BroadcastReceiver { @Override public void onReceive(Context c, Intent i) { } }
}
