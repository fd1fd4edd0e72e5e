/*
 * Shows live-stream encoding stats and lets the broadcaster set the upload bitrate, either by hand
 * with a seek bar or by following the SDK's dynamic bitrate suggestions. Preview-start and
 * preview-stop core events load or reset the panel. The panel registers itself as the encoder
 * listener and shows encoder callbacks as text. In manual mode a handler loop re-applies the seek
 * bar value every 3 seconds. When the checkbox is ticked, the loop stops and each SDK suggestion
 * is passed straight to the owner's behavior component.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.sdkwrapper.video.camera.EncoderListener;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.media.VideoCodecType;

import java.util.Locale;

public class MobileLiveVideoControlComponent extends Component
        implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, EncoderListener {

    private View rootView;
    private SeekBar bitrateSeekBar;
    private TextView bitrateText;
    private TextView encodeStatText;
    private TextView liveConfigText;
    private TextView hqSoundText;
    private CheckBox sdkBitrateCheckBox;
    private TextView sdkSuggestBitrateText;
    private TextView sdkUplinkStatText;

    /**
     * Cached resolution and encoder-parameter text. onEncoderStart combines them into the stats
     * line, so they must be set before encoding reports start.
     */
    private String resolutionText = "";
    private String encodeParamText = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_live_video_control, container, false);
        bitrateSeekBar = (SeekBar) rootView.findViewById(R.id.sb_bitrate_adjust);
        bitrateText = (TextView) rootView.findViewById(R.id.tv_bitrate);
        encodeStatText = (TextView) rootView.findViewById(R.id.tv_encode_stat);
        liveConfigText = (TextView) rootView.findViewById(R.id.tv_live_config);
        hqSoundText = (TextView) rootView.findViewById(R.id.tv_is_hq_sound);
        sdkBitrateCheckBox = (CheckBox) rootView.findViewById(R.id.cb_enable_sdk_bitrate_control);
        sdkSuggestBitrateText = (TextView) rootView.findViewById(R.id.tv_sdk_suggest_bitrate);
        sdkUplinkStatText = (TextView) rootView.findViewById(R.id.tv_sdk_uplink_stat);

        // Requires all views above to be bound, because loadLiveConfig writes to the seek bar and
        // text views.
        loadLiveConfig();

        bitrateSeekBar.setOnSeekBarChangeListener(this);
        sdkBitrateCheckBox.setOnCheckedChangeListener(this);
        return rootView;
    }

    /**
     * Runs on view creation and again after each successful preview start. It rebuilds the panel
     * from the current LiveConfig and re-registers this component as encoder listener.
     */
    private void loadLiveConfig() {
        LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
        resolutionText = liveConfig.getVideoWidth() + "x" + liveConfig.getVideoHeight();
        int minBitrate = liveConfig.getVideoBitRate();
        // The seek bar works in K units and starts at the configured bitrate, with 500K of
        // headroom. For example, a configured 800 gives a range of 0..1300 with the thumb at 800
        // and the label "800K".
        bitrateSeekBar.setMax(minBitrate + 500);
        bitrateSeekBar.setProgress(minBitrate);
        bitrateText.setText(minBitrate + "K");
        updateCameraConfigText();
        registerEncodeListener(this);
        refreshEncodeParamText();
        hqSoundText.setText("anchorHQSound: " + ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).getAnchorHQSoundState());
        // Manual mode keeps the seek bar value applied through polling; SDK mode waits for
        // onDynamicBitrateNotify instead.
        if (!sdkBitrateCheckBox.isChecked()) {
            startPolling();
        }
    }

    private void updateCameraConfigText() {
        if (liveConfigText != null) {
            // Posted to the view, so the text is set on the UI thread with the LiveConfig read at
            // run time.
            liveConfigText.post(new Runnable() {
                @Override
                public void run() {
                    LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
                    liveConfigText.setText(String.format(Locale.getDefault(), "camera:%dx%d %dfps",
                            liveConfig.subWidth, liveConfig.subHeight, liveConfig.subFrameRate));
                }
            });
        }
    }

    /**
     * Undoes loadLiveConfig when preview stops: clears the stats, unregisters the encoder listener
     * and stops the bitrate loop so it no longer pushes bitrates.
     */
    private void resetPreviewStats() {
        if (encodeStatText != null) {
            encodeStatText.setText("");
        }
        if (hqSoundText != null) {
            hqSoundText.setText("anchorHQSound: 0");
        }
        registerEncodeListener(null);
        stopPolling();
    }

    @CoreEvent(value = ILiveClient.class)
    public void onPreviewStartSuccess() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                loadLiveConfig();
            }
        });
    }

    @CoreEvent(value = ILiveClient.class)
    public void onPreviewStopped() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                resetPreviewStats();
            }
        });
    }

    @CoreEvent(value = IMediaClient.class)
    public void onDynamicBitrateNotify(int recommendBitrate) {
        if (sdkSuggestBitrateText != null) {
            sdkSuggestBitrateText.setText(recommendBitrate / 1000 + "K");
        }
        if (sdkBitrateCheckBox.isChecked()) {
            stopPolling();
            applyBitrate(recommendBitrate);
        } else {
            startPolling();
        }
    }

    @CoreEvent(value = IMediaClient.class)
    public void onVideoQualityNotify(int lossPercent, int rtt, int jitter) {
        sdkUplinkStatText.setText("丢包" + lossPercent + "%, rtt:" + rtt);
    }

    @Override
    public void onEncoderStart(final int bitrate, final int frameRate) {
        if (encodeStatText != null) {
            encodeStatText.post(new Runnable() {
                @Override
                public void run() {
                    encodeStatText.setText(resolutionText + " 帧率:" +frameRate+", 码率:" + bitrate / 1000 + "K" + "\n" + encodeParamText);
                }
            });
        }
    }

    @Override
    public void onEncoderSizeChanged(int width, int height) {
        Logger2.info(this, "onEncodeResolution: " + width + "x" + height);
        resolutionText = width + "x" + height;
        refreshEncodeParamText();
        updateCameraConfigText();
    }

    @Override
    public void onEncoderStop() {

    }

    @Override
    public void onEncodedFrame(byte[] data, int offset, long pts, long size, int frameType, VideoCodecType codecType) {

    }

    @Override
    public void onEncoderError(String param) {
        Logger2.info(this, "onEncodeEncParam:" + param);
        ((LiveMediaCoreApi)ICoreManagerBase.getCore(IMediaCore.class)).notifyMediaAnchorInfoExt(param, false);
    }

    @Override
    public void onEncoderReset() {

    }

    /**
     * Hardware encoding shows the encoder type, encoder params and beauty param on separate lines;
     * software encoding shows a fixed label; a null config gives empty text. The posted text
     * replaces the whole stats line until the next onEncoderStart adds the resolution and rates
     * again.
     */
    private void refreshEncodeParamText() {
        LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig();
        if (liveConfig != null) {
            if (ICoreManagerBase.getCore(IMediaCore.class).isHardwareEncoding()) {
                encodeParamText = liveConfig.videoEncoderType.name() + "\n" + liveConfig.encoderParams + "\n" + liveConfig.beautyParam;
            } else {
                encodeParamText = "旧软编";
            }
        } else {
            encodeParamText = "";
        }
        if (encodeStatText != null) {
            encodeStatText.post(new Runnable() {
                @Override
                public void run() {
                    encodeStatText.setText(encodeParamText);
                }
            });
        }
    }

    /**
     * Takes bits per second and delegates to the owner's MobileLiveBehavior2. It does nothing if
     * either the owner or the behavior is absent.
     */
    private void applyBitrate(int bitrate) {
        if (getOwnerComponent() != null) {
            MobileLiveBehavior2 behavior = getOwnerComponent().getComponent(MobileLiveBehavior2.class);
            if (behavior != null) {
                behavior.applyBitrate(bitrate);
            }
        }
    }

    /**
     * Passing null unregisters; as with applyBitrate, nothing happens without an owner or
     * behavior.
     */
    private void registerEncodeListener(EncoderListener encodeListener) {
        if (getOwnerComponent() != null) {
            MobileLiveBehavior2 behavior = getOwnerComponent().getComponent(MobileLiveBehavior2.class);
            if (behavior != null) {
                behavior.setEncoderListener(encodeListener);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While checked, the seek bar is disabled and polling stops, so only SDK suggestions reach
        // applyBitrate. Unchecking re-enables manual control and restarts the loop at once.
        if (isChecked) {// 允许sdk动态码率控制推流码率
            bitrateSeekBar.setEnabled(false);
            stopPolling();
        } else {
            bitrateSeekBar.setEnabled(true);
            startPolling();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        bitrateText.setText(seekBar.getProgress()+ "K");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Applies the value only on release, not on every drag step, and converts K to bits per
     * second: 900 becomes 900000.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!sdkBitrateCheckBox.isChecked()) {
            applyBitrate(seekBar.getProgress() * 1000);
        }
    }

    private void startPolling() {
        // Removing pending callbacks first keeps only one poll loop scheduled, however often this
        // is called.
        getHandler().removeCallbacks(pollRunnable);
        getHandler().post(pollRunnable);
    }

    private void stopPolling() {
        getHandler().removeCallbacks(pollRunnable);
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Dropping any other queued copy keeps a single chain. If the seek bar is null,
            // nothing is rescheduled and the loop ends.
            getHandler().removeCallbacks(this);
            if (bitrateSeekBar != null) {
                applyBitrate(bitrateSeekBar.getProgress() * 1000);
                // Re-applies the current manual bitrate every 3000 ms until stopPolling removes
                // it.
                getHandler().postDelayed(this, 3000);
            }
        }
    };
}
