/*
 * Shows an intro screen for a chat with a coach and keeps the chat button's enabled state in step
 * with a polled server status. onCreateView binds the views, then sends a "GetJDR" request through
 * SevenAPI. Its result is posted to the UI thread, where bindData fills in the coach's avatar,
 * name, country, flag, debate text and reservation time. From onResume to onPause, the mOnline
 * runnable re-runs isCoachOnline every mInterval milliseconds through mHandler, and each response
 * enables or disables the chat button. The see-more button switches the debate text between
 * kNbMaxLineDebate lines and unlimited lines.
 */
package com.braririx.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.Helper;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TchatService;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.DataString;
import com.braririx.data.model.Jeuderole;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class TchatIntroFragment extends BaseFragment<DataObject> {
    /**
     * Line count of the collapsed debate text; the see-more toggle and the one-shot layout
     * listener both collapse to this value.
     */
    private static int kNbMaxLineDebate = 2;

    private Button bt_see_more;
    private FontTextView tchat_debate_title;
    private FontTextView tchat_debate;
    private FontTextView description;
    private Button tchat_chat;
    private FontTextView tchat_reservation;
    private FontTextView tchat_reservation_time;
    private FontTextView coach_name;
    private FontTextView coach_country;
    private ImageView coach_flag;
    private SimpleDraweeView avatar;

    private TchatService service;
    private DisplayImageOptions options;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * mOnline runs and reposts on that thread.
     */
    private Handler mHandler = new Handler();
    private int mInterval = 5000; // 5 seconds

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tchat_intro, container, false);

        // Built once per view creation and reused by bindData to load the coach flag with memory
        // and disk caching.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();


        // bindUI must run before getJDR, because bindData writes into the view fields that bindUI
        // assigns when the request succeeds.
        bindUI(view);
        getJDR();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts on every resume, so the button state is refreshed each time the screen
        // comes back.
        scheduleTimerOnline();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable here stops mOnline from reposting itself while the
        // fragment is not resumed.
        stopTimerOnline();
    }

    @Override
    public void updateTranslations(TextService service) {
        // Sets the same three texts that bindData sets, each looked up by key with the string
        // resource as fallback, so a language change updates them without refetching.
        description.setText(Support.getText(getActivity(), "interface.tchat_intro_desc", R.string.tchat_description));
        tchat_debate_title.setText(Support.getText(getActivity(), "interface.tchat_intro_debate", R.string.tchat_debate_optional));
        tchat_reservation.setText(Support.getText(getActivity(), "interface.texte10", R.string.tchat_time));

        tchat_chat.setText(Utils.firstUCase(Support.getText(getActivity(), "interface.texte13", R.string.tchat_chat)));
    }

    private void bindUI(View view) {
        avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        coach_name = (FontTextView) view.findViewById(R.id.coach_name);
        coach_country = (FontTextView) view.findViewById(R.id.coach_country);
        coach_flag = (ImageView) view.findViewById(R.id.flag);
        description = (FontTextView) view.findViewById(R.id.description);
        tchat_debate_title = (FontTextView) view.findViewById(R.id.tchat_debate_title);
        tchat_debate = (FontTextView) view.findViewById(R.id.tchat_debate);
        tchat_reservation = (FontTextView) view.findViewById(R.id.tchat_reservation);
        tchat_reservation_time = (FontTextView) view.findViewById(R.id.tchat_reservation_time);
        tchat_chat = (Button) view.findViewById(R.id.tchat_chat);
        bt_see_more = (Button) view.findViewById(R.id.bt_see_more);

        // OR-ing in the underline flag keeps the button's other paint flags.
        bt_see_more.setPaintFlags(bt_see_more.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bt_see_more.setText(Utils.capitalize(Support.getText(getActivity(), "interface.mvd_show", R.string.mvd_show)));

        tchat_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).askChatTammy();
            }
        });

        bt_see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.MAX_VALUE marks the expanded state. When expanded, a click shows the
                // "show" label and collapses the text to 2 lines; otherwise it shows the "hide"
                // label and removes the limit, so the sequence goes 2 → MAX_VALUE → 2.
                if (tchat_debate.getMaxLines() == Integer.MAX_VALUE) {
                    bt_see_more.setText(Utils.capitalize(Support.getText(getActivity(), "interface.mvd_show", R.string.mvd_show)));
                } else {
                    bt_see_more.setText(Utils.capitalize(Support.getText(getActivity(), "interface.mvd_hide", R.string.mvd_hide)));
                }

                tchat_debate.setMaxLines(tchat_debate.getMaxLines() == Integer.MAX_VALUE ? kNbMaxLineDebate : Integer.MAX_VALUE);
            }
        });

    }


    private void bindData(Jeuderole jeu) {
        if (avatar != null) {
            GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
            // Placeholder and circular rounding are set before the URI, so a null avatar URL
            // leaves the round placeholder visible.
            hierarchy.setPlaceholderImage(Utils.d(getContext(), R.drawable.tchat_ph_avatar));
            hierarchy.setRoundingParams(RoundingParams.asCircle());

            String url = jeu.getCoachAvatar();
            Uri uri = null;
            if (url != null)
                uri = Uri.parse(url);

            avatar.setImageURI(uri);
        }

        coach_name.setText(Utils.capitalize(jeu.getCoachName()));
        coach_country.setText(jeu.getCoachCountry());
        ImageLoader.getInstance().displayImage(jeu.getCoachFlag(), coach_flag, options);

        description.setText(Support.getText(getActivity(), "interface.tchat_intro_desc", R.string.tchat_description));
        tchat_debate_title.setText(Support.getText(getActivity(), "interface.tchat_intro_debate", R.string.tchat_debate_optional));

        tchat_debate.setText(jeu.getJDR());
        tchat_reservation.setText(Support.getText(getActivity(), "interface.texte10", R.string.tchat_time));
        tchat_reservation_time.setText(jeu.getCoachTime());

        // The line count is only known after layout, so this listener runs once after the next
        // layout pass and then removes itself. For example, text wrapping to 5 lines shows
        // see-more, while text of 2 lines hides it.
        tchat_debate.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int rigth, int bottom, int left2, int top2, int rigth2, int bottom2) {
                bt_see_more.setVisibility(tchat_debate.getLineCount() > kNbMaxLineDebate ? View.VISIBLE : View.GONE);
                tchat_debate.setMaxLines(kNbMaxLineDebate);
                view.removeOnLayoutChangeListener(this);
            }
        });

        // Collapses the text right away, so the full debate text is never drawn before the
        // listener runs.
        tchat_debate.setMaxLines(kNbMaxLineDebate);
    }

    private void getJDR() {

        HashMap<String, Object> params = new HashMap<>();

        // The channel name comes from Helper for the current user; isCoachOnline sends the same
        // value under "channelName".
        params.put("wschannel", Helper.getWsChannelFor(getActivity(), User.getInstance().getLE()));

        SevenAPI api = new SevenAPI((Application) getActivity().getApplication(), "GetJDR", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(DataObject obj) {
                // A null activity means the fragment is detached, so the result is dropped rather
                // than bound into views that may no longer exist.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "GetJDR" response is cast to Jeuderole; bindData then reads every
                        // field it shows from that object.
                        bindData((Jeuderole) obj);


                    }
                });
            }

            @Override
            public void onFailure(DataError error) {
                Utils.defaultErrorHandler(getActivity(), error);
            }
        });

        // The request is only sent here; the constructor just prepares it with its callback.
        api.getReq();
    }

    private void isCoachOnline() {
        HashMap<String, Object> params = new HashMap<>();

        params.put("channelName", Helper.getWsChannelFor(getActivity(), User.getInstance().getLE()));

        // Posts the user's channel to the chat list endpoint; each call is a fresh request, and
        // overlapping polls are not coordinated.
        SevenAPI api = new SevenAPI((Application) getActivity().getApplication(), "/newsite/7schat/getlist.cfm", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(DataObject obj) {
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String res = ((DataString) obj).getStr();
                        // Enables chat only when the response text contains "-1", and disables it
                        // for any other response.
                        tchat_chat.setEnabled(res.contains("-1"));
                    }
                });
            }

            @Override
            public void onFailure(DataError error) {
                // A failed poll disables chat. The empty catch absorbs errors such as a null
                // activity after detach, so a late failure cannot crash the app.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tchat_chat.setEnabled(false);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });

        api.getReq();
    }

    /**
     * Each run sends one status request and then, in the finally block, schedules itself again
     * after mInterval; the loop ends only through removeCallbacks in stopTimerOnline.
     */
    Runnable mOnline = new Runnable() {
        @Override
        public void run() {
            try {
                isCoachOnline();
            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                mHandler.postDelayed(mOnline, mInterval);
            }
        }
    };

    private void scheduleTimerOnline() {

        // Chat stays disabled until the first poll answers, so the button never shows a stale
        // enabled state on resume.
        if (tchat_chat != null)
            tchat_chat.setEnabled(false);

        // Calling run directly makes the first poll immediate instead of waiting mInterval.
        mOnline.run();
    }


    private void stopTimerOnline() {

        if (mHandler != null && mOnline != null) {
            // Only pending posts are removed; a request already sent can still complete and change
            // the button afterwards.
            mHandler.removeCallbacks(mOnline);
        }
    }


    @Override
    public String currentPageName() {
        return "tchat_intro";
    }

}
