/*
 * Runs a chat screen between the user and a coach. It loads a role-play topic from the server,
 * then pages message history into a vertical container inside a scroll view, and reacts to live
 * events from a shared chat service. onCreate builds the views and requests the topic, and the
 * topic callback then loads the first history page; pull-to-refresh loads older pages keyed by
 * lastMessageId. The service listener is bound on resume and released on pause, and its callbacks
 * add incoming messages, a typing bubble, an invite-coach panel or a reconnect banner. While
 * either panel is in the container, sending is blocked and back closes without confirmation.
 */
package com.braririx.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.Helper;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TchatService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.Jeuderole;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.TchatMessage;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the service's listener interface so that service events arrive here while the screen
 * is bound between onResume and onPause.
 */
public class TchatActivity extends BaseActivity implements TchatService.TchatListener {

    /**
     * Holds every message bubble, date divider, topic card and panel; the order of its children is
     * the order shown on screen.
     */
    LinearLayout ct;
    private ScrollView sv;
    private SimpleDraweeView top_avatar;
    private FontEditView ftMessage;
    private MaterialRefreshLayout materialRefreshLayout;
    private TchatService service;
    private Timer timerWriting;
    private TchatMessage messageWriting;
    private String jdr;
    private int mInterval = 5000; // 5 seconds
    private String coachAvatar;
    /**
     * History cursor; zero or below means no page has been loaded yet, and addHistorique then
     * treats the next reply as the first page.
     */
    private long lastMessageId = 0;
    /**
     * Scroll Y from the previous scroll event, compared with the current Y to tell whether the
     * user scrolled upward.
     */
    private int svOldY = 0;
    /**
     * Passed to bindListener so that only the first resume binds with true.
     */
    private boolean firstLaunch = true;
    private View vInviteCoach;
    private String myAvatar;
    /**
     * True for one second after the typing bubble is removed, so the scroll jump that removal
     * causes does not dismiss the keyboard.
     */
    private boolean onDeleting = false;
    /**
     * Reconnect banner, inflated once and then reused.
     */
    private View vSocketReconnect;
    private View vCloseCoach;
    /**
     * Date of the message that set the cursor, used to skip a second divider for that date when
     * the next page continues the same day.
     */
    private String historiqueFirstDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tchat);
        bindUI();
        getJDR();
    }

    @Override
    public void onResume() {
        super.onResume();
        service = ((Application) getApplication()).getTchatService();
        // firstLaunch is cleared right after the first bind, so every later resume binds with
        // false.
        service.bindListener(this, firstLaunch);
        firstLaunch = false;

        boolean ti = false;
        if (ct.findViewById(R.id.v_invite_coach) != null) {
            ti = true;
        }

        // The invite panel is added only when the service reports no active chat and the panel is
        // not already in the container.
        if (!service.chatting() && !ti) {
            addInviteCoach();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        if (service != null) {
            // Releases the listener so service events stop reaching the screen while it is paused.
            service.forceUnBind();
        }
    }


    @Override
    public void onBackPressed() {
        boolean inviteCoachExists = false, reconnectExists = false;

        if (ct.findViewById(R.id.v_invite_coach) != null) {
            inviteCoachExists = true;
        }
        if (ct.findViewById(R.id.vSocketReconnect) != null) {
            reconnectExists = true;
        }

        // If either panel is in the container, the screen closes at once; otherwise showYesNoPopup
        // asks for confirmation first.
        if (inviteCoachExists || reconnectExists) {
            finish();
        }
        else {
            Support.getText(this, "interface.tchat_back", R.string.tchat_back);
            this.showYesNoPopup(
                new TranslateText("interface.tchat_back", R.string.tchat_back)
            );
        }

    }

    /**
     * The first handler is the No button and keeps the screen open; the Yes button finishes
     * through handleYEsNo; a cancel is routed to alertQuestionRes with false.
     */
    private void showYesNoPopup(TranslateText question) {
        final PopUpDialog dial = new PopUpDialog(this);
        dial.setTheTitle(Support.getText(this, "interface.dialog_warning", R.string.dialog_warning));
        dial.setMessage(question.getMessage(this));
        dial.setImageAndColor(Utils.getImageAndColor(question, this));
        dial.setHandlersNoYesTitled(view -> {
            handleYEsNo(dial, false);
        }, new View.OnClickListener() {
            @Override
            public void onClick(View y_button) {
                handleYEsNo(dial, true);
            }
        });
        dial.setOnCancelListener(dialogInterface -> {
            alertQuestionRes(dial, Boolean.FALSE);
        });
        dial.show();
    }

    protected void handleYEsNo(Dialog dial, Boolean yes) {
        // The dialog is dismissed before the answer is acted on, and only a true answer finishes
        // the activity.
        dial.dismiss();

        if (yes == true) {
            if (this instanceof TchatActivity) {
                finish();
            }
        }
    }

    /**
     * Must run after setContentView because it looks up views by id; it wires typing notification,
     * sending, pull-to-refresh, keyboard detection and scroll-to-dismiss.
     */
    private void bindUI() {

        ct = (LinearLayout) findViewById(R.id.ct_sv);
        sv = (ScrollView) findViewById(R.id.sv);
        top_avatar = (SimpleDraweeView) findViewById(R.id.avatar);


        ftMessage = (FontEditView) findViewById(R.id.ftMessage);
        ftMessage.setHint(Support.getText(this, "interface.actus_titre15", R.string.tchat_write_message));
        final FontEditView me = ftMessage;
        ftMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves text in the field tells the service the user is typing;
                // an edit that empties the field sends nothing.
                if (me.length() > 0) {
                    if (service != null) {
                        service.writing();
                    }
                }
            }
        });

        ImageButton btn_send = (ImageButton) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tm = ftMessage.getText().toString();
                boolean waitingCoach = false;
                // Sending is refused while the invite or reconnect panel is in the container.
                if (ct.findViewById(R.id.v_invite_coach) != null ||
                        ct.findViewById(R.id.vSocketReconnect) != null) {
                    waitingCoach = true;
                }

                if (!Utils.isEmpty(tm) && !waitingCoach) {
                    if (service != null) {
                        // Double quotes become single quotes before the text is shown, saved and
                        // sent, so all three get the same string: Say "hi" becomes Say 'hi'.
                        tm = tm.replace("\"", "'");
                        // The bubble is shown locally first, then the text is stored through
                        // saveMessage and sent live through the service, and finally the field is
                        // cleared.
                        addMessageToSv(tm, true);
                        saveMessage(tm);
                        service.sendMessage(tm);
                        ftMessage.setText("");
                        scrollToBottom();

                    }
                }
            }
        });

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Requests the next older page using lastMessageId; the spinner is stopped right
                // away because fetchMessages only starts an asynchronous request.
                fetchMessages();
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onfinish() {
            }
        });

        final PercentRelativeLayout contentView = (PercentRelativeLayout) findViewById(R.id.content);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // The keyboard counts as open when the hidden strip exceeds 15% of the root
                // height: with a 2000 px root and a visible bottom at 1200, 800 > 300, so the view
                // jumps to the bottom after 700 ms; each layout pass with the keyboard open posts
                // another delayed scroll.
                if (keypadHeight > screenHeight * 0.15) { // keyboard is opened
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 700);
                }
            }
        });

        myAvatar = User.getInstance().getAvatar();
        final TchatActivity context = this;

        sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Scrolling upward while the message field has focus hides the keyboard: from Y
                // 500 to 420, dir is 80 > 0. An old Y of 0 skips the check, and onDeleting
                // suppresses it while the typing bubble is being removed.
                if (svOldY > 0 && ftMessage.hasFocus()) {
                    if (!onDeleting) {
                        int dir = svOldY - sv.getScrollY();
                        if (dir > 0) {
                            ftMessage.clearFocus();
                            Utils.hide_keyboard_from(context, ftMessage);
                        }
                    }
                }
                // Updated on every event, including ones that were ignored, so the next comparison
                // always uses the latest position.
                svOldY = sv.getScrollY();
            }
        });

    }

    private void bindData(Jeuderole jdr) {
        // Keeps the coach avatar for later bubbles and the typing indicator, and keeps the topic
        // text for addJdr.
        coachAvatar = jdr.getCoachAvatar();
        this.jdr = jdr.getJDR();
        if (!Utils.isEmpty(coachAvatar)) {
            Uri uri = Uri.parse(coachAvatar);
            GenericDraweeHierarchy hierarchy = this.top_avatar.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.tchat_ph_avatar), ScalingUtils.ScaleType.FIT_CENTER);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);
            }
            if (uri != null) {
                // The URI is evicted from Fresco's memory cache and both disk caches before
                // loading, so a changed image behind the same URL is fetched again instead of
                // served from cache.
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
                this.top_avatar.setImageURI(uri);
            }
        }


    }

    private void addMessageToSv(String tm, boolean my) {
        this.addMessageToSv(tm, my, -1);
    }

    private void addMessageToSv(String tm, boolean b, int lastchance) {

        // Uses the user's avatar for the user's own messages and the coach avatar otherwise.
        String avatar = b ? myAvatar : coachAvatar;
        int lr = tm.lastIndexOf("\n", tm.length() - 1);
        // Only one trailing newline is cut: "ok\n" has lr 2 == length - 1, so end is 2 and "ok" is
        // shown; "a\nb" keeps all three characters, and "ok\n\n" becomes "ok\n".
        int end = lr < 0 || lr != tm.length() - 1 ? tm.length() : lr;

        this.addMessage(b, avatar, tm.substring(0, end), lastchance);
    }

    private void addMessage(boolean b, String avatar, String tm, int lastchance) {

        LayoutInflater vi = LayoutInflater.from(this);

        LinearLayout message;
        if (b) {
            // The own-message and coach-message layouts differ; both are inflated without
            // attaching so the insert position can be chosen below.
            message = (LinearLayout) vi.inflate(R.layout.view_tchat_my_message, ct, false);
        } else {
            message = (LinearLayout) vi.inflate(R.layout.view_tchat_message, ct, false);
        }

        SimpleDraweeView top_avatar = (SimpleDraweeView) message.findViewById(R.id.message_avatar);

        Uri uri = Utils.isEmpty(avatar) ? null : Uri.parse(avatar);

        if (top_avatar != null) {
            GenericDraweeHierarchy hierarchy = top_avatar.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.tchat_ph_avatar), ScalingUtils.ScaleType.FIT_CENTER);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);
            }
            // Same cache eviction as the header avatar, repeated for every bubble, so each bubble
            // reloads its avatar.
            if (uri != null) {
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
                top_avatar.setImageURI(uri);
            }

        }


        FontTextView title = (FontTextView) message.findViewById(R.id.message);
        if (title != null) {
            title.setText(tm);
        }

        // A positive lastchance is an insert index clamped to the child count: 1 with five
        // children inserts at 1, and 1 with no children inserts at 0. Zero or below appends.
        if (lastchance > 0) {
            int _index = lastchance;
            if (lastchance > ct.getChildCount()) {
                _index = ct.getChildCount();
            }
            ct.addView(message, _index);
        } else {
            ct.addView(message);
        }
    }

    /**
     * Appends a card showing the given date, a localized label and the stored topic text.
     */
    private void addJdr(String jdate) {

        LayoutInflater vi = LayoutInflater.from(this);
        LinearLayout message = (LinearLayout) vi.inflate(R.layout.view_tchat_debate, ct, false);

        FontTextView date = (FontTextView) message.findViewById(R.id.date);
        if (date != null) {
            date.setText(jdate);
        }

        FontTextView title = (FontTextView) message.findViewById(R.id.tchat_debate);
        if (title != null) {
            title.setText(Support.getText(this, "interface.texte11", R.string.tchat_debate_optional));
        }

        FontTextView title_val = (FontTextView) message.findViewById(R.id.tchat_debate_val);
        if (title_val != null) {
            title_val.setText(jdr);
        }
        ct.addView(message);
    }

    private void addInviteCoach() {
        this.addInviteCoach(2);
    }

    /**
     * The panel is inflated once and reused. When it already exists it is removed first, so adding
     * it again moves it to the bottom, since a view that already has a parent cannot be added a
     * second time.
     */
    private void addInviteCoach(int b) {

        if (vInviteCoach == null) {
            LayoutInflater vi = LayoutInflater.from(this);
            vInviteCoach = vi.inflate(R.layout.view_tchat_invit_coach, ct, false);

            Button btn = (Button) vInviteCoach.findViewById(R.id.btStart);
            btn.setText(Support.getText(this, "interface.texte13", R.string.tchat_chat).toUpperCase());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking asks the service to invite the coach and swaps the start button for
                    // the loader until the panel is rebuilt.
                    if (service != null) {
                        service.inviteCoach();
                        showHideLoaderInvite(true);
                    }
                }
            });
        } else {
            ct.removeView(vInviteCoach);
        }

        TextView title_val = (TextView) vInviteCoach.findViewById(R.id.tchat_debate_val);

        // 0 shows the coach-closed label and 2 the user-closed label; any other value, such as 3,
        // keeps the label the panel already has.
        if (b == 0) {
            title_val.setText(Support.getText(this, "interface.tchat_coach_close", R.string.tchat_close));
        } else if (b == 2) {
            title_val.setText(Support.getText(this, "interface.tchat_you_close", R.string.tchat_you_close));
        }


        // Every call resets the panel to show the start button rather than the loader.
        showHideLoaderInvite(false);
        this.addToScrollView(vInviteCoach);
        this.scrollToBottom();
    }

    private void showHideLoaderInvite(boolean b) {

        if (vInviteCoach == null) return;

        View loader;

        loader = vInviteCoach.findViewById(R.id.loader);
        if (loader != null) {
            // The loader and the start button always take opposite visibilities.
            loader.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        loader = vInviteCoach.findViewById(R.id.btStart);
        if (loader != null) {
            loader.setVisibility(b ? View.GONE : View.VISIBLE);
        }

    }

    private void addToScrollView(View view) {
        ct.addView(view);
        this.scrollToBottom();
    }

    private void scrollToBottom() {
        // Posted so the scroll runs after the views just added are laid out; an immediate
        // fullScroll would use the old content height.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(View.FOCUS_DOWN);
            }
        });
    }


    private String todayAsTchatDate() {
        // Message dates are compared case-insensitively with this string, so they only match when
        // the server uses the same month-day-year pattern.
        return DateFormat.format("MM-dd-yyyy", (new Date())).toString();
    }

    /**
     * Builds a page of history into the container in one of two modes. On the first page (cursor
     * zero or below) the list is reversed in place and appended at the end, then the view scrolls
     * down. On later pages each message goes to index 1 and each divider to index 0, and the view
     * scrolls to the top.
     */
    private void addHistorique(Glist<com.braririx.data.model.TchatMessage> list) {
        String lastdate = "", jdate = this.todayAsTchatDate();
        if (lastMessageId <= 0) {
            Collections.reverse(list.getList());
        }
        for (com.braririx.data.model.TchatMessage m : list.getList()) {

            // A divider or topic card is added only when the date differs from the previous entry
            // and from historiqueFirstDate. With dates A, A, B on a first page where B is today,
            // the result is divider A, two messages, topic card B, and then the B message.
            if (!m.getDateMessage().equalsIgnoreCase(lastdate) &&
                    !m.getDateMessage().equalsIgnoreCase(historiqueFirstDate)) {
                // Today's date gets the topic card instead of a divider; jdate is then emptied, so
                // the card appears at most once per call.
                if (jdate.equalsIgnoreCase(m.getDateMessage())) {
                    lastdate = m.getDateMessage();
                    addJdr(m.getDateMessage());
                    jdate = "";
                } else {
                    lastdate = m.getDateMessage();
                    View v = LayoutInflater.from(this).inflate(R.layout.view_tchat_date_divider, this.ct, false);
                    ((FontTextView) v.findViewById(R.id.date)).setText(lastdate);
                    ct.addView(v, lastMessageId <= 0 ? ct.getChildCount() : 0);
                }
            }
            if (lastMessageId > 0) {
                addMessageToSv(m.getMessage(), m.isMine(), 1);
            } else {
                addMessageToSv(m.getMessage(), m.isMine());
            }
        }

        if (lastMessageId <= 0) {
            // If no message on the first page is dated today, the topic card is appended after the
            // history.
            if (!jdate.equalsIgnoreCase("")) {
                addJdr(jdate);
            }
            // Re-adds an invite panel already in the container so it ends up below the history,
            // keeping its current label.
            if (ct.findViewById(R.id.v_invite_coach) != null) {
                addInviteCoach(3);
            }
            this.scrollToBottom();
        } else {
            sv.smoothScrollTo(0, 0);
        }
        // The cursor becomes the first entry after reversal on the first page, or the last entry
        // on later pages; an empty page leaves the cursor and date unchanged.
        if (list.getList().size() > 0) {
            int i = lastMessageId > 0 ? list.getList().size() - 1 : 0;
            lastMessageId = list.getList().get(i).getMessageId();
            historiqueFirstDate = list.getList().get(i).getDateMessage();
        }
    }

    /**
     * Restarts a three-second countdown that removes the typing bubble; because every call cancels
     * the previous timer, the bubble stays until three seconds after the last typing event.
     */
    private void removeWritingTimer() {
        if (timerWriting != null) {
            timerWriting.cancel();
            timerWriting = null;
        }
        timerWriting = new Timer();
        timerWriting.schedule(new TimerTask() {
            @Override
            public void run() {
                removeWriting();
            }
        }, 3000);
    }

    private void removeWriting() {
        // The timer fires on a background thread, so the removal is posted to the UI thread before
        // views or fields are touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timerWriting != null) {
                    timerWriting.cancel();
                    timerWriting = null;
                }
                // Raised before the view is removed and lowered one second later, which covers the
                // scroll change the removal triggers.
                onDeleting = true;
                ct.removeView(messageWriting);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDeleting = false;
                    }
                }, 1000);
                messageWriting = null;
            }
        });

    }

    /**
     * jdr
     */

    private void getJDR() {
        // Asks for the topic of this user's channel. On success the UI thread binds it and only
        // then loads the first history page, so coachAvatar is set before any coach bubble is
        // created.
        HashMap<String, Object> params = new HashMap<>();
        params.put("wschannel", Helper.getWsChannelFor(this, User.getInstance().getLE()));
        TchatActivity activity = this;
        new SevenAPI((Application) getApplication(), "GetJDR", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindData((Jeuderole) obj);
                        fetchMessages();
                    }
                });
            }

            @Override
            public void onFailure(DataError e) {
                Utils.defaultErrorHandler(activity, e);
            }
        }).getReq();
    }

    private void fetchMessages() {
        HashMap<String, Object> params = new HashMap<>();
        // Asks for up to 10 messages, with lastMessageId as the cursor; it is 0 on the first call.
        params.put("limit", 10);
        params.put("lastId", lastMessageId);
        params.put("wschannel", Helper.getWsChannelFor(this, User.getInstance().getLE()));

        new SevenAPI((Application) getApplication(), "tchat_getmessages", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addHistorique((Glist<com.braririx.data.model.TchatMessage>) obj);
                    }
                });
            }

            @Override
            public void onFailure(DataError e) {
            }
        }).getReq();
    }

    private void refetchMessages() {

        // Resetting the cursor and date makes addHistorique treat the reply as a first page.
        lastMessageId = 0;
        historiqueFirstDate = "";

        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", 10);
        params.put("lastId", lastMessageId);
        params.put("wschannel", Helper.getWsChannelFor(this, User.getInstance().getLE()));

        new SevenAPI((Application) getApplication(), "tchat_getmessages", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Checked before removeAllViews, since afterwards the panel could no
                        // longer be found; the reconnect banner is removed along with everything
                        // else.
                        boolean J = false;
                        if (ct.findViewById(R.id.v_invite_coach) != null) {
                            J = true;
                        }
                        ct.removeAllViews();
                        addHistorique((Glist<com.braririx.data.model.TchatMessage>) obj);
                        if (J) {
                            addInviteCoach(3);
                        }
                    }
                });
            }

            @Override
            public void onFailure(DataError e) {
            }
        }).getReq();
    }

    private void saveMessage(String tm) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sentto", -1);
        // Newlines become spaces only in the stored copy, so the server keeps one line while the
        // local bubble keeps its line breaks.
        params.put("message", tm.replaceAll("\n", " "));
        params.put("sourcepseudo", User.getInstance().getPseudo());
        params.put("wschannel", Helper.getWsChannelFor(this, User.getInstance().getLE()));

        new SevenAPI((Application) getApplication(), "tchat_savemessage", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {

            }

            @Override
            public void onFailure(DataError e) {
            }
        }).getReq();
    }

    /**
     * Takes both panels out of the container but keeps the views, so later calls reuse them.
     */
    private void removeAllInvite() {
        if (vInviteCoach != null) {
            if (ct != null) {
                ct.removeView(vInviteCoach);
            }
        }

        if (vSocketReconnect != null) {
            if (ct != null) {
                ct.removeView(vSocketReconnect);
            }
        }
    }

    /**
     * Tchat service tchat listener
     * @param pseudo
     * @param tm
     */

    @Override
    public void onMessage(String pseudo, String tm) {
        // An incoming coach message ends the typing bubble, clears any panel and is appended at
        // the bottom.
        removeWriting();
        removeAllInvite();
        addMessageToSv(tm, false);
        scrollToBottom();
    }

    @Override
    public void onWriting(String pseudo) {
        // The countdown restarts on every typing event, but the bubble is created only when none
        // exists, so repeated events never stack bubbles.
        removeWritingTimer();
        removeAllInvite();

        if (messageWriting == null) {
            messageWriting = new TchatMessage(this, null);
            messageWriting.setupWriting(coachAvatar);
            this.addToScrollView(messageWriting);
        }
    }

    @Override
    public void onCoachClose() {
        // Shows the invite panel with the coach-closed label, on the UI thread.
        TchatActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addInviteCoach(0);
            }
        });
    }

    @Override
    public void onCoachAccept() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes the waiting panels out of the container once the coach accepts.
                if (vInviteCoach != null && ct != null) {
                    ct.removeView(vInviteCoach);
                }
                if (vCloseCoach != null && ct != null) {
                    ct.removeView(vCloseCoach);
                }
            }
        });
    }

    @Override
    public void onFailure() {
        TchatActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is inflated on the first failure; later failures remove it and add it
                // again so it moves to the bottom.
                if (vSocketReconnect == null) {
                    LayoutInflater vi = LayoutInflater.from(activity);
                    vSocketReconnect = vi.inflate(R.layout.view_tchat_socket_reconnect, ct, false);
                    FontTextView title = (FontTextView) vSocketReconnect.findViewById(R.id.reconnecting);
                    title.setText(Support.getText(activity, "interface.tchat_reconnecting", R.string.empty));

                } else {
                    ct.removeView(vSocketReconnect);
                }
                activity.addToScrollView(vSocketReconnect);
            }
        });
    }

    @Override
    public void onReconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the whole history from the first page after the connection returns.
                refetchMessages();
            }
        });
    }

    @Override
    public String currentPageName() {
        return "tchat";
    }
}
