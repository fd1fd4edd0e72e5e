/*
 * Shows a full-screen popup dialog announcing a noble rank promotion and plays a one-shot
 * light-burst animation over it. The static show method hands this class and a Bundle to a popup
 * helper. Fragment callbacks then run in order: onCreate sets the dialog style, onCreateView
 * inflates the layout, onCreateDialog configures the window, and onActivityCreated looks up the
 * views, fills in the title and icons from the "newType" and "newLevel" arguments, and starts
 * playAnimations. Each create*Animator method builds a sequential AnimatorSet for one decorative
 * view, and playAnimations starts all of them together, so the whole effect lasts as long as the
 * longest chain, 2000 ms.
 */
package com.yy.live.module.noble;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.utils.ViewUtils;
import com.garvato.core.noble.NobleUtil;

public class NobleUpdateResultComponent extends BasePopupComponent {

    /**
     * Inflated in onCreateView and used by onActivityCreated to find every child view, so
     * onCreateView must run first.
     */
    private View rootView;

    private YYTextView titleView;

    private YYImageView newIcon;

    private YYImageView newLevelIcon;

    private RecycleImageView closeButton;
    //光1
    private YYImageView lightGlow1;
    //光2
    private YYImageView lightGlow2;
    //光3
    private YYImageView lightGlow3;
    //光4
    private YYImageView lightGlow4;
    //底光1
    private YYImageView lightBg;
    //底光2
    private YYImageView lightBg2;
    //右字
    private YYImageView lightFont;
    //光弧1
    private YYImageView lightArc1;
    //光弧2
    private YYImageView lightArc2;
    //光星1
    private YYImageView lightStar1;
    //光星2
    private YYImageView lightStar2;
    //光星3
    private YYImageView lightStar3;
    //光星4
    private YYImageView lightStar4;
    //光星5
    private YYImageView lightStar5;
    //光星6
    private YYImageView lightStar6;
    //光星7
    private YYImageView lightStar7;

    /**
     * Read from getArguments in both onCreate and onActivityCreated; it may be null when no Bundle
     * was supplied.
     */
    private Bundle arguments;

    public NobleUpdateResultComponent() {
    }

