/*
 * Builds the panel where a user writes and publishes a wish, inflating a portrait or landscape
 * layout and wiring three point buttons, a length-capped text field, a change-wish link, an
 * instruction image and a publish button. Every button click goes through onClick, which forwards
 * publishing, closing and help requests to the WishTaskController. The fields selectedPoints,
 * score and wishes are shared between the click handler, the text watcher and the setters. Callers
 * attach getRootView to a container themselves, then call setScore and setWishes to unlock the
 * affordable point buttons and prefill a wish.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.paosao.SafeEditText;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;

import java.util.LinkedList;

public class WishInputView implements View.OnClickListener {

    private Context context;
    private ViewGroup parentView;
    private View rootView;
    private WishTaskController listener;
    /**
     * Zero means no point value is chosen yet; the point buttons set 1 to 3, and setScore sets 1
     * when the score is positive. Publishing needs a non-zero value.
     */
    private int selectedPoints = 0;
    private boolean landscape;

    YYButton onePointButton;
    YYButton twoPointButton;
    YYButton threePointButton;

    YYTextView inputStateText;
    YYTextView scoreText;
    SafeEditText wishInput;
    YYButton publishButton;
    YYTextView changeWishText;
    ImageView instructionImage;

    /**
     * Cap on the wish length, enforced by truncation in onTextChanged and also used as the
     * denominator of the counter text.
     */
    int maxLength = 16;
    /**
     * Grows by one per change-wish click and is taken modulo the list size, so with three wishes
     * successive clicks show indices 1, 2, 0, 1 and so on.
     */
    private int wishIndex = 0;
    private int score = 0;
    private LinkedList<String> wishes = new LinkedList<>();

    public WishInputView(Context ctx, ViewGroup parentView, WishTaskController listener, boolean landscape) {
        this.context = ctx;
        this.parentView = parentView;
        this.landscape = landscape;
        this.listener = listener;
        // Inflated with no parent and without attaching, so the view is not shown until a caller
        // adds getRootView to a container.
        if (!landscape) {
            this.rootView = LayoutInflater.from(ctx).inflate(R.layout.layout_popup_window_public_wish, null, false);
        } else {
            this.rootView = LayoutInflater.from(ctx).inflate(R.layout.layout_paosao_publish_wish_landscape, null, false);
        }
        initViews();
    }

    private void initViews() {
        // Tapping this area hides the keyboard and asks the controller to close the panel, but
        // only when a parent view was supplied.
        View hideView = rootView.findViewById(R.id.view_click_hide);
        hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentView != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(wishInput.getWindowToken(), 0);
                    listener.closeWishConfig();
                }
            }
        });

        onePointButton = (YYButton) rootView.findViewById(R.id.btn_one_point);
        twoPointButton = (YYButton) rootView.findViewById(R.id.btn_two_point);
        threePointButton = (YYButton) rootView.findViewById(R.id.btn_three_point);
        onePointButton.setOnClickListener(this);
        twoPointButton.setOnClickListener(this);
        threePointButton.setOnClickListener(this);

        inputStateText = (YYTextView) rootView.findViewById(R.id.tv_input_wish_state);
        scoreText = (YYTextView) rootView.findViewById(R.id.tv_wish_score);
        wishInput = (SafeEditText) rootView.findViewById(R.id.et_input_wish);
        wishInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When typing or pasting pushes the text past maxLength, only the first 16
                // characters are kept and the cursor is restored, clamped to the new end: a cursor
                // at 20 in a 20-character paste lands at 16. The setText call re-enters this
                // watcher, but the second pass sees exactly 16 characters and does nothing, so it
                // does not loop.
                Editable edt = wishInput.getText();
                if (edt.length() > maxLength) {
                    int tempSelection = Selection.getSelectionEnd(edt);
                    String content = edt.toString();
                    wishInput.setText(content.substring(0, maxLength));
                    Editable newEdt = wishInput.getText();
                    Selection.setSelection(newEdt, tempSelection > newEdt.length() ? newEdt.length() : tempSelection);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows a counter such as "5/16"; lengths above the cap display as "16/16".
                if (s.length() > maxLength) {
                    inputStateText.setText(maxLength + "/" + maxLength);
                } else {
                    inputStateText.setText(s.length() + "/" + maxLength);
                }
                // Publishing is enabled only when the text is non-empty and a point value has been
                // chosen.
                if (wishInput.getText().toString().equals("") || selectedPoints == 0) {
                    publishButton.setEnabled(false);
                } else {
                    publishButton.setEnabled(true);
                }
            }
        });
        publishButton = (YYButton) rootView.findViewById(R.id.btn_publish_wish);
        changeWishText = (YYTextView) rootView.findViewById(R.id.tv_change_wish);
        publishButton.setOnClickListener(this);
        // Starts disabled because no text or points exist yet.
        publishButton.setEnabled(false);
        changeWishText.setOnClickListener(this);
        instructionImage = (YYImageView) rootView.findViewById(R.id.img_instruction);
        instructionImage.setOnClickListener(this);


        scoreText.setText("当前心愿积分："+ score + "分");
        // When called from the constructor the list is still the new empty one, so nothing is
        // prefilled here and prefilling comes from setWishes.
        if (wishes.size()>0) wishInput.setText(wishes.get(0));
    }

    /**
     * Disables and dims each button whose value is above the score: a score of 2 disables three, 1
     * disables two and three, and 0 or less disables all. A score of 3 or more changes nothing,
     * and no button is ever re-enabled here.
     */
    private void updateDisabledPoints(int score) {
        if (score < 3) {
            if (score >= 2) {
                threePointButton.setEnabled(false);
                threePointButton.setTextColor(context.getResources().getColor(R.color.social_color_9_transparent_30));
            } else if (score >= 1) {
                threePointButton.setEnabled(false);
                threePointButton.setTextColor(context.getResources().getColor(R.color.social_color_9_transparent_30));
                twoPointButton.setEnabled(false);
                twoPointButton.setTextColor(context.getResources().getColor(R.color.social_color_9_transparent_30));
            } else {
                threePointButton.setEnabled(false);
                threePointButton.setTextColor(context.getResources().getColor(R.color.social_color_9_transparent_30));
                twoPointButton.setEnabled(false);
                twoPointButton.setTextColor(context.getResources().getColor(R.color.social_color_9_transparent_30));
                onePointButton.setEnabled(false);
                onePointButton.setTextColor(context.getResources().getColor(R.color.social_color_9_transparent_30));
            }
        }
    }

    /**
     * Marks the chosen button as selected with the highlight color and resets the other two. Only
     * enabled buttons are touched, so buttons disabled by updateDisabledPoints keep their dimmed
     * color.
     */
    private void updateSelectedPoint(int point) {
        switch (point) {
            case 1:
                if (onePointButton.isEnabled()){
                    onePointButton.setTextColor(context.getResources().getColor(R.color.social_color_10));
                    onePointButton.setSelected(true);
                }
                if (twoPointButton.isEnabled()){
                    twoPointButton.setSelected(false);
                    twoPointButton.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.white_op_98));
                }
                if (threePointButton.isEnabled()){
                    threePointButton.setSelected(false);
                    threePointButton.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.white_op_98));
                }
                break;
            case 2:
                if (onePointButton.isEnabled()){
                    onePointButton.setSelected(false);
                    onePointButton.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.white_op_98));
                }
                if (twoPointButton.isEnabled()){
                    twoPointButton.setTextColor(context.getResources().getColor(R.color.social_color_10));
                    twoPointButton.setSelected(true);
                }
                if (threePointButton.isEnabled()) {
                    threePointButton.setSelected(false);
                    threePointButton.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.white_op_98));
                }
                break;
            case 3:
                if (threePointButton.isEnabled()) {
                    threePointButton.setSelected(true);
                    threePointButton.setTextColor(context.getResources().getColor(R.color.social_color_10));
                }
                if (onePointButton.isEnabled()){
                    onePointButton.setSelected(false);
                    onePointButton.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.white_op_98));
                }
                if (twoPointButton.isEnabled()){
                    twoPointButton.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.white_op_98));
                    twoPointButton.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_instruction:
                listener.showIntroDialog(landscape);
                break;
            case R.id.tv_change_wish://切换到下一条心愿
                // With an empty list the click is ignored, which also avoids a modulo by zero.
                if (wishes.size()>0) {
                    wishIndex++;
                    int index = wishIndex % wishes.size();
                    wishInput.setText(wishes.get(index));
                }
                break;
            case R.id.btn_one_point:
                selectedPoints = 1;
                updateSelectedPoint(selectedPoints);
                break;

            case R.id.btn_two_point:
                selectedPoints = 2;
                updateSelectedPoint(selectedPoints);
                break;

            case R.id.btn_three_point:
                selectedPoints = 3;
                updateSelectedPoint(selectedPoints);
                break;

            case R.id.btn_publish_wish:
                // Validates the same conditions as the text watcher, hands the text and points to
                // the controller and hides the keyboard; otherwise a short toast is shown.
                if (selectedPoints != 0 && !wishInput.getText().toString().equals("")) {
                    listener.publishWish(wishInput.getText().toString(), selectedPoints);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(wishInput.getWindowToken(), 0);
                } else {
                    Toast.makeText(context, "请完善心愿信息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A positive score preselects one point and enables publishing, then the buttons that cost
     * more than the score are disabled. For example, a score of 2 selects one point and disables
     * the three-point button.
     */
    public void setScore(int score) {
        if (score > 0) {
            publishButton.setEnabled(true);
        }
        this.score = score;
        scoreText.setText("当前心愿积分："+ this.score + "分");
        if (this.score > 0) {
            selectedPoints = 1;
            onePointButton.setSelected(true);
            onePointButton.setTextColor(context.getResources().getColor(R.color.social_color_10));
        }
        updateDisabledPoints(score);
    }

    /**
     * Replaces the list and prefills its first wish. wishIndex is not reset, so the next
     * change-wish click continues from the old index taken modulo the new size.
     */
    public void setWishes(LinkedList<String> wishes) {
        this.wishes = wishes;
        if (this.wishes.size()>0) wishInput.setText(this.wishes.get(0));
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Does nothing when either view is missing.
     */
    public void removeFromParent() {
        if (parentView != null && rootView != null) {
            parentView.removeView(rootView);
        }
    }
}
