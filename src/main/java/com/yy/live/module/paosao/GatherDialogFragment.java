/*
 * Shows a dialog where the user enters a gathering text and a channel, then publishes a team
 * gathering. The team and channel ids arrive as arguments. The channel field accepts only digits
 * or a pasted channel link, which channelFilter reduces to its matched part. Two TextChanges
 * streams feed combineLatest, so publish is enabled only while both fields are valid, and that
 * subscription is disposed in onDestroyView. publish parses topCid and subCid from the channel
 * field, sends the request through the gather task core and closes the dialog.
 */
package com.yy.live.module.paosao;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.richtext.ChannelLinkParser;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.im.IImCore;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.paosao.gather.IGatherTask;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatherDialogFragment extends BasePopupComponent {
    private static final String TAG = "GatherDialogFragment";

    private static final String TEAM_ID_KEY = "PARAMS_TEAM_ID";
    private static final String TOP_CID_KEY = "PARMAS_TOP_CID";
    private static final String SUB_CID_KEY = "PARAMS_SUB_CID";
    /**
     * Used with matches() it requires the whole text to be digits. Used with find() in publish it
     * picks out successive digit runs.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");


    private View rootView;
    private EditText worldEdit;
    private TextView worldNumTips;
    private EditText channelEdit;
    private TextView publishButton;
    private View autoInputButton;

    private long teamId;
    private long topCid;
    private long subCid;

    /**
     * Holds the combineLatest subscription made in onBindViews. Disposing it also disposes both
     * text streams, which removes their watchers.
     */
    private Disposable inputSubscription;


    /**
     * Leaves the arguments unset, so teamId, topCid and subCid stay 0 and the auto-fill button is
     * hidden.
     */
    @Deprecated
    public static GatherDialogFragment newEmptyInstance() {
        return new GatherDialogFragment();
    }

    public static GatherDialogFragment newInstance(long teamId, long topCid, long subCid) {
        GatherDialogFragment fragment = new GatherDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(TEAM_ID_KEY, teamId);
        bundle.putLong(TOP_CID_KEY, topCid);
        bundle.putLong(SUB_CID_KEY, subCid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            teamId = getArguments().getLong(TEAM_ID_KEY, 0);
            topCid = getArguments().getLong(TOP_CID_KEY, 0);
            subCid = getArguments().getLong(SUB_CID_KEY, 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches do not close this dialog, so a stray tap cannot discard typed input.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_dialog_tuan_gather, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBindViews();
    }

    public void onBindViews() {
        worldNumTips = (TextView) rootView.findViewById(R.id.dao_world_num_tips);
        worldEdit = (EditText) rootView.findViewById(R.id.dao_world);
        worldEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //屏蔽吸顶长按字符弹出
                return false;
            }
        });
        // Auto-fill copies the room's topCid into the channel field and moves the cursor to its
        // end. It does nothing when topCid is 0 or negative. The all-digit string passes
        // channelFilter unchanged.
        autoInputButton = rootView.findViewById(R.id.auto_input_btn);
        autoInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topCid > 0) {
                    String cidStr = String.valueOf(topCid);
                    channelEdit.setText(cidStr);
                    channelEdit.setSelection(cidStr.length());
                }
            }
        });

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        autoInputButton.setVisibility(topCid != 0 ? View.VISIBLE : View.INVISIBLE);


        channelEdit = (EditText) rootView.findViewById(R.id.dao_channel);
        channelEdit.setFilters(new InputFilter[]{channelFilter});
        channelEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //屏蔽吸顶长按字符弹出
                return false;
            }
        });
        View cancelButton = rootView.findViewById(R.id.dao_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelf();
            }
        });
        publishButton = (TextView) rootView.findViewById(R.id.dao_publish);
        // The first state set that matches wins. An enabled button gets the enable colour, and the
        // empty set catches every disabled state.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                getResources().getColor(R.color.im_gather_publish_text_enable),
                getResources().getColor(R.color.im_gather_publish_text_dis)
        });
        publishButton.setTextColor(colorStateList);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });


        // Each stream emits the current text at subscription and then on every change, mapped to
        // whether that field is valid.
        Observable<Boolean> worldObservable = TextChanges.textChanges(worldEdit)
                .map(new Function<CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull CharSequence charSequence) {
                        return !StringUtils.isEmpty(charSequence.toString().trim());
                    }
                });

        Observable<Boolean> channelObservable = TextChanges.textChanges(channelEdit)
                .map(new Function<CharSequence, Boolean>() {

                    @Override
                    public Boolean apply(@NonNull CharSequence charSequence) {
                        // A channel value is valid when it is not blank and is either a channel
                        // link or all digits. For example, "12345" is valid, while "12a" and "   "
                        // are not.
                        return !StringUtils.isEmpty(charSequence.toString().trim()) &&
                                (RichTextChecker.isChannelLink(charSequence) || NUMBER_PATTERN.matcher(charSequence)
                                        .matches());
                    }
                });

        // combineLatest waits until both streams have emitted. Each emits its current text on
        // subscribe, so the button state is set as soon as the views are bound.
        inputSubscription = Observable.combineLatest(worldObservable, channelObservable, new BiFunction<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean worldInputValid, @NonNull Boolean channelInputValid) {
                return worldInputValid && channelInputValid;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean publishButtonEnabled) {
                publishButton.setEnabled(publishButtonEnabled);
            }
        });
    }

    /**
     * Runs on each inserted chunk rather than the whole field: source is only the text being typed
     * or pasted. A channel link is replaced by the part CHANNEL_LINK_PATTERN finds inside it. Any
     * other chunk is kept only if it is all digits, so typing "7" passes while "a" or "7a" is
     * dropped. Returning "" rejects the insertion.
     */
    private InputFilter channelFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            CharSequence newText = source;
            if (RichTextChecker.isChannelLink(source)) {
                //频道链接消歧
                CharSequence channelLink = ChannelLinkParser.extractChannelLink(source);
                // Link text with no extractable link, or with no pattern match inside it, is
                // rejected entirely.
                if (TextUtils.isEmpty(channelLink)) {
                    return "";
                }
                Matcher channelLinkMatcher = ChannelLinkParser.CHANNEL_LINK_PATTERN.matcher(channelLink);
                boolean findResult = channelLinkMatcher.find();
                if (!findResult) {
                    return "";
                }
                int channelTicketStart = channelLinkMatcher.start();
                int channelTicketEnd = channelLinkMatcher.end();
                newText = channelLink.toString().substring(channelTicketStart, channelTicketEnd);
                if (!YLog.isDebug()) {
                    YLog.info(TAG, "channel ticket found :" + newText);
                }
            } else {
                //过滤掉其他字符
                Matcher matcher = NUMBER_PATTERN.matcher(newText);
                boolean find = matcher.matches();
                if (!find) {
                    newText = "";
                }
            }

            return newText;
        }
    };

    /**
     * Resets both ids first, so values from the arguments or an earlier attempt never reach this
     * request. Without a parsable channel, topCid stays 0 and nothing is sent.
     */
    private void publish() {

        topCid = 0;
        subCid = 0;

        String inputChannel = channelEdit.getText().toString().trim();
        if (RichTextChecker.isChannelLink(inputChannel)) {
            CharSequence channelLink = ChannelLinkParser.extractChannelLink(inputChannel);
            Matcher channelLinkMatcher = ChannelLinkParser.CHANNEL_LINK_PATTERN.matcher(channelLink);

            boolean findResult = channelLinkMatcher.find();
            if (findResult) {
                // The matched link part is scanned for digit runs: the first becomes topCid and
                // the second, if present, subCid. A match holding "123" then "456" gives topCid
                // 123 and subCid 456. A single run leaves subCid 0.
                String linkStr = channelLink.toString().substring(channelLinkMatcher.start(), channelLinkMatcher.end());
                channelLinkMatcher = NUMBER_PATTERN.matcher(linkStr);
                // A digit run too long for a long makes parseLong throw. The catch logs the error
                // and keeps any id parsed before the failure.
                try {
                    if (channelLinkMatcher.find()) {
                        topCid = Long.parseLong(linkStr.substring(channelLinkMatcher.start(), channelLinkMatcher.end()));
                    }
                    if (channelLinkMatcher.find()) {
                        subCid = Long.parseLong(linkStr.substring(channelLinkMatcher.start(), channelLinkMatcher.end()));
                    }
                } catch (NumberFormatException nfe) {
                    YLog.error("hjinw", "parse Channel sid or subSid error :%s", nfe);
                }
            }
        } else if (NUMBER_PATTERN.matcher(inputChannel).matches()) {
            // Digits-only input names a top channel with no sub channel. A number too large for a
            // long shows the format toast and leaves topCid 0.
            try {
                topCid = Long.valueOf(inputChannel);
            } catch (NumberFormatException nfe) {
                YLog.error(TAG, "parse Channel sid error :%s", nfe);
                Toast.makeText(getActivity(), "频道格式错误", Toast.LENGTH_LONG).show();
            }
            subCid = 0;
        } else {
            Toast.makeText(getActivity(), "频道格式错误", Toast.LENGTH_LONG).show();
        }

        String worldText = worldEdit.getText().toString().trim();

        // Sends only with a positive topCid and non-blank text; otherwise the dialog stays open
        // for correction. The message id and paosao params are read from their cores at send time.
        if (topCid > 0 && !StringUtils.isEmpty(worldText)) {

            CoreFactory.getCore(IGatherTask.class)
                    .publishGather(teamId, topCid, subCid, ICoreManagerBase.getCore(IImCore.class).getMsgId(), worldText, ICoreManagerBase.getCore(PaoSaoCore.class).getPaoSaoParams());

            // Hides the keyboard against the channel field before the dialog goes away.
            KeyboardUtil.hideKeyboard(getActivity(), channelEdit);

            dismissSelf();
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops text events once the views are gone and removes both watchers from
        // the EditTexts.
        if (inputSubscription != null && !inputSubscription.isDisposed()) {
            inputSubscription.dispose();
        }
    }
}