    /**
     * The Bundle should carry int entries "newType" and "newLevel", which onActivityCreated reads;
     * the string is the tag under which the helper shows the fragment.
     */
    public static void show(FragmentActivity context, Bundle arguments) {
        ViewUtils.showPopupFragment(context, context.getSupportFragmentManager(), arguments, NobleUpdateResultComponent.class, "nbole_update_result");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // is in onCreate rather than in a later callback.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        // Applies to the hosting activity's window, not to the dialog; the dialog's own soft input
        // mode is set again in onCreateDialog.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        arguments = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.noble_update_result_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every lookup below depends on rootView from onCreateView; a missing id in the layout
        // would give null and fail at the first use.
        titleView = (YYTextView) rootView.findViewById(R.id.noble_update_title);
        newIcon = (YYImageView) rootView.findViewById(R.id.noble_result_new);
        newLevelIcon = (YYImageView) rootView.findViewById(R.id.noble_result_new_level);
        closeButton = (RecycleImageView) rootView.findViewById(R.id.noble_update_close);
        // Tapping the close image dismisses the dialog; a tap outside it also cancels, as set in
        // onCreateDialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lightGlow1 = (YYImageView) rootView.findViewById(R.id.noble_light_g1);
        lightGlow2 = (YYImageView) rootView.findViewById(R.id.noble_light_g2);
        lightGlow3 = (YYImageView) rootView.findViewById(R.id.noble_light_g3);
        lightGlow4 = (YYImageView) rootView.findViewById(R.id.noble_light_g4);
        lightFont = (YYImageView) rootView.findViewById(R.id.noble_light_font);
        lightBg = (YYImageView) rootView.findViewById(R.id.noble_light_bg);
        lightBg2 = (YYImageView) rootView.findViewById(R.id.noble_light_bg2);
        lightArc1 = (YYImageView) rootView.findViewById(R.id.noble_light_arc1);
        lightArc2 = (YYImageView) rootView.findViewById(R.id.noble_light_arc2);
        lightStar1 = (YYImageView) rootView.findViewById(R.id.noble_light_star1);
        lightStar2 = (YYImageView) rootView.findViewById(R.id.noble_light_star2);
        lightStar3 = (YYImageView) rootView.findViewById(R.id.noble_light_star3);
        lightStar4 = (YYImageView) rootView.findViewById(R.id.noble_light_star4);
        lightStar5 = (YYImageView) rootView.findViewById(R.id.noble_light_star5);
        lightStar6 = (YYImageView) rootView.findViewById(R.id.noble_light_star6);
        lightStar7 = (YYImageView) rootView.findViewById(R.id.noble_light_star7);
        arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent "newLevel" falls into the
            // else branch and the title shows only the rank name.
            int type = arguments.getInt("newType");
            int level = arguments.getInt("newLevel");
            if (level > 0) {
                // The level number is appended only for types above 3; for example, type 5 with
                // level 2 gives the congratulation prefix, then the name for type 5, then "2",
                // while type 2 with level 2 appends an empty string.
                titleView.setText("恭喜你荣升" + NobleUtil.getNobleName(type) + (type > 3 ? level : ""));
            } else {
                titleView.setText("恭喜你荣升" + NobleUtil.getNobleName(type));
            }
            // The level badge is shown only for types above 3, the same cut-off used for the
            // title.
            newLevelIcon.setVisibility(type > 3 ? View.VISIBLE : View.GONE);
            newIcon.setImageResource(NobleResources.getNobleIconBySize(type, 134));
            int levelIconResource = NobleResources.getNobleNumIcon(type, level);
            // A resource id of 0 means no badge image was found, so the image set in the layout is
            // left in place rather than being cleared.
            if (levelIconResource != 0) {
                newLevelIcon.setImageResource(levelIconResource);
            }
        }
        // Starts the animation each time onActivityCreated runs, so a recreated fragment replays
        // it from the beginning.
        playAnimations();

    }

    /**
     * All chains start at once, so any staggering comes from leading alpha 0 to 0 steps inside
     * each chain. Ends: background 2000 ms, second background 1300, the first three glows 2000
     * each, fourth glow 1600, text 1000, arcs 1400 and 1200, and stars 1100 to 1700 ms.
     */
    public void playAnimations() {
        AnimatorSet ss = new AnimatorSet();
        // Star holds grow by 100 ms per star, so the seven stars flash one after another: star 1
        // shows from 600 to 1100 ms, and star 7 from 1200 to 1700 ms.
        ss.playTogether(createBgAnimator(), createBg2Animator(), createLight1Animator(),
                createLight2Animator(), createLight3Animator(), createGlow4Animator(),
                createFontAnimator(), createArc1Animator(), createArc2Animator(),
                createStarAnimator(lightStar1, 600),
                createStarAnimator(lightStar2, 700),
                createStarAnimator(lightStar3, 800),
                createStarAnimator(lightStar4, 900),
                createStarAnimator(lightStar5, 1000),
                createStarAnimator(lightStar6, 1100),
                createStarAnimator(lightStar7, 1200));
        ss.start();
    }


    /**
     * Fades the background in over 400 ms, dims it to 0.57 over 600 ms, then over 1000 ms runs
     * back up to 1 and down to 0. Each value pair gets half of that span, so it reaches full alpha
     * at 1500 ms.
     */
    public AnimatorSet createBgAnimator() {
        AnimatorSet bgAnimatorSet = new AnimatorSet();
        ObjectAnimator a11 = ObjectAnimator.ofFloat(lightBg, "alpha", 0, 1);
        a11.setDuration(400);
        ObjectAnimator a12 = ObjectAnimator.ofFloat(lightBg, "alpha", 1, 0.57f);
        a12.setDuration(600);
        ObjectAnimator a13 = ObjectAnimator.ofFloat(lightBg, "alpha", 0.57f, 1, 0);
        a13.setDuration(1000);
        bgAnimatorSet.playSequentially(a11, a12, a13);
        return bgAnimatorSet;
    }

    /**
     * The first 200 ms hold alpha at 0 as a delay. The view then fades in while growing to 1.1
     * over 400 ms, and fades out while growing to 1.3 over 700 ms. Scale continues from 1.1 so
     * there is no jump between the two steps.
     */
    public AnimatorSet createBg2Animator() {
        AnimatorSet bgAnimatorSet = new AnimatorSet();
        ObjectAnimator a21 = ObjectAnimator.ofFloat(lightBg2, "alpha", 0, 0);
        a21.setDuration(200);

        PropertyValuesHolder p61 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder p62 = PropertyValuesHolder.ofFloat("scaleX", 1, 1.1f);
        PropertyValuesHolder p63 = PropertyValuesHolder.ofFloat("scaleY", 1, 1.1f);
        ObjectAnimator a22 = ObjectAnimator.ofPropertyValuesHolder(lightBg2, p61, p62, p63).setDuration(400);

        PropertyValuesHolder p71 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder p72 = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.3f);
        PropertyValuesHolder p73 = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.3f);
        ObjectAnimator a23 = ObjectAnimator.ofPropertyValuesHolder(lightBg2, p71, p72, p73).setDuration(700);
        bgAnimatorSet.playSequentially(a21, a22, a23);
        return bgAnimatorSet;
    }

    /**
     * Each step starts from the previous step's end values (rotation 10, then 30) so the glow
     * turns smoothly: 400 ms appear and grow from 0.3, 1100 ms slow turn, then 500 ms fade while
     * growing to 1.1.
     */
    public AnimatorSet createLight1Animator() {
        PropertyValuesHolder p11 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder p12 = PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1);
        PropertyValuesHolder p13 = PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1);
        PropertyValuesHolder p14 = PropertyValuesHolder.ofFloat("rotation", 0f, 10);
        ObjectAnimator l11 = ObjectAnimator.ofPropertyValuesHolder(lightGlow1, p11, p12, p13, p14).setDuration(400);
        ObjectAnimator l12 = ObjectAnimator.ofFloat(lightGlow1, "rotation", 10, 30);
        l12.setDuration(1100);

        PropertyValuesHolder p15 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder p16 = PropertyValuesHolder.ofFloat("scaleX", 1, 1.1f);
        PropertyValuesHolder p17 = PropertyValuesHolder.ofFloat("scaleY", 1, 1.1f);
        PropertyValuesHolder p18 = PropertyValuesHolder.ofFloat("rotation", 30, 40);
        ObjectAnimator l13 = ObjectAnimator.ofPropertyValuesHolder(lightGlow1, p15, p16, p17, p18).setDuration(500);

        AnimatorSet l1AnimatorSet = new AnimatorSet();
        l1AnimatorSet.playSequentially(l11, l12, l13);
        return l1AnimatorSet;
    }

    /**
     * Same three-step timing as the first glow, but it turns further, 0 to 6 to 42 to 62 degrees.
     */
    public AnimatorSet createLight2Animator() {
        PropertyValuesHolder p21 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder p22 = PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1);
        PropertyValuesHolder p23 = PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1);
        PropertyValuesHolder p24 = PropertyValuesHolder.ofFloat("rotation", 0f, 6);
        ObjectAnimator l21 = ObjectAnimator.ofPropertyValuesHolder(lightGlow2, p21, p22, p23, p24).setDuration(400);
        ObjectAnimator l22 = ObjectAnimator.ofFloat(lightGlow2, "rotation", 6, 42);
        l22.setDuration(1100);

        PropertyValuesHolder p25 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder p26 = PropertyValuesHolder.ofFloat("scaleX", 1, 1.1f);
        PropertyValuesHolder p27 = PropertyValuesHolder.ofFloat("scaleY", 1, 1.1f);
        PropertyValuesHolder p28 = PropertyValuesHolder.ofFloat("rotation", 42, 62);
        ObjectAnimator l23 = ObjectAnimator.ofPropertyValuesHolder(lightGlow2, p25, p26, p27, p28).setDuration(500);

        AnimatorSet l2AnimatorSet = new AnimatorSet();
        l2AnimatorSet.playSequentially(l21, l22, l23);
        return l2AnimatorSet;
    }

    /**
     * Mirrors the second glow with negative angles, so it turns the opposite way.
     */
    public AnimatorSet createLight3Animator() {
        PropertyValuesHolder p31 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder p32 = PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1);
        PropertyValuesHolder p33 = PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1);
        PropertyValuesHolder p34 = PropertyValuesHolder.ofFloat("rotation", 0f, -6);
        ObjectAnimator l31 = ObjectAnimator.ofPropertyValuesHolder(lightGlow3, p31, p32, p33, p34).setDuration(400);
        ObjectAnimator l32 = ObjectAnimator.ofFloat(lightGlow3, "rotation", -6, -42);
        l32.setDuration(1100);

        PropertyValuesHolder p35 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder p36 = PropertyValuesHolder.ofFloat("scaleX", 1, 1.1f);
        PropertyValuesHolder p37 = PropertyValuesHolder.ofFloat("scaleY", 1, 1.1f);
        PropertyValuesHolder p38 = PropertyValuesHolder.ofFloat("rotation", -42, -62);
        ObjectAnimator l33 = ObjectAnimator.ofPropertyValuesHolder(lightGlow3, p35, p36, p37, p38).setDuration(500);

        AnimatorSet l3AnimatorSet = new AnimatorSet();
        l3AnimatorSet.playSequentially(l31, l32, l33);
        return l3AnimatorSet;
    }

    /**
     * Stays invisible for 500 ms, then fades in while growing to 1.2 and turning to 6 degrees over
     * 400 ms. It then fades out over 700 ms while turning on to 12; scale is not animated in the
     * last step, so it stays at 1.2.
     */
    public AnimatorSet createGlow4Animator() {
        AnimatorSet g4AnimatorSet = new AnimatorSet();
        ObjectAnimator g41 = ObjectAnimator.ofFloat(lightGlow4, "alpha", 0, 0);
        g41.setDuration(500);

        PropertyValuesHolder p41 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder p42 = PropertyValuesHolder.ofFloat("scaleX", 1, 1.2f);
        PropertyValuesHolder p43 = PropertyValuesHolder.ofFloat("scaleY", 1, 1.2f);
        PropertyValuesHolder p44 = PropertyValuesHolder.ofFloat("rotation", 0, 6);
        ObjectAnimator g42 = ObjectAnimator.ofPropertyValuesHolder(lightGlow4, p41, p42, p43, p44).setDuration(400);

        PropertyValuesHolder p45 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder p46 = PropertyValuesHolder.ofFloat("rotation", 6, 12);
        ObjectAnimator g43 = ObjectAnimator.ofPropertyValuesHolder(lightGlow4, p45, p46).setDuration(700);

        g4AnimatorSet.playSequentially(g41, g42, g43);
        return g4AnimatorSet;
    }

    /**
     * The 800 ms alpha 0 to 0 step delays the sweep. The sweep itself does not animate alpha, so
     * the listener makes the arc visible at its start and hides it at its end.
     */
    public AnimatorSet createArc1Animator() {
        ObjectAnimator a01 = ObjectAnimator.ofFloat(lightArc1, "alpha", 0, 0);
        a01.setDuration(800);

        // Three keyframes are spread evenly, so at 300 ms into the 600 ms sweep the arc passes its
        // rest position at full scale.
        PropertyValuesHolder p01 = PropertyValuesHolder.ofFloat("translationX", -30, 0, 35);
        PropertyValuesHolder p02 = PropertyValuesHolder.ofFloat("translationY", -55, 0, 50);
        PropertyValuesHolder p03 = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1, 0.7f);
        PropertyValuesHolder p04 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1, 0.7f);
        ObjectAnimator a02 = ObjectAnimator.ofPropertyValuesHolder(lightArc1, p01, p02, p03, p04).setDuration(600);
        a02.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The arc is flipped to 180 degrees only when the sweep begins, so it is drawn
                // upside down for the whole visible pass; the second arc is not rotated.
                lightArc1.setRotation(180);
                lightArc1.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lightArc1.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet a0AnimatorSet = new AnimatorSet();
        a0AnimatorSet.playSequentially(a01, a02);
        return a0AnimatorSet;
    }

    /**
     * Follows the same pattern as the first arc but starts sooner, at 500 ms, and sweeps over 700
     * ms the other way, from lower right to upper left.
     */
    public AnimatorSet createArc2Animator() {
        ObjectAnimator a11 = ObjectAnimator.ofFloat(lightArc2, "alpha", 0, 0);
        a11.setDuration(500);

        PropertyValuesHolder p11 = PropertyValuesHolder.ofFloat("translationX", 60, 0, -30);
        PropertyValuesHolder p12 = PropertyValuesHolder.ofFloat("translationY", 50, 0, -55);
        PropertyValuesHolder p13 = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1, 0.7f);
        PropertyValuesHolder p14 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1, 0.7f);
        ObjectAnimator a12 = ObjectAnimator.ofPropertyValuesHolder(lightArc2, p11, p12, p13, p14).setDuration(700);
        a12.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightArc2.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lightArc2.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet a1AnimatorSet = new AnimatorSet();
        a1AnimatorSet.playSequentially(a11, a12);
        return a1AnimatorSet;
    }

    /**
     * Four steps total 1000 ms: 100 ms hidden, a 400 ms fade-in, 100 ms held at full alpha, and a
     * 400 ms fade-out.
     */
    public AnimatorSet createFontAnimator() {
        AnimatorSet fontAnimatorSet = new AnimatorSet();
        ObjectAnimator a11 = ObjectAnimator.ofFloat(lightFont, "alpha", 0, 0);
        a11.setDuration(100);
        ObjectAnimator a12 = ObjectAnimator.ofFloat(lightFont, "alpha", 0, 1);
        a12.setDuration(400);
        ObjectAnimator a13 = ObjectAnimator.ofFloat(lightFont, "alpha", 1, 1);
        a13.setDuration(100);
        ObjectAnimator a14 = ObjectAnimator.ofFloat(lightFont, "alpha", 1, 0);
        a14.setDuration(400);
        fontAnimatorSet.playSequentially(a11, a12, a13, a14);
        // The listener sits on the whole set, so the view becomes visible as the hidden step
        // starts and is made INVISIBLE after the fade-out; INVISIBLE keeps its layout space.
        fontAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightFont.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lightFont.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return fontAnimatorSet;
    }

    /**
     * duration is only the hold before the flash; the flash is always 500 ms, during which alpha
     * and scale go 0 to 1 to 0 while the star turns 40 degrees.
     */
    public AnimatorSet createStarAnimator(final YYImageView view, long duration) {
        AnimatorSet starAnimatorSet = new AnimatorSet();
        ObjectAnimator delay = ObjectAnimator.ofFloat(view, "alpha", 0, 0);
        delay.setDuration(duration);
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 0, 1, 0);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleX", 0, 1, 0);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("scaleY", 0, 1, 0);
        PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("rotation", 0, 40);
        ObjectAnimator star = ObjectAnimator.ofPropertyValuesHolder(view, p1, p2, p3, p4).setDuration(500);
        star.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible only when the flash starts and GONE when it ends. Any
                // tap outside the star's flash window therefore sees it hidden, or at alpha 0
                // during the hold.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        starAnimatorSet.playSequentially(delay, star);
        return starAnimatorSet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with the close button, this is one of the two ways shown to dismiss the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the window enter and exit animation; it is separate from the light animation
        // started in onActivityCreated.
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Only in landscape does the dialog hide the status bar; in portrait the window keeps its
        // default flags.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Clearing the dim flag together with the transparent background leaves the content behind
        // fully visible, so only the layout's own views cover it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // MATCH_PARENT in both directions makes the window fill the screen, so the bottom gravity
        // has room to act only if the layout is smaller than the window.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * True only when the fragment is attached to an activity and the current configuration is
     * landscape.
     */
    private boolean isLandscape() {
        return getActivity() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
