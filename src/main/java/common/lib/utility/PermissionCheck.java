package common.lib.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;
import common.lib.CommonConstant;

public class PermissionCheck {

    /**
     * Returns true when a request was sent, and the result then arrives in the activity's
     * permission callback with request code MY_PERMISSION_ALL. Returns false when both storage permissions are
     * granted or the SDK is below 23.
     */
    public static boolean checkAllPermission(Activity act) {
        boolean requested = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    act.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requested = true;
                //if permisson denied before..
                //Show an expanation to the user *asynchronousy*
                if (act.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        act.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    Toast.makeText(act, "Read/Write external storage", Toast.LENGTH_SHORT).show();
                }

                //none blocking call
                act.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CommonConstant.MY_PERMISSION_ALL);
            }
        }
        return requested;
    }
}
