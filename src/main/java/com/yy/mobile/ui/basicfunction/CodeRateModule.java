/*
 * Drives a three-button radio group that lists the code rates of the current video and passes the
 * user's pick to the media core. Media events and start() call refreshCodeRate, which sorts
 * codeRateList into four grades in gradeCodeRates using the BroadCastGroupManager thresholds, then
 * enables, relabels, hides and checks the buttons. When any rate reaches highBitrateThreshold
 * (blue light), the buttons move up one grade: super becomes blue light, high becomes super, and
 * smooth becomes HD or smooth. onCheckedChanged reads the same gradeCodeRates to turn the checked
 * button into a level for changeCodeRateLevel. bindViews must run before start, or both do
 * nothing.
 */
package com.yy.mobile.ui.basicfunction;

import android.app.Activity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.yylive.utils.DecodeSupport;
import com.yy.mobile.ui.basicfunction.callback.CompeteCallback;
import com.yy.mobile.ui.basicfunction.report.BaseModule;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.YYVideoCodeRateInfo;
import com.garvato.core.media.VideoStreamInfo;
import com.garvato.core.media.BroadCastGroupManager;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.media.HardwareDecodeUtils;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class CodeRateModule extends BaseModule implements View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "CodeRateModule";

    /**
     * Each of these stays null until bindViews runs, so every method that touches them checks
     * viewsBound or nulls first.
     */
    private RadioGroup rateGroup;
    private RadioButton superRateButton;
    private RadioButton highRateButton;
    private RadioButton smoothRateButton;

    /**
     * callback of code rate
     */
    private CompeteCallback codeRateCallback;

    /**
     * whether a checked change is forwarded to the callback
     */
    private boolean rateReady = false;
    /**
     * whether has set views
     */
    private boolean viewsBound = false;

    /**
     * when set, code rate updates and selections are ignored
     */
    private boolean skipNextCheck = false;

    /**
     * code rates grouped by grade (1 smooth, 2 hd, 3 super, 4 blue light)
     */
    private SparseArray<List<Integer>> gradeCodeRates = new SparseArray<>();

    public CodeRateModule(Activity activity) {
        super(activity);
    }

    /**
     * Stores the group and the three buttons and sets viewsBound. start and refreshCodeRate return
     * at once until this has been called.
     */
    public void bindViews(RadioGroup group, RadioButton superButton, RadioButton highButton, RadioButton smoothButton) {
        this.rateGroup = group;
        this.superRateButton = superButton;
        this.highRateButton = highButton;
        this.smoothRateButton = smoothButton;
        viewsBound = true;
    }

    /**
     * When this is set, a selection confirms through this callback instead of through
     * IBasicFunctionCore.onCodeRateConfirm.
     */
    public void setCodeRateCallback(CompeteCallback codeRateCallback) {
        this.codeRateCallback = codeRateCallback;
    }

    /**
     * Paints the buttons from the media core's current code-rate info, then adds touch listeners
     * that clear skipNextCheck before a user's tap changes the selection.
     */
    public void start() {
        if (!viewsBound) {
            return;
        }
        // Cleared so that check changes made before refreshCodeRate finishes do not count as a
        // user confirmation. refreshCodeRate sets it back to true only when it reaches its end.
        rateReady = false;
        rateGroup.setOnCheckedChangeListener(this);
        YYVideoCodeRateInfo codeRateInfo = ICoreManagerBase.getMediaCore().getCodeRateInfo();
        refreshCodeRate(codeRateInfo);
        superRateButton.setOnTouchListener(this);
        highRateButton.setOnTouchListener(this);
        smoothRateButton.setOnTouchListener(this);
    }

    /**
     * A touch on any rate button clears skipNextCheck, so the check change that follows is acted
     * on. Returning false lets the RadioButton still handle the touch and toggle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        skipNextCheck = false;
        return false;
    }

    /**
     * refresh code rate
     *
     */
    private void refreshCodeRate(YYVideoCodeRateInfo videoCodeRateInfo) {
        // Media events can arrive before bindViews, when the button fields are still null.
        if (!viewsBound) {
            return;
        }

        if (skipNextCheck) {
            return;
        }
        Logger2.info(TAG, "[initVideoCodeRate] videoCodeRateInfo:" + videoCodeRateInfo, new Object[0]);

        // reset all buttons before applying the current code rates
        superRateButton.setEnabled(true);
        superRateButton.setVisibility(View.VISIBLE);
        highRateButton.setEnabled(true);
        highRateButton.setVisibility(View.VISIBLE);
        smoothRateButton.setEnabled(true);
        smoothRateButton.setVisibility(View.VISIBLE);
        // The labels are reset because the blue-light layout and the single-rate case rename the
        // buttons (for example super to 蓝光).
        smoothRateButton.setText("流畅");
        highRateButton.setText("高清");
        superRateButton.setText("超清");
        // With no video, or with the video stop flag set, all three buttons are hidden. The method
        // returns before gradeCodeRates is rebuilt and before rateReady changes, so the checked
        // listener stays as it was.
        if ((ICoreManagerBase.getMediaCore() != null && !ICoreManagerBase.getMediaCore().hasVideo())
                || ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getVideoStopFlag()) {
            setMultiCodeRateEnable(false);
            return;
        }

        // avoid triggering onCheckedChanged while the UI is being set.
        rateGroup.setOnCheckedChangeListener(null);

        // gradeCodeRates is rebuilt on every refresh, so the lookups below and in onCheckedChanged
        // match this info. A null info yields four empty lists.
        classifyCodeRates(videoCodeRateInfo);

        // Two or more rates give a real choice. If any rate reaches highBitrateThreshold the
        // shifted blue-light layout is used; otherwise each button maps to its own grade.
        if (videoCodeRateInfo != null && videoCodeRateInfo.codeRateList != null && videoCodeRateInfo.codeRateList.size() > 1) {
            if (hasBlueLight(videoCodeRateInfo)) {
                updateBlueLightButtons();
                updateBlueLightChecked(videoCodeRateInfo);
            } else {
                selectRateByIndex(videoCodeRateInfo);
            }
            // Only from this point can later check changes reach the confirm callback.
            rateReady = true;
        }
        else {

            // at most one code rate: only show the button matching its grade.
            int videoQuality = -1;
            // The grade comes from the first stream's code rate divided by 1000 (a stream at
            // 2,000,000 is tested as 2000). With no streams, videoQuality stays -1 and falls to
            // the default case.
            if(ICoreManagerBase.getMediaCore().getVideoStreamInfoList() != null && ICoreManagerBase.getMediaCore().getVideoStreamInfoList().size() > 0){
                int rateKBps = ICoreManagerBase.getMediaCore().getVideoStreamInfoList().get(0).getCodeRate()/1000;
                videoQuality = toGradeIndex(rateKBps);
            }
            Logger2.info(TAG, "videoQuality：" + videoQuality, new Object[0]);
            // Grade 2 shows only the HD button, grade 3 or 4 shows only the super button labelled
            // 超清 or 蓝光, and grade 1 or -1 shows only the smooth button.
            switch (videoQuality){
                case 2:
                    superRateButton.setVisibility(View.GONE);
                    highRateButton.setChecked(true);
                    smoothRateButton.setVisibility(View.GONE);
                    break;
                case 3:
                    superRateButton.setChecked(true);
                    superRateButton.setText("超清");
                    highRateButton.setVisibility(View.GONE);
                    smoothRateButton.setVisibility(View.GONE);
                    break;
                case 4:
                    superRateButton.setChecked(true);
                    superRateButton.setText("蓝光");
                    highRateButton.setVisibility(View.GONE);
                    smoothRateButton.setVisibility(View.GONE);
                    break;
                default:
                    superRateButton.setVisibility(View.GONE);
                    highRateButton.setVisibility(View.GONE);
                    smoothRateButton.setChecked(true);
                    break;
            }
            rateReady = true;
        }
        // The listener is reattached only after every programmatic check above, so none of those
        // checks reach onCheckedChanged.
        rateGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Maps a rate to grades 1 to 3 using the same thresholds as classifyCodeRates, except that
     * defaultLineId itself counts as grade 1 here (>=). Any rate outside those ranges, including
     * one at or above highBitrateThreshold, gives 4.
     */
    private int toGradeIndex(int codeRate) {
        return codeRate >= BroadCastGroupManager.defaultLineId && codeRate <= BroadCastGroupManager.lowBitrateThreshold ? 1 :
                codeRate > BroadCastGroupManager.lowBitrateThreshold && codeRate <= BroadCastGroupManager.midBitrateThreshold ? 2 :
                        codeRate > BroadCastGroupManager.midBitrateThreshold && codeRate < BroadCastGroupManager.highBitrateThreshold ? 3 : 4;
    }

    /**
     * Used when no rate reaches blue light. Each button is enabled only if its grade has rates.
     * The current index is read as a position in a list ordered smooth, then HD, then top. With 2
     * smooth and 1 HD rate, index 0–1 checks smooth, 2 checks high, and 3 or more checks super.
     */
    private void selectRateByIndex(YYVideoCodeRateInfo videoCodeRateInfo) {
        if (hasRateGrade(1)) {
            smoothRateButton.setEnabled(true);
        } else {
            smoothRateButton.setEnabled(false);
        }

        if (hasRateGrade(2)) {
            highRateButton.setEnabled(true);
        } else {
            highRateButton.setEnabled(false);
        }

        if (hasRateGrade(3)) {
            superRateButton.setEnabled(true);
        } else {
            superRateButton.setEnabled(false);
        }

        int currentCodeRateIndex = videoCodeRateInfo.getCurrentCodeRateIndex();
        Logger2.info(TAG, "currentCodeRateIndex: " + currentCodeRateIndex, new Object[0]);
        // classifyCodeRates stores all four lists before this runs, so get(2) is not null here.
        int smooth = gradeCodeRates.get(1) == null ? 0 : gradeCodeRates.get(1).size();
        int hd = smooth + gradeCodeRates.get(2).size();
        if (currentCodeRateIndex < smooth) {
            smoothRateButton.setChecked(true);
            superRateButton.setChecked(false);
            highRateButton.setChecked(false);

        } else if (currentCodeRateIndex >= smooth && currentCodeRateIndex < hd) {
            highRateButton.setChecked(true);
            superRateButton.setChecked(false);
            smoothRateButton.setChecked(false);
        } else if (currentCodeRateIndex >= hd) {
            superRateButton.setChecked(true);
            smoothRateButton.setChecked(false);
            highRateButton.setChecked(false);

        } else {
            smoothRateButton.setChecked(false);
            superRateButton.setChecked(false);
            highRateButton.setChecked(false);
        }
    }

    /**
     * check if supported blue light rate code.
     */
    private boolean hasBlueLight(YYVideoCodeRateInfo codeRateInfo) {
        boolean hasBlueLight = false;
        // The result is true as soon as any rate is at or above highBitrateThreshold; null or
        // empty info gives false.
        if (codeRateInfo != null && codeRateInfo.codeRateList != null && codeRateInfo.codeRateList.size() > 0) {
            for (int i = 0; i < codeRateInfo.codeRateList.size(); i++) {

                hasBlueLight = hasBlueLight || (int) (codeRateInfo.codeRateList.get(i)) >= BroadCastGroupManager.highBitrateThreshold;
            }
        }
        // The debug string is built only when the log level lets debug output through.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "[hasBlueLightCodeRate] codeRateInfo=" + codeRateInfo + " hasBlueLight=" + hasBlueLight, new Object[0]);
        }
        return hasBlueLight;
    }

    /**
     * Grade 1 covers rates above defaultLineId up to lowBitrateThreshold, grade 2 up to
     * midBitrateThreshold, and grade 3 below highBitrateThreshold. Grade 4 takes any rate that
     * matches none of these ranges.
     */
    private void classifyCodeRates(YYVideoCodeRateInfo codeRateInfo) {
        gradeCodeRates.clear();
        List<Integer> smooth = new ArrayList<>();
        List<Integer> hd = new ArrayList<>();
        List<Integer> top = new ArrayList<>();
        List<Integer> deepBlueLight = new ArrayList<>();
        if (codeRateInfo != null && codeRateInfo.codeRateList != null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "[classifyCodeRateGrade] codeRateList=" + codeRateInfo.codeRateList, new Object[0]);
            }
            for (int i = 0; i < codeRateInfo.codeRateList.size(); i++) {
                int currentCodeRate = codeRateInfo.codeRateList.get(i);
                if (currentCodeRate > BroadCastGroupManager.defaultLineId && currentCodeRate <= BroadCastGroupManager.lowBitrateThreshold) {
                    smooth.add(currentCodeRate);
                } else if (currentCodeRate > BroadCastGroupManager.lowBitrateThreshold && currentCodeRate <= BroadCastGroupManager.midBitrateThreshold) {
                    hd.add(currentCodeRate);
                } else if (currentCodeRate > BroadCastGroupManager.midBitrateThreshold && currentCodeRate < BroadCastGroupManager.highBitrateThreshold) {
                    top.add(currentCodeRate);
                } else {
                    deepBlueLight.add(currentCodeRate);
                }
            }
        }
        // All four grades are stored even when empty, so lookups for grades 1 to 4 never return
        // null after a refresh.
        gradeCodeRates.put(1, smooth); //smooth
        gradeCodeRates.put(2, hd);//hd
        gradeCodeRates.put(3, top);//top
        gradeCodeRates.put(4, deepBlueLight);//blue light
    }

    /**
     * Shifted layout for blue light. Super becomes 蓝光 and is enabled only if isSupport2KSoftDecode
     * allows it. If grade 3 has rates, high shows 超清 and smooth shows the next lower grade that
     * has rates. Without grade 3, high and smooth keep their HD and smooth meaning and are enabled
     * only when their grade has rates.
     */
    private void updateBlueLightButtons() {
        if (isSupport2KSoftDecode()) {
            superRateButton.setEnabled(true);
        } else {
            superRateButton.setEnabled(false);
        }
        superRateButton.setText("蓝光");
        if (gradeCodeRates.get(3) != null && gradeCodeRates.get(3).size() > 0) {
            //top
            highRateButton.setEnabled(true);
            highRateButton.setText("超清");
            if (gradeCodeRates.get(2) != null && gradeCodeRates.get(2).size() > 0) {
                smoothRateButton.setEnabled(true);
                smoothRateButton.setText("高清");
            } else if (gradeCodeRates.get(1) != null && gradeCodeRates.get(1).size() > 0) {
                smoothRateButton.setEnabled(true);
                smoothRateButton.setText("流畅");
            } else {
                smoothRateButton.setEnabled(false);
                smoothRateButton.setText("高清");
            }
        } else {
            if (gradeCodeRates.get(2) != null && gradeCodeRates.get(2).size() > 0) {
                highRateButton.setEnabled(true);
            } else {
                highRateButton.setEnabled(false);
            }
            highRateButton.setText("高清");

            if (gradeCodeRates.get(1) != null && gradeCodeRates.get(1).size() > 0) {
                smoothRateButton.setEnabled(true);
            } else {
                smoothRateButton.setEnabled(false);
            }
            smoothRateButton.setText("流畅");
        }
    }

    /**
     * Returns true unless the camera is open. In that case both DecodeSupport.isSupport2KDecode
     * and HardwareDecodeUtils.shouldUseHardwareDecode must be true. The cast expects the media
     * core to be a LiveMediaCoreApi and throws ClassCastException otherwise.
     */
    private boolean isSupport2KSoftDecode() {
        boolean can2kDecode = true;
        if (((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened()) {
            boolean is2kDecode =  DecodeSupport.isSupport2KDecode();
            boolean hdDecode = HardwareDecodeUtils.shouldUseHardwareDecode();
            Logger2.info(TAG, "[isSupport2KSoftDecode]  2k_decode=" + is2kDecode + ", hd_decode=" + hdDecode, new Object[0]);
            if (is2kDecode && hdDecode) {
                can2kDecode = true;
            } else {
                can2kDecode = false;
            }
        }
        return can2kDecode;
    }


    /**
     * Checks the button that shows the current rate's grade in the shifted layout. Grade 4 checks
     * super if 2K decode is allowed, otherwise high. Grade 3 checks high. Grade 2 checks smooth
     * when grade 3 has rates (smooth is then labelled 高清), otherwise high. Grade -1 or 1 checks
     * smooth.
     */
    private void updateBlueLightChecked(YYVideoCodeRateInfo videoCodeRateInfo) {
        int currentCodeRateIndex = videoCodeRateInfo.currentCodeRate;
        int currentCodeRateGrade = -1;
        for (int i = 1; i <= 4; i++) {
            // currentCodeRate is a rate value. It is boxed, so indexOf matches it by value. The
            // last grade that contains it wins, and -1 means it is in no grade.
            if (gradeCodeRates.get(i) != null && gradeCodeRates.get(i).indexOf(currentCodeRateIndex) != -1) {
                currentCodeRateGrade = i;
            }
        }
        Logger2.info(TAG, "[updateBlueLightChecked] coderate: " + currentCodeRateIndex + " , gradeIndex=" + currentCodeRateGrade, new Object[0]);

        if (currentCodeRateGrade == 4) {
            if (isSupport2KSoftDecode()) {
                superRateButton.setChecked(true);
                highRateButton.setChecked(false);
            } else {
                superRateButton.setChecked(false);
                highRateButton.setChecked(true);
            }
            smoothRateButton.setChecked(false);

        } else if (currentCodeRateGrade == 3) {
            superRateButton.setChecked(false);
            highRateButton.setChecked(true);
            smoothRateButton.setChecked(false);

        } else if (gradeCodeRates.get(3) != null && gradeCodeRates.get(3).size() > 0 && currentCodeRateGrade == 2) {
            superRateButton.setChecked(false);
            highRateButton.setChecked(false);
            smoothRateButton.setChecked(true);

        } else if (gradeCodeRates.get(3) != null && gradeCodeRates.get(3).size() == 0 && currentCodeRateGrade == 2) {
            superRateButton.setChecked(false);
            highRateButton.setChecked(true);
            smoothRateButton.setChecked(false);

        } else if (currentCodeRateGrade <= 1) {
            smoothRateButton.setChecked(true);
            superRateButton.setChecked(false);
            highRateButton.setChecked(false);
        }
    }

    /**
     * change code rate when changed according to checked state
     *
     */

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Once rateReady is set, each check change confirms first, before any switch is attempted.
        if (rateReady) {
            if (codeRateCallback != null) {
                codeRateCallback.onConfirm();
            } else {
                ICoreManagerBase.getCore(IBasicFunctionCore.class).onCodeRateConfirm();
            }
        }
        // The info is re-read from the media core here rather than taken from the last refresh.
        // gradeCodeRates, however, still holds the last refresh's grades.
        YYVideoCodeRateInfo codeRateInfo = ICoreManagerBase.getCore(IMediaCore.class).getCodeRateInfo();
        if (codeRateInfo == null || codeRateInfo.codeRateList == null || skipNextCheck) {
            return;
        }
        int size = codeRateInfo.codeRateList.size();
        // Switching needs info that is switchable and has at least one rate. Without blue light,
        // each button shows the line-change loading, then asks for its own grade level and sends a
        // statistic event only when that grade has rates.
        if (codeRateInfo.isCodeRateSwitchable() && size > 0) {
            if (hasBlueLight(codeRateInfo)) {
                changeCodeRateWithBlueLight(checkedId);
            } else {
                Logger2.info(TAG, "[onCheckedChanged] no blue light", new Object[0]);
                if (checkedId == R.id.rdo_super_rate && gradeCodeRates != null && gradeCodeRates.get(3) != null) {
                    Logger2.info(TAG, "[onCheckedChanged] rdo_super_rate", new Object[0]);
                    showMediaVideoLoading();
                    if (gradeCodeRates.get(3).size() > 0) {
                        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(3);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "0509", "0003");
                    }
                } else if (checkedId == R.id.rdo_high_rate && gradeCodeRates != null && gradeCodeRates.get(2) != null) {
                    Logger2.info(TAG, "[onCheckedChanged] rdo_high_rate", new Object[0]);
                    showMediaVideoLoading();
                    if (gradeCodeRates.get(2).size() > 0) {

                        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(2);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "0509", "0002");
                    }
                } else if (checkedId == R.id.rdo_standard_rate && gradeCodeRates != null && gradeCodeRates.get(1) != null) {
                    Logger2.info(TAG, "[onCheckedChanged] rdo_standard_rate", new Object[0]);
                    showMediaVideoLoading();
                    if (gradeCodeRates.get(1).size() > 0) {
                        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(1);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "0509", "0001");
                    }
                }
            }
        }
    }

    /**
     * Maps the buttons of the shifted layout to levels. Super asks for 4. High asks for 3 when
     * grade 3 has rates, otherwise 2. Standard asks for 2 only when grades 3 and 2 both have
     * rates, otherwise 1. This matches the labels set by updateBlueLightButtons. Each branch shows
     * the loading before checking that the chosen grade is non-empty.
     */
    private void changeCodeRateWithBlueLight(int checkedId) {
        if (checkedId == R.id.rdo_super_rate) {
            Logger2.info(TAG, "[changeCodeRateWithBlueLight] rdo_super_rate", new Object[0]);
            showMediaVideoLoading();
            if ((gradeCodeRates.get(4) != null ? gradeCodeRates.get(4).size() : 0) > 0) {
                ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(4);
            }
        } else if (checkedId == R.id.rdo_high_rate) {
            showMediaVideoLoading();
            if (hasRateGrade(3)) {
                Logger2.info(TAG, "[changeCodeRateWithBlueLight] rdo_high_rate super", new Object[0]);
                if (gradeCodeRates.get(3).size() > 0) {
                    ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(3);
                }
            } else if (gradeCodeRates.get(2) != null) {
                Logger2.info(TAG, "[changeCodeRateWithBlueLight] rdo_high_rate high", new Object[0]);
                if (gradeCodeRates.get(2).size() > 0) {
                    ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(2);
                }
            }
        } else if (checkedId == R.id.rdo_standard_rate) {
            showMediaVideoLoading();
            if (hasRateGrade(3) && hasRateGrade(2)) {
                Logger2.info(TAG, "[changeCodeRateWithBlueLight] rdo_standard_rate high", new Object[0]);
                if (gradeCodeRates.get(2).size() > 0) {
                    ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(2);
                }
            } else if (gradeCodeRates.get(1) != null) {
                Logger2.info(TAG, "[changeCodeRateWithBlueLight] rdo_standard_rate standard", new Object[0]);
                if (gradeCodeRates.get(1).size() > 0) {
                    ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).changeCodeRateLevel(1);
                }
            }
        }
    }

    /**
     * Returns true only for a grade from 1 to 4 whose list exists and is non-empty; for example,
     * hasRateGrade(5) is false without any lookup.
     */
    private boolean hasRateGrade(int grade) {
        int CODE_RATE_SIZE = 4;
        if (grade >= 1 && grade <= CODE_RATE_SIZE && gradeCodeRates.get(grade) != null && gradeCodeRates.get(grade).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The loading is shown only while video is not stopped and the channel state is something
     * other than No_Channel.
     */
    private void showMediaVideoLoading() {
        if (!ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getVideoStopFlag()
                && ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.No_Channel) {
            Logger2.info(TAG, "showMediaVideoLoading", new Object[0]);
            ICoreManagerBase.getCore(IMediaVideoBasicCore.class).showLineChangeVideoLoading(false);
        }
    }

    /**
     * VideoCodeRateInfoChanged
     *
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoCodeRateInfoChanged(YYVideoCodeRateInfo videoCodeRateInfo) {
        Logger2.info(TAG, "[onVideoCodeRateInfoChanged]", new Object[0]);
        // Cleared so that fresh info always repaints the buttons.
        skipNextCheck = false;
        refreshCodeRate(videoCodeRateInfo);
    }

    /**
     * VideoCodeRateChange
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoCodeRateChange(YYVideoCodeRateInfo videoCodeRateInfo) {
        Logger2.info(TAG, "[onVideoCodeRateChange]", new Object[0]);
        // Unlike the info-changed, notify and video-arrive events, this one leaves skipNextCheck
        // as it is, so a set flag still blocks the refresh.
        refreshCodeRate(videoCodeRateInfo);
    }

    /**
     * VideoCodeRateNotify
     *
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoCodeRateNotify(YYVideoCodeRateInfo videoCodeRateInfo) {
        Logger2.info(TAG, "[onVideoCodeRateNotify]", new Object[0]);
        skipNextCheck = false;
        refreshCodeRate(videoCodeRateInfo);
    }

    /**
     * VideoCropCodeRateChange
     *
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoCropCodeRateChange(YYVideoCodeRateInfo videoCodeRateInfo) {
        // Any non-null crop code-rate change hides all three buttons.
        if (videoCodeRateInfo == null) {
            return;
        }
        setMultiCodeRateEnable(false);
    }

    /**
     * A set stop flag hides the buttons. A cleared flag reruns refreshCodeRate, which decides what
     * is shown.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicStopFlagSwitch(boolean isStopFlag) {
        Logger2.info(TAG, "[onMediaVideoBasicStopFlagSwitch] stopFlag = " + isStopFlag, new Object[0]);
        setMultiCodeRateEnable(!isStopFlag);
    }

    /**
     * MediaVideoArrive
     *
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoArrive(VideoStreamInfo streamInfo, List<VideoStreamInfo> listStream) {
        Logger2.info(TAG, "[onMediaVideoArrive]", new Object[0]);
        skipNextCheck = false;
        // The passed stream details are not used; the code-rate info is read again from the media
        // core.
        refreshCodeRate(ICoreManagerBase.getMediaCore().getCodeRateInfo());
    }

    /**
     * VideoChanged
     *
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        // Only the loss of video is handled here.
        if (ICoreManagerBase.getMediaCore() != null && !ICoreManagerBase.getMediaCore().hasVideo()) {
            setMultiCodeRateEnable(false);
        }
    }

    /**
     * The null check covers calls made before bindViews. Disabling hides all three buttons.
     * Enabling reruns refreshCodeRate, which sets visibility itself. refreshCodeRate only calls
     * this with false, so the two cannot recurse.
     */
    private void setMultiCodeRateEnable(boolean enable) {
        Logger2.info(TAG, "setMultiCodeRateEnable : " + enable, new Object[0]);
        if (highRateButton == null || superRateButton == null || smoothRateButton == null) {
            return;
        }
        if (!enable) {
            highRateButton.setVisibility(View.GONE);
            superRateButton.setVisibility(View.GONE);
            smoothRateButton.setVisibility(View.GONE);
        } else {
            YYVideoCodeRateInfo codeRateInfo = ICoreManagerBase.getMediaCore().getCodeRateInfo();
            refreshCodeRate(codeRateInfo);
        }
    }

    /**
     * Resets the user-selected level in the media core to -1 before the base detach, then drops
     * the callback.
     */
    @Override
    public void detach() {
        Logger2.info(TAG, "CodeRateModule destroy()", new Object[0]);
        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setUserSelectedLevel(-1);
        super.detach();
        codeRateCallback = null;
    }

}
