// Stand-in for the host app's extra share panel entry: an icon, its label and what a click does.
package com.yy.mobile.share;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BaseCustomerLogo {
    public Drawable logodr;
    public String label;
    public View.OnClickListener listener;
}
