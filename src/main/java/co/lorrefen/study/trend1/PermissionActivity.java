/*
 * Storage permission helpers for subclasses. hasFilePermission treats any API level above 29 as
 * granted and otherwise needs both read and write storage granted. requestFilePermission opens the
 * all-files-access settings page on API levels above 32, and otherwise shows the runtime
 * permission dialog with request code 5. The settings route returns no result to this activity, so
 * a grant shows up only through a later check.
 */
package co.lorrefen.study.trend1;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public boolean hasFilePermission() {
        // Above Android 10, no permission is checked at all.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return true;
        }

        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String permission : PERMISSIONS) {
            // Returns false at the first permission not granted.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public void requestFilePermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package URI opens the settings page for this app directly.
            Uri uri = Uri.fromParts("package", getPackageName(),null);
            intent.setData(uri);
            startActivity(intent);
        }else{
            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // Request code 5 is the code delivered with the result of this dialog.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 5); //Permission code
        }
    }
}
