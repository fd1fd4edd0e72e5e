/*
 * Static helpers for views, fragments and once-a-day flags; the only shared state is the counter
 * behind generated view IDs. The view helpers tint drawables gray through a zero-saturation color
 * filter, measure bounds on screen or in the window, wait for one global layout pass, and render a
 * view into a bitmap. Every fragment helper first checks that the activity is set and neither
 * finishing nor destroyed and that the manager is set, creates fragments through
 * Fragment.instantiate with the class's canonical name, and commits allowing state loss. The date
 * helpers work as a pair: markShownToday writes the flag that isShownToday and setVisibilityByDate
 * read back.
 */
package com.yy.mobile.ui.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.pref.PreferenceUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    /**
     * Generate a value suitable for use in View.setId(int).
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // API 17 and later use the framework's generator; older releases fall back to the
        // compare-and-set loop over nextViewId.
        if (Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        } else {
            // Loops until a compare-and-set wins, so concurrent callers each receive a distinct
            // value; a caller that loses rereads the counter and tries again.
            for (; ; ) {
                final int result = nextViewId.get();

                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextViewId.compareAndSet(result, newValue)) {
                    // Returns the value read before the increment: the first call gets 1 and
                    // leaves 2, and when the counter reads 0x00FFFFFF that value is returned and
                    // the counter restarts at 1.
                    return result;
                }
            }
        }
    }

    /**
     * Next ID for the pre-17 path, shared by all callers; it starts at 1, the same value the
     * rollover returns to.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    /**
     * Puts the filter on the given drawable and returns that same instance, or null for null
     * input. mutate() runs first so the filter stays on this drawable and is not spread through
     * constant state shared with other drawables loaded from the same resource.
     */
    public static Drawable toGrayscale(Drawable image) {
        Drawable bmpGrayscale = null;
        if (image != null) {
            image.mutate();
            final ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            image.setColorFilter(filter);
            bmpGrayscale = image;
        }
        return bmpGrayscale;
    }

    public static void grayscaleImageView(ImageView view) {
        if (view != null) {
            if (view.getDrawable() != null) {
                Drawable drawable = toGrayscale(view.getDrawable());
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                }
            }
        }
    }

    public static void grayscaleBackground(View view) {
        if (view != null && view.getBackground() != null) {
            Drawable drawable = toGrayscale(view.getBackground());
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Undoes toGrayscale by dropping any color filter on the drawable, not only the gray one.
     */
    public static void clearGrayscale(Drawable drawable) {
        if (drawable != null) {
            drawable.clearColorFilter();
        }
    }

    /**
     * Gives the view's bounds in screen coordinates; a null view, or a NullPointerException from
     * getLocationOnScreen, yields an empty rect at 0,0. For example, a 100x40 view at screen
     * position (20, 300) gives left 20, top 300, right 120, bottom 340.
     */
    public static Rect getScreenRect(View view) {
        Rect rect = new Rect();
        int[] location = new int[2];
        if (view != null) {
            try {
                view.getLocationOnScreen(location);
            } catch (NullPointerException e) {
                return rect;
            }
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();
        }
        return rect;
    }

    /**
     * Same as getScreenRect but relative to the view's window, which differs from screen
     * coordinates by the window's own offset.
     */
    public static Rect getWindowRect(View view) {
        Rect rect = new Rect();
        int[] location = new int[2];
        if (view != null) {
            try {
                view.getLocationInWindow(location);
            } catch (NullPointerException e) {
                return rect;
            }
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();
        }
        return rect;
    }

    /**
     * Calls the listener once, on the next global layout of the view's tree; a null view registers
     * nothing, so the listener never fires.
     */
    public static void waitForLayout(final View view, final OnLayoutCompleteListener listener) {
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The removal method was renamed in API 16; removing itself before the
                    // callback keeps later layout passes from calling the listener again.
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (listener != null) {
                        listener.onLayoutComplete(view);
                    }
                }
            });
        }
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap. A view not yet measured is measured with
     * UNSPECIFIED specs so it takes its natural size; layout at (0,0) then sets the width and
     * height that createBitmap needs to be positive.
     */
    public static Bitmap createViewBitmap(View v) {
        if (v.getMeasuredWidth() <= 0) {
            v.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Shows the popup with no arguments; see showPopupFragment.
     */
    public static void showPopup(Activity activity, FragmentManager fm, Class<? extends PopupComponent> cls, String tag) {
        ViewUtils.showPopupFragment(activity, fm, null, cls, tag);
    }

    /**
     * Hides the fragment found under tag if it is visible, and returns it, or null when nothing
     * matches or a guard fails. With sync true, pending transactions run before returning so the
     * hide has taken effect; otherwise it applies later on the main thread.
     */
    public static Fragment hideFragmentSync(Activity activity, FragmentManager fm, String tag, boolean sync) {
        Fragment ret = null;
        // isDestroyed exists only from API 17, so older releases rely on isFinishing alone.
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) && fm != null && tag != null) {
            ret = fm.findFragmentByTag(tag);
            FragmentTransaction tx = fm.beginTransaction();
            if (ret != null && !ret.isHidden()) {
                tx.hide(ret).commitAllowingStateLoss();
            }
            if (ret != null && sync) {
                fm.executePendingTransactions();
            }
        }
        return ret;
    }

    public static Fragment hideFragment(Activity activity, FragmentManager fm, String tag) {
        return hideFragmentSync(activity, fm, tag, false);
    }

    /**
     * Removes the fragment under tag, with the same guards, return value and sync behaviour as
     * hideFragmentSync.
     */
    public static Fragment removeFragmentSync(Activity activity, FragmentManager fm, String tag, boolean sync) {
        Fragment ret = null;
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) && fm != null && tag != null) {
            ret = fm.findFragmentByTag(tag);
            FragmentTransaction tx = fm.beginTransaction();
            if (ret != null) {
                tx.remove(ret).commitAllowingStateLoss();
            }
            if (ret != null && sync) {
                fm.executePendingTransactions();
            }
        }
        return ret;
    }

    public static Fragment removeFragment(Activity activity, FragmentManager fm, String tag) {
        return removeFragmentSync(activity, fm, tag, false);
    }

    /**
     * Shows a PopupComponent dialog fragment under tag, reusing one already registered under that
     * tag. A new fragment gets args at creation; a reused one has args merged into its existing
     * arguments, and nothing is merged when it had none. show() runs only when the fragment is not
     * yet added, so a second call with the same tag does not show it twice.
     */
    public static Fragment showPopupFragment(Activity activity, FragmentManager fm, Bundle args, Class<? extends PopupComponent> cls, String tag) {
        Fragment ret = null;
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) && fm != null && cls != null) {
            ret = fm.findFragmentByTag(tag);
            if (ret == null) {
                if (args != null) {
                    ret = Fragment.instantiate(activity, cls.getCanonicalName(), args);
                } else {
                    ret = Fragment.instantiate(activity, cls.getCanonicalName());
                }
            }
            if (args != null) {
                Bundle existingArgs = ret.getArguments();
                if (existingArgs != null) {
                    existingArgs.putAll(args);
                }
            }
            if (!ret.isAdded()) {
                ((PopupComponent) ret).show(fm, tag);
            }
        }
        return ret;
    }

    /**
     * Puts a fragment of cls into the container and returns it. With a non-empty tag, an existing
     * fragment under that tag is reused: a detached one is reattached, an added but hidden one is
     * shown, and an added visible one is left as it is. A fragment not yet added is added under
     * the tag, or, with no tag, replaces whatever the container holds.
     */
    public static Fragment showFragment(Activity activity, int container, FragmentManager fm, Bundle args, Class<? extends Fragment> cls, String tag) {
        Fragment ret = null;
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) && fm != null && cls != null) {
            if (!StringUtil.isNullOrEmpty(tag)) {
                ret = fm.findFragmentByTag(tag);
            }
            FragmentTransaction tx = fm.beginTransaction();
            if (ret == null) {
                if (args != null) {
                    ret = Fragment.instantiate(activity, cls.getCanonicalName(), args);
                } else {
                    ret = Fragment.instantiate(activity, cls.getCanonicalName());
                }
            }
            if (ret.isDetached()) {
                tx.attach(ret);
            } else if (!ret.isAdded()) {
                if (!StringUtil.isNullOrEmpty(tag)) {
                    tx.add(container, ret, tag);
                } else {
                    tx.replace(container, ret);
                }
            } else if (ret.isHidden()) {
                tx.show(ret);
            }
            // Merges args into the fragment's existing arguments so a reused fragment sees the new
            // values; a fragment created without args has no arguments and gets nothing.
            if (args != null) {
                Bundle existingArgs = ret.getArguments();
                if (existingArgs != null) {
                    existingArgs.putAll(args);
                }
            }
            // One commit covers the attach, add, replace or show chosen above; committing with
            // state loss avoids an exception after onSaveInstanceState.
            tx.commitAllowingStateLoss();
        }
        return ret;
    }


    /**
     * Always creates a new fragment and replaces the container's contents with it, tagged only
     * when tag is non-empty; unlike showFragment it never reuses an existing one.
     */
    public static Fragment replaceFragment(Activity activity, int resId, FragmentManager fm, Bundle args,
                                           Class<? extends Fragment> cls, String tag) {
        Fragment ret = null;
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) && fm != null && cls != null) {
            FragmentTransaction tx = fm.beginTransaction();
            if (args != null) {
                ret = Fragment.instantiate(activity, cls.getCanonicalName(), args);
            } else {
                ret = Fragment.instantiate(activity, cls.getCanonicalName());
            }
            if (!StringUtil.isNullOrEmpty(tag)) {
                tx.replace(resId, ret, tag).commitAllowingStateLoss();
            } else {
                tx.replace(resId, ret).commitAllowingStateLoss();
            }
        }
        return ret;
    }

    /**
     * Sets visibility on direct children only; the group itself and deeper descendants keep
     * theirs.
     */
    public static void setChildrenVisibility(ViewGroup group, int visibility) {
        if (group != null) {
            int count = group.getChildCount();
            View child;
            for (int i = 0; i < count; i++) {
                child = group.getChildAt(i);
                if (child != null) {
                    child.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * setBackground exists from API 16; earlier releases use the older setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

  /**
   * Hides the view if the flag for prefKey was already set today, otherwise shows it.
   */
  public static void setVisibilityByDate(View tipsPage, String prefKey) {
        tipsPage.setVisibility(isShownToday(prefKey) ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides a visible view and records today's flag, so setVisibilityByDate keeps it hidden for
     * the rest of the day. A view that is not visible is left alone and no flag is written.
     */
    public static void hideOncePerDay(View v, String prefKey) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
            markShownToday(prefKey);
        }
    }

    /**
     * The preference key is prefKey followed by today's date in the default locale's format, per
     * logged-in uid. A flag therefore counts only on the day it was written.
     */
    public static boolean isShownToday(String prefKey) {
        DateFormat df = SimpleDateFormat.getDateInstance();
        String today = df.format(new Date());
        return PreferenceUtil.forUser(LoginUtil.getUid()).getBoolean(prefKey + today, false);
    }

    /**
     * Writes true under the same dated key that isShownToday reads; keys from earlier days stay in
     * the preferences.
     */
    public static void markShownToday(String prefKey) {
        DateFormat df = SimpleDateFormat.getDateInstance();
        String today = df.format(new Date());
        PreferenceUtil.forUser(LoginUtil.getUid()).putBoolean(prefKey + today, true);
    }

    public interface OnLayoutCompleteListener {
        void onLayoutComplete(View targetView);
    }
}
