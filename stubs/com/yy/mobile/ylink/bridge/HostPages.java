// Stand-in for the host app's own pages (login, web page, user page ...).
package com.yy.mobile.ylink.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A host page opens as an Intent with action VIEW and the data host://page?name=value..., which the host (the
 * example host, a test) sees as the started activity.
 */
public class HostPages {

    /** nameValues: name, value, name, value ... */
    public static void open(Context context, String page, Object... nameValues) {
        Intent intent = intent(page, nameValues);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openForResult(Activity activity, int requestCode, String page, Object... nameValues) {
        activity.startActivityForResult(intent(page, nameValues), requestCode);
    }

    private static Intent intent(String page, Object... nameValues) {
        Uri.Builder uri = new Uri.Builder().scheme("host").authority(page);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            uri.appendQueryParameter(String.valueOf(nameValues[i]), String.valueOf(nameValues[i + 1]));
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }
}
