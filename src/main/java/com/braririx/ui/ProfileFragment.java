/*
 * Shows and edits the signed-in user's profile in a fragment with three switchable panes:
 * identity, communication and preferences. Every value is read from the User singleton and changes
 * are written back to the server. onCreateView inflates the layout, wires the listeners and
 * translated labels, then after 500 ms opens the identity pane and either fetches the profile or
 * fills the views directly. Drop-down choices live in the sel* fields and multi-choice lists in
 * the datas* fields; on save, getDicToSend compares them and the text fields with the User values,
 * and prepareToSave posts only the differences. Avatar changes go through an image picker, a
 * resize to fit 300 pixels and a separate upload.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.SelectableItem;
import com.braririx.data.model.TranslationData;
import com.braririx.data.model.UserProfile;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.dialog.SelectOptionDialog;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the single click and focus listener for the tab buttons, label rows, edit buttons and
 * text fields, and dispatches by view id in onClick and onFocusChange.
 */
public class ProfileFragment extends BaseFragment<UserProfile> implements View.OnClickListener, View.OnFocusChangeListener {


    @Override
    public String currentPageName() {
        return "profil";
    }

    private Button btIdentity;
    private Button btCommunication;
    private Button btPreference;
    private PercentRelativeLayout parent;
    private RelativeLayout ctIdentity, ctCommunicatino, ctPreference;
    /**
     * The same scale type is used for the placeholder and the real image, both when fillUI shows
     * the stored avatar and when an upload succeeds.
     */
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    public int ttttt = 0;
    /**
     * Gates every editing action: the tchat and notification toggles, list selection, chip clicks
     * and drop-down dialogs all return early while it is false. It also picks between the
     * "interface.save" and "interface.edit" button labels.
     */
    private boolean editing = true;
    private LinearLayout stackCommunaute, stackInterests, stackBusiness, stackProfessional;
    /**
     * Like allowTchat, this is a working copy of a User setting; getDicToSend compares it with the
     * User value and sends 1 or 0 only when they differ.
     */
    private boolean allowTchat;
    private boolean allowPush;

    private RelativeLayout lTchat;
    private RelativeLayout lNotification;

    EditText oldPassword;
    EditText newPassword;
    EditText confirmPassword;

    CheckBox cbNotification;
    CheckBox cbTchat;

    private boolean isFromLabelChatClick = false;

    /**
     * The widest a row of chips may grow before its last chip moves to a new row. It is the screen
     * width minus the horizontal margin on both sides, e.g. 1080 - 2 * 48 = 984 pixels.
     */
    private int maw_width = 0;

    /**
     * Set only for the very first resetTab, which also hides the communication and preference
     * panes so that exactly one pane is visible from then on.
     */
    private boolean firstSwap = true;
    /**
     * The notification flag as it was at the last fillUI. checkAfterUpdate compares it with
     * allowPush to decide whether the notification setting changed.
     */
    private boolean oldNotif = false;

    /**
     * These two flags make the chip lists of a pane be built only on its first visit; later visits
     * keep the rows already laid out.
     */
    private boolean doneCommunication = false;
    private boolean donePreferences = false;

    /**
     * Null until the first resetTab. getContainerSwitch maps null to the identity pane.
     */
    private Button currentTab;

    /**
     * One flag per chip stack, true while updateList is adding that stack's chips one layout pass
     * at a time. Chip clicks are ignored while it is set, so a selection screen cannot open on a
     * half-built list.
     */
    private boolean boolStopCommunaute = false;
    private boolean boolStopInterests = false;
    private boolean boolStopProfessional = false;
    private boolean boolStopBusiness = false;

    /**
     * Request codes for the selection screen, one per multi-choice list; dispatchResult switches
     * on them to know which list came back. The avatar code starts the image picker.
     */
    public final static int PROFILE_STACK_COMMUNAUTE = 990;
    public final static int PROFILE_STACK_INTERESTS = 991;
    public final static int PROFILE_STACK_BUSINESS = 992;
    public final static int PROFILE_STACK_PROFESSIONAL = 993;
    public final static int PROFILE_AVATAR = 994;

    /**
     * Working copies of the multi-choice lists, loaded by fillUI. The matching rows only become
     * clickable once they are set, and dispatchResult replaces their contents with the returned
     * selection.
     */
    private Glist<SelectableItem> datasCommunaute;
    private Glist<SelectableItem> datasInterests;
    private Glist<SelectableItem> datasBusiness;
    private Glist<SelectableItem> datasProfessional;

    /**
     * Current drop-down choices, stored by setSelected as the user picks. getDicToSend compares
     * each with the item selected in the matching User list.
     */
    private SelectableItem selCountry;
    private SelectableItem selfuseau;
    private SelectableItem selVocSpec;
    private SelectableItem selLE;
    private SelectableItem selLI;
    private SelectableItem selFreq;
    private SelectableItem selFormat;
    /**
     * Holds the taught-language code read from User before a save is applied, so checkAfterUpdate
     * can tell whether it changed.
     */
    private String zLe;
    /**
     * Becomes true once the password field gains focus and false again in noPwdChange. While true,
     * getDicToSend validates the password fields and refuses to save if they do not pass.
     */
    private boolean editPwd = false;
    /**
     * Absolute path of the resized PNG, read again by the upload success handler to display the
     * new avatar.
     */
    private String pathAvatar;
    /**
     * Root of the inflated layout. Every view lookup in this class goes through it, so it must be
     * set before bindUI or any later method runs.
     */
    private View superview;

    /**
     * Inflates the layout, binds views and sets labels at once. Selecting the first tab and
     * loading data are posted 500 ms later on the main thread.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle savedInstanceState) {
        superview = layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
        bindUI();
        updateTranslations();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With currentTab still null, resetTab hides all panes and then shows identity, so
                // only that pane is visible.
                onClick(btIdentity);
                // An empty login means the User singleton has not been loaded yet, so the profile
                // is fetched first; fillUI runs from the fetch callback instead. getIdentifiant is
                // expected to return non-null here.
                if (User.getInstance().getIdentifiant().equalsIgnoreCase("")){
                    fetchUserProfile();
                }else{
                    fillUI();
                }


            }
        },500);

        return superview;
    }

    private void bindUI() {

        parent = (PercentRelativeLayout) superview.findViewById(R.id.parent);

        /*-------------------------------------------- IDENTITY --------------------------------------------- */
        btIdentity = (Button)superview.findViewById(R.id.identity);
        btIdentity.setOnClickListener(this);

        ctIdentity = (RelativeLayout)superview.findViewById(R.id.ctIdentity);

        /*-------------------------------------------- COMMUNICATION --------------------------------------------- */
        btCommunication = (Button)superview.findViewById(R.id.communication);
        btCommunication.setOnClickListener(this);

        ctCommunicatino = (RelativeLayout)superview.findViewById(R.id.ctCommunication);


        cbTchat = (CheckBox)superview.findViewById(R.id.cbTchat);

        cbNotification = (CheckBox)superview.findViewById(R.id.cbNotification);


        // Field names and ids are crossed here: newPassword holds the valOldPassword view. Code
        // that changes these fields must follow the ids, as getDicToSend does.
        oldPassword = (EditText) superview.findViewById(R.id.valPassword);
        newPassword = (EditText) superview.findViewById(R.id.valOldPassword);
        confirmPassword = (EditText) superview.findViewById(R.id.valConfPassword);

        oldPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        newPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        confirmPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());


        // The checkbox toggles itself on click, so only the flag needs flipping to stay in step
        // with it.
        cbTchat.setOnClickListener((View v) -> {
            checkBoxChatClicked();
        });

        cbNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                checkBoxNotificationClicked();
            }
        });

        /*-------------------------------------------- PREFERENCE --------------------------------------------- */
        btPreference = (Button)superview.findViewById(R.id.preference);
        btPreference.setOnClickListener(this);

        ctPreference = (RelativeLayout)superview.findViewById(R.id.ctPreference);

        /*-------------------------------- */


        stackCommunaute = (LinearLayout)superview.findViewById(R.id.stackCommunaute);

        // Computes maw_width once from the screen metrics and the horizontal margin dimension.
        DisplayMetrics outMetrics = Utils.getScreenSize(getContext());
        int w = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        maw_width =  outMetrics.widthPixels - (w * 2);

        // The three edit buttons, one per pane, share one onClick case, so saving from any pane
        // sends the whole profile.
        Button effIdentity = (Button) superview.findViewById(R.id.identite_edit);
        Button effCommunication = (Button) superview.findViewById(R.id.communication_edit);
        Button effPreference = (Button) superview.findViewById(R.id.preference_edit);

        effIdentity.setOnClickListener(this);
        effCommunication.setOnClickListener(this);
        effPreference.setOnClickListener(this);

        lTchat = (RelativeLayout) superview.findViewById(R.id.lTchat);
        lTchat.setOnClickListener(this);

        stackInterests = (LinearLayout)superview.findViewById(R.id.stackInterests);
        stackBusiness = (LinearLayout)superview.findViewById(R.id.stackBusiness);
        stackProfessional = (LinearLayout)superview.findViewById(R.id.stackProfessional);

        lNotification = (RelativeLayout) superview.findViewById(R.id.lNotification);
        lNotification.setOnClickListener(this);

        Button btEdit = (Button) superview.findViewById(R.id.btAvatar);
        if (btEdit != null) btEdit.setOnClickListener(this);

        // Tapping a label row is forwarded by onClick to its field: text fields get focus and the
        // keyboard, drop-down rows open their dialog.
        superview.findViewById(R.id.lPrenom).setOnClickListener(this);
        superview.findViewById(R.id.lNom).setOnClickListener(this);
        superview.findViewById(R.id.lEmail).setOnClickListener(this);
        superview.findViewById(R.id.lIdentifiant).setOnClickListener(this);
        superview.findViewById(R.id.lPassword).setOnClickListener(this);
        superview.findViewById(R.id.lOldPassword).setOnClickListener(this);
        superview.findViewById(R.id.lConfPassword).setOnClickListener(this);
        superview.findViewById(R.id.lPseudo).setOnClickListener(this);
        superview.findViewById(R.id.lDescription).setOnClickListener(this);
        superview.findViewById(R.id.lCompetence).setOnClickListener(this);
        superview.findViewById(R.id.lSkype).setOnClickListener(this);
        superview.findViewById(R.id.lFuseau).setOnClickListener(this);
        superview.findViewById(R.id.valIndicatif).setOnClickListener(this);
        superview.findViewById(R.id.lVocabulaire).setOnClickListener(this);
        superview.findViewById(R.id.lLE).setOnClickListener(this);
        superview.findViewById(R.id.lLI).setOnClickListener(this);
        superview.findViewById(R.id.lFrequence).setOnClickListener(this);
        superview.findViewById(R.id.lFormat).setOnClickListener(this);

    }

    private void checkBoxChatClicked() {
        allowTchat = !allowTchat;
    }

    private void checkBoxNotificationClicked() {
        allowPush = !allowPush;
    }

    /**
     * Maps a label row id to its edit field. Ids it does not know give null, which onClick checks
     * before using the field.
     */
    private FontEditView getEditVal(int id, View r) {
        FontEditView e = null;
        switch (id) {
            case R.id.lPrenom:  e = (FontEditView) superview.findViewById(R.id.valPrenom); break;
            case R.id.lNom:  e = (FontEditView) superview.findViewById(R.id.valNom); break;
            case R.id.lEmail:  e = (FontEditView) superview.findViewById(R.id.valEmail); break;
            case R.id.lIdentifiant:  e = (FontEditView) superview.findViewById(R.id.valIdentifiant); break;
            case R.id.lPassword:  e = (FontEditView) superview.findViewById(R.id.valPassword); break;
            case R.id.lOldPassword:  e = (FontEditView) superview.findViewById(R.id.valOldPassword); break;
            case R.id.lConfPassword:  e = (FontEditView) superview.findViewById(R.id.valConfPassword); break;
            case R.id.lPseudo:  e = (FontEditView) superview.findViewById(R.id.valPseudo); break;
            case R.id.lDescription:  e = (FontEditView) superview.findViewById(R.id.valDescription); break;
            case R.id.lCompetence:  e = (FontEditView) superview.findViewById(R.id.valCompetence); break;
            case R.id.lSkype:  e = (FontEditView) superview.findViewById(R.id.valSkype); break;
            case R.id.lFuseau:  e = (FontEditView) superview.findViewById(R.id.valFuseau); break;
            case R.id.lIndicatif:  e = (FontEditView) superview.findViewById(R.id.valIndicatif); break;
            case R.id.lVocabulaire:  e = (FontEditView) superview.findViewById(R.id.valVocabulaire); break;
            case R.id.lLE:  e = (FontEditView) superview.findViewById(R.id.valLE); break;
            case R.id.lLI:  e = (FontEditView) superview.findViewById(R.id.valLI); break;
            case R.id.lFrequence:  e = (FontEditView) superview.findViewById(R.id.valFrequence); break;
            case R.id.lFormat:  e = (FontEditView) superview.findViewById(R.id.valFormat); break;
        }

        return e;
    }

    private void setEditButtonText(int vid, String text) {

        Button btEdit = (Button) superview.findViewById(vid);
        if (btEdit != null) btEdit.setText(text);
    }

    /**
     * Losing focus only matters for the password field. On gaining focus, fields are blocked
     * outside edit mode, drop-down fields open their dialog, and the password field switches to
     * change mode.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // leaving an empty password field restores the masked display
            if (v.getId() == R.id.valPassword && ((FontEditView) v).getText().toString().length() == 0) {
                noPwdChange();
            }
            return;
        }

        if (!editing) {
            v.clearFocus();
            return;
        }

        // Drop-down fields hand focus back and fire their click listener, so the selection dialog
        // opens instead of the keyboard.
        if ((v.getId() == R.id.valIndicatif) || (v.getId() == R.id.valFuseau) || (v.getId() == R.id.valVocabulaire) || (v.getId() == R.id.valLE) ||
                (v.getId() == R.id.valLI) || (v.getId() == R.id.valFrequence) || (v.getId() == R.id.valFormat)) {
            v.clearFocus();
            v.performClick();
        }

        // Focusing the password field clears the placeholder asterisks, marks a password change in
        // progress, relabels the field and shows the container holding the other two password
        // fields.
        if (v.getId() == R.id.valPassword) {
            ((FontEditView) v).setText("");
            editPwd = true;
            updateTxt(R.id.lblPassword, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Old_password", R.string.empty)));
            LinearLayout ct = (LinearLayout) superview.findViewById(R.id.ctPassword);
            if (ct != null) ct.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moving focus to the parent layout leaves no text field focused before the keyboard is
     * hidden.
     */
    private void factorAction() {
        if (parent != null) parent.requestFocus();
        Utils.hide_keyboard_from(getContext(), superview);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btAvatar: actionChangeAvatar();break;
            case R.id.lNotification: actionClickNotification();break;

            // The four stack rows open the selection screen only once fillUI has loaded their
            // list. The row's label text becomes the screen title.
            case R.id.lInterests: {  if (datasInterests != null) actionSelect(PROFILE_STACK_INTERESTS, datasInterests, getFTText((FontTextView) superview.findViewById(R.id.lblInterests))); } break;
            case R.id.lBusiness: {  if (datasBusiness != null) actionSelect(PROFILE_STACK_BUSINESS, datasBusiness,getFTText((FontTextView) superview.findViewById(R.id.lblBusiness)) ); } break;
            case R.id.lProfessional: {  if (datasProfessional != null) actionSelect(PROFILE_STACK_PROFESSIONAL, datasProfessional,getFTText((FontTextView) superview.findViewById(R.id.lblProfessional)) ); } break;
            case R.id.lCommunaute: {  if (datasCommunaute != null) actionSelect(PROFILE_STACK_COMMUNAUTE, datasCommunaute,getFTText((FontTextView) superview.findViewById(R.id.lblCommunaute)) ); } break;

            case R.id.lTchat: this.actionClickTchat(); break;

            case R.id.identity: {

                // resetTab runs only on an actual tab change, so tapping the active tab just
                // recolours the buttons and hides the keyboard.
                if (currentTab != btIdentity)
                    resetTab(btIdentity);

                btIdentity.setTextColor(getResources().getColor(R.color.WHITE));
                btCommunication.setTextColor(getResources().getColor(R.color.DARK));
                btPreference.setTextColor(getResources().getColor(R.color.DARK));

                factorAction();

                }
                break;
            case R.id.communication: {
                if (currentTab != btCommunication)
                    resetTab(btCommunication);

                // The community chips are built on the first visit only, because the stack needs
                // to be on screen for the width checks in add to measure real rows.
                if (!doneCommunication) {
                    doneCommunication = true;

                    updateList(stackCommunaute, datasCommunaute);
                }

                btCommunication.setTextColor(getResources().getColor(R.color.WHITE));
                btIdentity.setTextColor(getResources().getColor(R.color.DARK));
                btPreference.setTextColor(getResources().getColor(R.color.DARK));

                factorAction();

            }
            break;
            case R.id.preference: {
                if (currentTab != btPreference)
                    resetTab(btPreference);

                if (!donePreferences) {
                    donePreferences = true;

                    updateList(stackInterests, datasInterests);

                    LinearLayout ctBsPs = (LinearLayout)superview.findViewById(R.id.ctBsPs);
                    // The business and professional stacks are shown, and built, only when the
                    // User's taught language equals "ENG", ignoring case.
                    if (ctBsPs != null)
                        switchBsPsVisibility(ctBsPs, User.getInstance().getLE().equalsIgnoreCase("ENG"));
                }

                btPreference.setTextColor(getResources().getColor(R.color.WHITE));
                btIdentity.setTextColor(getResources().getColor(R.color.DARK));
                btCommunication.setTextColor(getResources().getColor(R.color.DARK));

                factorAction();

            }
            break;

            // This case runs only until fillUI, because createDropDown installs its own click
            // listener on this field and that replaces the one set in bindUI.
            case R.id.valIndicatif: {
                FontEditView ev = (FontEditView) v;
                if (ev != null) {
                    if (!ev.hasFocus()) {
                        ev.requestFocus();
                        if (ev.getText() != null)
                            if (ev.getText().length() > 0)
                                ev.setSelection(ev.getText().toString().length());
                    }

                    Utils.show_keyboard_from(getActivity(), ev);
                }
            }
            break;

            // drop-down fields open their selection dialog
            case R.id.lVocabulaire:
            case R.id.lFuseau:
            case R.id.lLE:
            case R.id.lLI:
            case R.id.lFrequence:
            case R.id.lFormat: {
                FontEditView ev = getEditVal(v.getId(), superview);
                if (ev != null) ev.performClick();
            }
            break;

            // Text rows focus their field and put the cursor at the end, e.g. a field holding
            // "Anna" gets selection 4, then show the keyboard.
            case R.id.lPrenom:
            case R.id.lNom:
            case R.id.lEmail:
            case R.id.lPseudo:
            case R.id.lOldPassword:
            case R.id.lPassword:
            case R.id.lConfPassword:
            case R.id.lIdentifiant:
            case R.id.lDescription:
            case R.id.lCompetence:
            case R.id.lSkype: {
                FontEditView ev = getEditVal(v.getId(), superview);

                if (ev != null) {
                    if (!ev.hasFocus()) {
                        ev.requestFocus();
                        if (ev.getText() != null)
                            if (ev.getText().length() > 0)
                                ev.setSelection(ev.getText().toString().length());
                    }

                    Utils.show_keyboard_from(getActivity(), ev);
                }
            }
            break;
            case R.id.identite_edit:
            case R.id.communication_edit:
            case R.id.preference_edit: {
                // In edit mode, pressing any edit button saves the whole profile. The labels are
                // then refreshed from the same flag, which this case does not change.
                if (editing) {
                    prepareToSave();
                }

                String txt = Support.getText(getActivity(), editing ? "interface.save" : "interface.edit", R.string.empty);
                setEditButtonText(R.id.identite_edit, txt);
                setEditButtonText(R.id.preference_edit, txt);
                setEditButtonText(R.id.communication_edit, txt);

                Utils.hide_keyboard_from(getContext(), superview);
                if (parent != null) parent.requestFocus();

            }
            break;
            // Any other view with this listener only drops focus and the keyboard outside edit
            // mode.
            default: {
                if (!editing) {
                    v.clearFocus();
                    Utils.hide_keyboard_from(getContext(), v);
                }
            }
            break;

        }
    }

    /**
     * Returns "" when the view or its text is missing, so the selection screen always gets a
     * non-null title.
     */
    private String getFTText(FontTextView vt) {
        if (vt != null)
        if (vt.getText() != null)
            return vt.getText().toString();
        return "";
    }

    /**
     * Hides the pane of the previous tab, shows the pane of the new one and moves the highlight
     * background. currentTab is updated last so the next call hides the right pane.
     */
    private void resetTab(Button newTab) {

        getContainerSwitch(currentTab).setVisibility(View.GONE);

        if (firstSwap) {
            ctCommunicatino.setVisibility(View.GONE);
            ctPreference.setVisibility(View.GONE);
            firstSwap = false;
        }


        if (currentTab != null) currentTab.setBackgroundColor(Utils.c(getContext(),R.color.transparent));

        getContainerSwitch(newTab).setVisibility(View.VISIBLE);
        newTab.setBackgroundColor(Utils.c(getContext(), R.color.tab_profile_bg));

        currentTab = newTab;
    }

    /**
     * A null button maps to the identity pane; any id other than communication or identity maps to
     * preferences.
     */
    private RelativeLayout getContainerSwitch(Button bt) {
        if (bt == null) return ctIdentity;
        RelativeLayout old;
        switch (bt.getId()) {
            case R.id.communication:
                old = ctCommunicatino;
                break;
            case R.id.identity:
                old = ctIdentity;
                break;
            default:
                old = ctPreference;
                break;
        }
        return old;
    }

    /**
     * Row taps flip the flag and then set the checkbox explicitly. setChecked does not fire the
     * checkbox's click listener, so the flag is not toggled twice.
     */
    private void actionClickTchat() {
        if (!editing) return; // block if not in edit mode

        isFromLabelChatClick = true;

        boolean ts = !allowTchat;
        allowTchat = ts;
        if (cbTchat != null)
            if (ts) {
                cbTchat.setChecked(true);
            } else {
                cbTchat.setChecked(false);
            }
    }

    private void actionClickNotification() {
        if (!editing) return; // block if not in edit mode

        boolean ts = !allowPush;
        allowPush = ts;
        if (cbNotification != null)
            if (ts) {
                cbNotification.setChecked(true);
            } else {
                cbNotification.setChecked(false);
            }
    }

    /**
     * Opens the picker for a single still image with the camera allowed. The chosen file comes
     * back through onActivityResult, which resizes and uploads it.
     */
    private void actionChangeAvatar() {
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .toolbarArrowColor(Color.BLACK)
                .includeVideo(false)
                .single()
                .showCamera(true)
                .enableLog(false)
                .start(PROFILE_AVATAR);
    }

    /**
     * Returns the password area to its resting state: placeholder asterisks, empty new and confirm
     * fields, hidden container, and no password change pending.
     */
    private void noPwdChange() {
        updateTxt(R.id.lblPassword, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.profile_password", R.string.empty)));
        fill((FontEditView) superview.findViewById(R.id.valPassword), "**************");
        fill((FontEditView) superview.findViewById(R.id.valOldPassword), "");
        fill((FontEditView) superview.findViewById(R.id.valConfPassword), "");
        LinearLayout ct = (LinearLayout) superview.findViewById(R.id.ctPassword);
        if (ct != null) ct.setVisibility(View.GONE);
        editPwd = false;
    }

    /**
     * Copies every User value into the views, builds the drop-downs and loads the list copies. It
     * runs after the first load and again after each successful save, so it must be repeatable.
     */
    private void fillUI() {

        String string;

        FontTextView ft = (FontTextView) superview.findViewById(R.id.valAbo);
        if (ft != null) ft.setText(User.getInstance().getSubscription());

        ft = (FontTextView) superview.findViewById(R.id.valDateAbo);
        if (ft != null) ft.setText(User.getInstance().getEnddate());

        // The stored avatar URI may point to a new image at the same address, so the memory cache
        // and both Fresco disk caches are cleared for it before it is shown.
        if (User.getInstance().getAvatar() != null) {

            SimpleDraweeView dv = (SimpleDraweeView) superview.findViewById(R.id.avatar);

            if (dv != null) {

                GenericDraweeHierarchy hierarchy = dv.getHierarchy();
                if (hierarchy != null) {
                    hierarchy.setPlaceholderImage(Utils.d(getContext(), R.drawable.avatar_round), draweeScale);
                    hierarchy.setActualImageScaleType(draweeScale);
                }

                String fileImageThumbnail = User.getInstance().getAvatar();

                Uri sourceImageUri = fileImageThumbnail != null ? Uri.parse(fileImageThumbnail) : null;
                if (sourceImageUri != null) {
                    Fresco.getImagePipeline().evictFromMemoryCache(sourceImageUri);
                    Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(sourceImageUri.toString()));
                    Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(sourceImageUri.toString()));

                    dv.setImageURI(sourceImageUri);
                }

            }

        }

        fill((FontEditView) superview.findViewById(R.id.valPrenom), User.getInstance().getFirstname());
        fill((FontEditView) superview.findViewById(R.id.valNom), User.getInstance().getLastname());
        fill((FontEditView) superview.findViewById(R.id.valIdentifiant), User.getInstance().getIdentifiant());
        fill((FontEditView) superview.findViewById(R.id.valEmail), User.getInstance().getEmail());
        fill((FontEditView) superview.findViewById(R.id.valPassword), "**************");

        noPwdChange();

        fill((FontEditView) superview.findViewById(R.id.valPseudo), User.getInstance().getPseudo());
        fill((FontEditView) superview.findViewById(R.id.valDescription), User.getInstance().getDescription());
        fill((FontEditView) superview.findViewById(R.id.valCompetence), User.getInstance().getCompetences());

        datasCommunaute = User.getInstance().getCommunitites();

        fill((FontEditView) superview.findViewById(R.id.valSkype), User.getInstance().getSkype());
        fill((FontEditView) superview.findViewById(R.id.valTel), User.getInstance().getTel());

        string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER));
        // Building the indicatif drop-down first sets selCountry from the selected or only
        // country, which fetchFuseaux relies on below.
        createDropDown((FontEditView)superview.findViewById(R.id.valIndicatif), User.getInstance().getCountries(), string);

        FontEditView ev = (FontEditView)superview.findViewById(R.id.valIndicatif);
        Button btt = (Button)superview.findViewById(R.id.bt_test);
        if (btt != null)
        if (ev != null) {
            btt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ev.performClick();
                }
            });
        }

        // With a non-empty time-zone list, a selected zone is shown and made a drop-down.
        // Otherwise the zones are requested for the current country. If selCountry is still null,
        // fetchFuseaux's catch ends that attempt silently.
        Glist<SelectableItem> dfuseau = User.getInstance().getFuseaux();
        if (dfuseau != null) {
        if (dfuseau.getList().size() > 0) {

            SelectableItem si = Utils.wsListSelected(dfuseau );
            selfuseau = si;
            if (si != null) {

                FontEditView fuseauView = (FontEditView) superview.findViewById(R.id.valFuseau);
                if (fuseauView != null)
                {
                    fuseauView.setOnFocusChangeListener(this);
                    fuseauView.setText(selfuseau.getValue());
                }

                string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Votre_fuseau_horaire", R.string.empty));
                createDropDown((FontEditView) superview.findViewById(R.id.valFuseau), User.getInstance().getFuseaux(), string);
            }else {
                fetchFuseaux();
            }
        }
        }

        // The checkbox is only set when the setting is true; a false value leaves the box as it
        // is.
        allowTchat = User.getInstance().getAllowTchat();
        if (allowTchat)
        {
            if (cbTchat !=null )
                if (allowTchat) {
                    cbTchat.setChecked(true);
                } else {
                    cbTchat.setChecked(false);
                }
        }

        string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Vocabulaire_specialise", R.string.empty));
        createDropDown((FontEditView)superview.findViewById(R.id.valVocabulaire), User.getInstance().getVocSpec(), string);

        datasInterests = User.getInstance().getInterests();

        datasBusiness = User.getInstance().getBusinessSkills();
        datasProfessional = User.getInstance().getProfessionalSkills();

        string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Langue_enseignement", R.string.empty));
        createDropDown((FontEditView)superview.findViewById(R.id.valLE), User.getInstance().getLES(), string);

        string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Langue_maternelle", R.string.empty));
        createDropDown((FontEditView)superview.findViewById(R.id.valLI), User.getInstance().getLIS(), string);


        string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Frequence_cours_par_email", R.string.empty));
        createDropDown((FontEditView)superview.findViewById(R.id.valFrequence), User.getInstance().getFrequences(), string);

        string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.titre_format_email", R.string.empty));
        createDropDown((FontEditView)superview.findViewById(R.id.valFormat), User.getInstance().getEmailFormats(), string);

        // Taking the snapshot here lets each save be compared with the value shown since the last
        // refresh.
        allowPush = User.getInstance().isNotification();
        oldNotif = allowPush;
        if (allowPush)
        {
            if (cbNotification !=null )
                if (allowPush) {
                    cbNotification.setChecked(true);
                } else {
                    cbNotification.setChecked(false);
                }
        }

        // Stack rows are made clickable only now that their lists exist, matching the null checks
        // in onClick.
        clickableStack(R.id.lInterests);
        clickableStack(R.id.lBusiness);
        clickableStack(R.id.lProfessional);
        clickableStack(R.id.lCommunaute);
    }

    /**
     * Hiding the container skips the chip work; showing it rebuilds both stacks, since their lists
     * may have changed while they were hidden.
     */
    private void switchBsPsVisibility(LinearLayout ct, boolean show) {
        int mode = (!show) ? View.GONE : View.VISIBLE;
        ct.setVisibility(mode);

        if (show) {
            updateList(stackBusiness, datasBusiness);
            updateList(stackProfessional, datasProfessional);
        }
    }

    private void clickableStack(int id) {

        RelativeLayout view = (RelativeLayout)superview.findViewById(id);
        if (view != null) view.setOnClickListener(this);

    }

    /**
     * A null value leaves the field untouched and with no focus listener. A non-null value also
     * attaches this class as the focus listener.
     */
    private void fill(FontEditView ed, String val) {

        if (val == null || ed == null) return;

        ed.setText(val);
        ed.setOnFocusChangeListener(this);

    }

    /**
     * Sets the title and all labels from the translation service. Everything runs in one try, so
     * an exception, for example when the fragment has no activity, stops the remaining labels and
     * is only logged.
     */
    private void updateTranslations() {

        try {

        getActivity().setTitle(Support.getText(getActivity(), "interface.profile", R.string.drawer_title_profile));
        String st;

        st = Utils.firstUCase(Support.getText(getActivity(), editing ? "interface.save" : "interface.edit",R.string.empty));

        updateTxtBtlow(R.id.identite_edit, st);
        updateTxtBtlow(R.id.communication_edit, st);
        updateTxtBtlow(R.id.preference_edit, st);

        updateTxt(R.id.lblAbo, Support.getText(getActivity(), "interface.abonnement", R.string.empty));
        updateTxt(R.id.lblDateAbo, Support.getText(getActivity(), "interface.date_echeance", R.string.empty));

        updateTxtBt(R.id.identity, Support.getText(getActivity(), "interface.identite", R.string.empty));
        updateTxtBt(R.id.communication, Support.getText(getActivity(), "interface.pCommunication", R.string.empty));
        updateTxtBt(R.id.preference, Support.getText(getActivity(), "interface.preferences", R.string.empty));

        updateTxtBtlow(R.id.btAvatar, Support.getText(getActivity(), "interface.profile_photo", R.string.empty));

        updateTxt(R.id.lblPrenom, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Prenom", R.string.empty)));
        updateTxt(R.id.lblNom, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Nom", R.string.empty)));
        updateTxt(R.id.lblIdentifiant, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.identifiant", R.string.empty)));
        updateTxt(R.id.lblEmail, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.adresse_email", R.string.empty)));
        updateTxt(R.id.lblPassword, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.profile_password", R.string.empty)));
        updateTxt(R.id.lblConfPassword, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.confirmation_mot_de_passe", R.string.empty)));
        updateTxt(R.id.lblOldPassword, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.profile_password", R.string.empty)));
        updateTxt(R.id.lblPseudo, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Pseudo_communaute", R.string.empty)));
        updateTxt(R.id.lblDescription, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Description_de_votre_profil", R.string.empty)));
        updateTxt(R.id.lblCompetence, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Competences_principales", R.string.empty)));
        updateTxt(R.id.lblCommunaute, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.communaute_apprentissage", R.string.empty)));
        updateTxt(R.id.lblSkype, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Identifiant_Skype", R.string.empty)));

        updateTxt(R.id.lblIndicatif, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER)));

        updateTxt(R.id.lblFuseau, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Votre_fuseau_horaire", R.string.empty)));

        updateTxt(R.id.lblTchat, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Jaccepte_tchat", R.string.empty)));

        updateTxt(R.id.lblVocabulaire, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Vocabulaire_specialise", R.string.empty)));
        updateTxt(R.id.lblInterests, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.interests", R.string.empty)));

        updateTxt(R.id.lblBusiness, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Business_Skills", R.string.empty)));
        updateTxt(R.id.lblProfessional, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Professional_Skills", R.string.empty)));

        updateTxt(R.id.lblLE, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Langue_enseignement", R.string.empty)));
        updateTxt(R.id.lblLI, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Langue_maternelle", R.string.empty)));
        updateTxt(R.id.lblFrequence, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Frequence_cours_par_email", R.string.empty)));
        updateTxt(R.id.lblFormat, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.titre_format_email", R.string.empty)));

        updateTxt(R.id.lblNotification, Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.notification", R.string.empty)));

        } catch (Exception ignored) {
            Log.e("DEBUG", "catch updateTranslations");
        }
    }

    private void updateTxt(int id, final String txt) {
        FontTextView textView = (FontTextView)superview.findViewById(id);
        if (textView != null)
            textView.setText(txt);
    }

    /**
     * Tab buttons show their label upper-cased; updateTxtBtlow sets the text as given.
     */
    private void updateTxtBt(int id, String txt) {
        Button bt = (Button)superview.findViewById(id);
        if (bt != null)
            bt.setText(txt.toUpperCase());
    }

    private void updateTxtBtlow(int id, String txt) {
        Button bt = (Button)superview.findViewById(id);
        if (bt != null)
            bt.setText(txt);
    }

    /**
     * Requests the profile for the current user id. On success fillUI runs on the UI thread and
     * reads the User singleton; the returned object is not used here.
     */
    private void fetchUserProfile() {
        try {

            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("userid", User.getInstance().getAbonneId());
            new SevenAPI((Application) getActivity().getApplication(), "myprofile", attributes, null, new CallbackInterface() {

                @Override
                public void onSuccess(DataObject obj) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillUI();
                        }
                    });

                }

                @Override
                public void onFailure(DataError error) {
                    Utils.defaultErrorHandler(getActivity(),error);
                }
            }).getReq();

        } catch (Exception ex) {
            Log.e("JSONException", ex.getMessage());
        }
    }

    /**
     * Requests the time zones for the selected country and rebuilds the time-zone drop-down from
     * the User list when they arrive. A country id of "-1" means none is chosen, so no request is
     * made.
     */
    private void fetchFuseaux() {
        try {

            String country = selCountry.getId();
            if (country.equalsIgnoreCase("-1")) {
                return;
            }

            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("country", country.trim());
            new SevenAPI((Application) getActivity().getApplication(), "getFuseaux", attributes, null, new CallbackInterface() {

                @Override
                public void onSuccess(DataObject obj) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String string = Utils.firstUCaseNoDot(Support.getText(getActivity(), "interface.Votre_fuseau_horaire", R.string.empty));
                            // createDropDown clears the time-zone text and selfuseau first, then
                            // selects the marked zone or else the first one, so the field never
                            // shows a zone of the previous country.
                            createDropDown((FontEditView)superview.findViewById(R.id.valFuseau), User.getInstance().getFuseaux(), string);

                        }
                    });

                }

                @Override
                public void onFailure(DataError error) {
                    Utils.defaultErrorHandler(getActivity(),error);
                }
            }).getReq();

        } catch (Exception ex) {
        }
    }


    /**
     * Shows a progress dialog and uploads the file at the given path. On success it hides the
     * dialog, refreshes the menu avatar and shows the local file. On failure it hides the dialog
     * and reports the error, unless the fragment has already left its activity.
     */
    private void updateUserAvatar(final String path) {
        final MainActivity act = (MainActivity) getActivity();
        Support.getMessageService(act).showProgressDialog(act, false);

        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("attachment", path);
        new SevenAPI((Application) getActivity().getApplication(), "avatar", attributes, null, new CallbackInterface() {

            @Override
            public void onSuccess(DataObject obj) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // hide dialog
                        Support.getMessageService(act).hideProgressDialog();
                        // update menu avatar
                        act.updateAvatar();

                        // update profile avatar UI
                        SimpleDraweeView dv = (SimpleDraweeView) superview.findViewById(R.id.avatar);
                        if (dv != null) {

                            GenericDraweeHierarchy hierarchy = dv.getHierarchy();
                            if (hierarchy != null) {
                                hierarchy.setPlaceholderImage(Utils.d(getContext(), R.drawable.avatar_round), draweeScale);
                                hierarchy.setActualImageScaleType(draweeScale);
                            }

                            // The file name is the same on every upload, so the caches are cleared
                            // for this URI; otherwise Fresco could keep showing the previous
                            // picture.
                            Uri sourceImageUri = Uri.fromFile(new File(pathAvatar));
                            if (sourceImageUri != null) {
                                Fresco.getImagePipeline().evictFromMemoryCache(sourceImageUri);
                                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(sourceImageUri.toString()));
                                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(sourceImageUri.toString()));
                                dv.setImageURI(sourceImageUri);
                            }

                        }
                    }
                });

            }

            @Override
            public void onFailure(final DataError error) {

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // hide dialog
                        Support.getMessageService(act).hideProgressDialog();

                        Utils.defaultErrorHandler(getActivity(),error);
                    }
                });
            }
        }).getReq();
    }

    /**
     * Builds the JSON object by hand. Keys are written unquoted-escaped as given, String values
     * are escaped with JSONObject.quote, and other values use their string form. e.g.
     * {"allow_tchat":1,"pseudo":"Bob"}, with keys in HashMap iteration order.
     */
    private String hashToJson(HashMap<String, Object> dic) {
        StringBuilder jobj = new StringBuilder();
        String sep = "";
        jobj.append("{");
        String val = "";
        for (Object obj : dic.keySet()) {
            jobj.append(sep);
            jobj.append("\"").append(obj).append("\":");
            Object obj2 = dic.get(obj);
            if (obj2 instanceof String) {
                val = (String) obj2;

                // Line breaks in competences become markers before quoting, e.g. "a\nb" is sent as
                // "a__n__b".
                if (((String) obj).equalsIgnoreCase("competences")) {
                    // encode line breaks
                    val = val.replace("\n","__n__");
                    val = val.replace("\r","__r__");
                }

                jobj.append(JSONObject.quote(val));
            } else jobj.append(obj2);

            sep = ",";
        }
        jobj.append("}");
        String ret = jobj.toString();
        return ret;
    }


    /**
     * Posts the changes as a JSON string under userinfo, together with the user id. On success the
     * new state is applied by checkAfterUpdate before fillUI redraws from User. An exception while
     * sending still hides the progress dialog.
     */
    private void updateProfile(HashMap<String, Object> dic) {

        final MainActivity act = (MainActivity) getActivity();

        try {
            Support.getMessageService(act).showProgressDialog(act, false);

            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("userid", User.getInstance().getAbonneId());

            attributes.put("userinfo",hashToJson(dic));

            new SevenAPI((Application) getActivity().getApplication(), "saveMyprofile", attributes, null, new CallbackInterface() {

                @Override
                public void onSuccess(DataObject obj) {

                    try {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // hide dialog
                            Support.getMessageService(act).hideProgressDialog();

                            checkAfterUpdate(dic);


                            fillUI();
                        }
                    });

                    } catch (Exception exa) {
                    Log.e("WS", "updateProfile EXCEPTION!!!");
                    }
                }

                @Override
                public void onFailure(DataError error) {

                    if (getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // hide dialog
                            Support.getMessageService(act).hideProgressDialog();

                            Utils.defaultErrorHandler(getActivity(), error);
                        }
                    });
                }
            }).getReq();
        } catch (Exception ex) {
            Support.getMessageService(act).hideProgressDialog();
        }
    }

    /**
     * Fetches every translation for the given mother tongue. On success it records the language in
     * User, hands the data to the TextService, broadcasts "leChange" locally and relabels this
     * screen. The activity is captured at call time so the callbacks can run on its UI thread.
     */
    private void updateTranslations(final String mothertongue) {

        try {

            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("mothertongue", mothertongue);
            attributes.put("varname", "all");

            final FragmentActivity act = getActivity();

            new SevenAPI((Application) getActivity().getApplication(), "gettranslation", attributes, null, new CallbackInterface() {

                @Override
                public void onSuccess(final DataObject obj) {

                    if (act != null) {

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Log.e("DEBUG", "updateTranslations SUCCESS");

                                User.getInstance().setLI(mothertongue);

                                TextService textService = ((Application)act.getApplication()).getTextService();
                                if (textService != null)
                                    textService.setTranslationData((TranslationData) obj);

                                // notify listeners that the translations changed
                                Intent iLe = new Intent("leChange");
                                LocalBroadcastManager.getInstance(act).sendBroadcast(iLe);

                                updateTranslations();
                            }
                        });

                    } else {
                        Log.e("DEBUG", "onSuccess act == null");
                    }
                }

                @Override
                public void onFailure(DataError error) {

                    if (act != null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("DEBUG", "updateTranslations FAILED");
                            }
                        });
                    } else {
                        Log.e("DEBUG", "onFailure act == null");

                    }
                }

            }).getReq();
        } catch (Exception ex) {
        }
    }

    /**
     * Entry point for results of the selection screen, which was started on the activity, not on
     * this fragment. Note the parameter order: result code first. Any request code other than the
     * first three is treated as the professional list.
     */
    public void dispatchResult(final int resultCode, final int requestCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {

            ArrayList<SelectableItem> list = data.getParcelableArrayListExtra(SelectionActivity.EXTRA_DATAS_LIST);

            Glist ds = new Glist<SelectableItem>();
            ds.setList(list);

            LinearLayout ct = stackCommunaute;
            switch (requestCode) {
                case  PROFILE_STACK_COMMUNAUTE:  datasCommunaute.setList(ds.getList()); ct = stackCommunaute; break;
                case  PROFILE_STACK_INTERESTS:  datasInterests.setList(ds.getList()); ct = stackInterests; break;
                case  PROFILE_STACK_BUSINESS: datasBusiness.setList(ds.getList());  ct = stackBusiness; break;
                default: datasProfessional.setList(ds.getList());ct = stackProfessional; break;
            }

            // The chips are rebuilt from the returned list, which now also backs the matching
            // datas* field.
            updateList(ct, ds);

        }
    }

    /**
     * Sends the full list, with its current selection flags, the title and display mode 2 to the
     * selection screen. Outside edit mode nothing opens.
     */
    private void actionSelect(final int rCode, final Glist<SelectableItem> datas, String title) {
        if (!editing) return;

        Intent i = new Intent(getContext(), SelectionActivity.class);

        i.putParcelableArrayListExtra(SelectionActivity.EXTRA_DATAS_LIST, datas.getArrayList());
        i.putExtra(SelectionActivity.EXTRA_TITLE, title);
        i.putExtra(SelectionActivity.EXTRA_DISPLAY, 2);

        getActivity().startActivityForResult(i, rCode);

    }

    /**
     * Raises the stack's stop flag, clears the old chips and starts the chain add → layout
     * callback → next → add at index 0. The flag drops only when next passes the last item. With
     * an empty or null list, add's catch ends the chain at once and the flag stays raised.
     */
    private void updateList(LinearLayout container,  final Glist<SelectableItem> datas) {

        setBoolStop(container, true);

        container.removeAllViews();
        add(0, datas, container);

    }

    /**
     * Moves to the next item or, after the last one, clears the stop flag. e.g. with 3 items,
     * index 2 ends the chain.
     */
    private void next(int index, final Glist<SelectableItem> datas, LinearLayout container) {
        if (index < datas.getList().size() -1) {
            index++;
            add(index, datas, container);
        } else setBoolStop(container, false);
    }

    /**
     * Ids outside the four stacks count as rebuilding, so their chips ignore clicks.
     */
    private boolean getBoolStop(LinearLayout container) {
        boolean ret = true;
        switch (container.getId()) {
            case  R.id.stackCommunaute:  ret = boolStopCommunaute; break;
            case  R.id.stackInterests:  ret = boolStopInterests; break;
            case  R.id.stackBusiness: ret = boolStopBusiness;break;
            case  R.id.stackProfessional: ret = boolStopProfessional; break;
        }
        return ret;
    }

    private void setBoolStop(LinearLayout container, boolean value) {
        switch (container.getId()) {
            case  R.id.stackCommunaute:  boolStopCommunaute = value; break;
            case  R.id.stackInterests:  boolStopInterests = value; break;
            case  R.id.stackBusiness:  boolStopBusiness = value; break;
            case  R.id.stackProfessional:  boolStopProfessional = value; break;
        }
    }

    /**
     * Adds one selected item as a chip to the last row, creating the first row if needed. The next
     * item is added only after this row has been laid out, so each width check sees the real size.
     * Unselected items are skipped by calling next straight away, and any exception ends the chain
     * quietly.
     */
    private void add(final int index, final Glist<SelectableItem> datas, final LinearLayout container) {

        try {
            SelectableItem si = datas.getList().get(index);
            if (!si.getSelected()) {
                next(index, datas, container);
                return;
            }

            Context ctx = getContext();
            if (container.getChildCount() == 0) {
                LinearLayout ct = new LinearLayout(ctx);
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin));
                ct.setLayoutParams(params);
                ct.setOrientation(LinearLayout.HORIZONTAL);

                container.addView(ct);

            }

            final LinearLayout ct = (LinearLayout)container.getChildAt(container.getChildCount() -1);

            Button bt = new FontButton(new ContextThemeWrapper(ctx, R.style.selectable_item_selected_profile_new),null, R.style.selectable_item_selected_profile_new);

            // Business and professional chips always show the item value, as do items without a
            // label.
            String txt = si.getLabel();
            // no display value (label) for business/ professional
            if (container == stackBusiness || container == stackProfessional || txt == null)
                txt = si.getValue();

            bt.setText(txt);
            ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) param).setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin), 0);
            bt.setLayoutParams(param);

            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // A chip tap reopens the selection screen for its stack, but only in edit mode
                    // and when the stack is not being rebuilt.
                    if (!editing) return;

                    if (!getBoolStop(container))
                        performClickStack(container);
                }
            });

            ct.addView(bt);

            // once laid out, move the button to a new line if the row got too wide
            ct.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself first, so it runs once per chip even though
                    // later layouts fire again.
                    ct.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // e.g. with maw_width 984, a row that measures 1000 pixels after this chip
                    // moves the chip to a fresh row before the next item is added.
                    if (ct.getWidth() >= maw_width) {
                        createNewLine(container);
                    }

                    next(index, datas, container);
                }
            });

        } catch (Exception ex) {

        }

    }

    /**
     * Forwards to the stack's label row, which runs the same onClick case as a tap on the row
     * itself.
     */
    private void performClickStack(LinearLayout container) {
        switch (container.getId()) {
            case  R.id.stackCommunaute: superview.findViewById(R.id.lCommunaute).performClick(); break;
            case  R.id.stackInterests: superview.findViewById(R.id.lInterests).performClick(); break;
            case  R.id.stackBusiness: superview.findViewById(R.id.lBusiness).performClick(); break;
            case  R.id.stackProfessional: superview.findViewById(R.id.lProfessional).performClick(); break;
        }
    }

    /**
     * Takes the last chip off the last row and puts it alone in a new row appended to the
     * container, with the same layout as the first row.
     */
    private void createNewLine(final LinearLayout container) {

        LinearLayout last = (LinearLayout)container.getChildAt(container.getChildCount() -1);

        Button lastBt = (Button)last.getChildAt(last.getChildCount() -1);
        if (lastBt != null) {
            last.removeView(lastBt);

        }
        LinearLayout ct = new LinearLayout(getContext());


        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin));
        ct.setLayoutParams(params);
        ct.setOrientation(LinearLayout.HORIZONTAL);

        ct.addView(lastBt);

        container.addView(ct);
    }

    /**
     * Stores the choice in the sel* field matching the view id, shows it and drops focus. A null
     * item shows "" and clears the stored choice.
     */
    private void setSelected(final FontEditView fv, SelectableItem si) {

        switch (fv.getId()) {
            case R.id.valIndicatif: selCountry = si; break;
            case R.id.valFuseau: selfuseau = si; break;
            case R.id.valVocabulaire: selVocSpec = si; break;
            case R.id.valLE: selLE = si; break;
            case R.id.valLI: selLI = si; break;
            case R.id.valFrequence: selFreq = si; break;
            case R.id.valFormat: selFormat = si; break;
        }

        fv.setText(showSelectedValue(fv.getId(), si));
        fv.clearFocus();
    }

    /**
     * Sets the field's initial choice and installs a click listener that opens a selection dialog
     * in edit mode. The dialog's finish handler stores the new choice and reacts to country and
     * taught-language changes.
     */
    private void createDropDown(final FontEditView fv, final Glist<SelectableItem> list, final String titlePopup) {


        final Activity act = getActivity();

        fv.setOnFocusChangeListener(this);

        if (fv.getId() == R.id.valFuseau) {
            selfuseau = null;
            fv.setText("");
        }
        // e.g. with nothing marked, a one-item list selects that item, and a time-zone list of
        // five selects its first zone; other lists stay empty.
        SelectableItem si = Utils.wsListSelected(list);
        if (si != null) {
            setSelected(fv, si);
        } else {
            // default to the first element if it is the only one, or for the time zone when there is one
            if (list != null)
                if (list.getList().size() == 1 || (fv.getId() == R.id.valFuseau && list.getList().size() > 0)) setSelected(fv, list.getList().get(0));
        }


        fv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!editing)
                    return;

                if (list != null)
                    if (list.getList().size() > 0) {

                        SelectOptionDialog dial = new SelectOptionDialog(act, list, false, displayMode(fv.getId()), titlePopup);
                        dial.forceButton();

                        dial.setHandlerFinish(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v2) {

                                // For the indicatif and taught-language fields the handler calls
                                // methods on the chosen item, so the dialog is expected to return
                                // a list with one item selected.
                                SelectableItem slItem = getSelected(dial.getList());
                                setSelected(fv, slItem);

                                // A new real country triggers a time-zone fetch, because the zone
                                // list depends on the country.
                                if (fv.getId() == R.id.valIndicatif) {
                                        if (!slItem.getId().equalsIgnoreCase("-1")) {
                                            fetchFuseaux();
                                        }
                                }

                                // Choosing "ENG", ignoring case, as the taught language shows and
                                // rebuilds the business and professional stacks; any other choice
                                // hides them.
                                if (fv.getId() == R.id.valLE) {

                                    LinearLayout ctBsPs = (LinearLayout)superview.findViewById(R.id.ctBsPs);
                                    if (ctBsPs != null) {
                                        switchBsPsVisibility(ctBsPs, slItem.getLabel().equalsIgnoreCase("ENG"));
                                    }
                                }

                                dial.dismiss();
                            }
                        });

                        // The dialog window gets a transparent background, so only the dialog's
                        // own layout is drawn.
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        dial.show();

                    }
            }
        });

    }

    /**
     * Formats the selection for display. The indicatif shows its label through Utils.firstUCase
     * followed by the value, e.g. a value of 33 gives "Label (+33)"; the other drop-downs show
     * only the value.
     */
    private String showSelectedValue(int id, SelectableItem selectable) {

        String ret = "";

        if (selectable == null) return ret;

        switch (id)
        {
            case R.id.valIndicatif:ret = Utils.firstUCase(selectable.getLabel()) + " (+"+selectable.getValue()+")"; break;

            case R.id.valFuseau:
            case R.id.valVocabulaire:
            case R.id.valLE:
            case R.id.valLI:
            case R.id.valFrequence:
            case R.id.valFormat: ret = selectable.getValue(); break;
            default: ret = "ERRORR";
        }

        return ret;
    }

    /**
     * Returns the first item flagged as selected, or null for a null list or no selection.
     */
    private SelectableItem getSelected(final Glist<SelectableItem> list) {
        SelectableItem ret = null;

        if (list != null)
            for ( SelectableItem si : list.getList() )
            {
                if (si.getSelected()) {ret = si; break;}
            }
        return ret;
    }

    public void editProfile() {
    }


    /**
     * Takes the first picked image whatever the request code, applies Utils.modifyOrientation,
     * scales it to fit 300 by 300 and writes it as PNG before uploading it. A file that cannot be
     * written is still uploaded by path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        List<Image> images = ImagePicker.getImages(data);
        if (images != null && !images.isEmpty()) {
            String path = images.get(0).getPath();

            File pictureFile = null;
            Bitmap original = BitmapFactory.decodeFile(path);
            // A file that cannot be decoded as an image leaves the avatar as it is.
            if (original == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            try {
                original = Utils.modifyOrientation(original, path);
            } catch (Exception ex) {
                Log.e("debug", "unable to rotate");
            }

            // scale to fit into 300x300, keeping the aspect ratio
            int wtarget = 300;
            int htarget = 300;
            int o_w  = original.getWidth();
            int o_h  = original.getHeight();
            // e.g. 1200x800 gives 300x(300*800/1200) = 300x200; 600x900 gives 200x300; a square
            // 500x500 stays 300x300. Smaller images are scaled up, and integer division truncates.
            if (o_w > o_h) htarget = ((htarget * o_h)/o_w);
            else           wtarget = ((wtarget * o_w)/o_h);

            Bitmap outputImage = Bitmap.createScaledBitmap(original, wtarget, htarget, true);
            // save file
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            pictureFile = new File(dir, "resize.png");

            try {

                FileOutputStream fos = new FileOutputStream(pictureFile);
                outputImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                // Both bitmaps are recycled only after a successful write.
                original.recycle();
                outputImage.recycle();

            }catch (Exception ex) {
                Log.e("Profile", "Exception Write file " + ex.getMessage());
            }


            pathAvatar = pictureFile.getAbsolutePath();

            updateUserAvatar(pathAvatar);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Collects every field whose value differs from the User value, keyed by the server's field
     * names. A failed password check returns an empty map, which makes prepareToSave send nothing.
     */
    public HashMap<String, Object> getDicToSend() {
        HashMap<String, Object> dic = new HashMap<>();

        haveToSave(getVal(R.id.valPrenom), User.getInstance().getFirstname(), dic,"firstname");
        haveToSave(getVal(R.id.valNom), User.getInstance().getLastname(), dic, "lastname");
        haveToSave(getVal(R.id.valIdentifiant),User.getInstance().getIdentifiant(), dic, "login");
        haveToSave(getVal(R.id.valEmail), User.getInstance().getEmail(), dic, "email");

        // By view id, the valOldPassword text is validated and sent as password, valConfPassword
        // must match it ignoring case, and the valPassword text is sent as old_password.
        String newPwd = getVal(R.id.valPassword);
        String oldPwd = getVal(R.id.valConfPassword);
        String confirm = getVal(R.id.valOldPassword);
        boolean isValid = Utils.paswordIsValid(confirm);

        if (editPwd) {
            //check if edit pwd is set but not validated
            if (!isValid || (oldPwd.length() <= 0)  || !compare(confirm, oldPwd)) {
                //show invalid pwd
                String msg = (isValid) ? "interface.form_pwd_issue" : "interface.form_pwd_not_valid";
                ((MainActivity) getActivity()).showSuccessPopUpMain(new TranslateText(msg, R.string.are_you_sure), null);
                return new HashMap<String, Object>();
            }

            dic.put("password", confirm);
            dic.put("old_password", newPwd);
        }

        haveToSave(getVal(R.id.valPseudo), User.getInstance().getPseudo(), dic,"pseudo");
        haveToSave(getVal(R.id.valDescription), User.getInstance().getDescription(), dic,"mydescription");
        haveToSave(getVal(R.id.valCompetence), User.getInstance().getCompetences(), dic,"competences");
        haveToSave(Utils.wsListSelected(datasCommunaute, ","), Utils.wsListSelected(User.getInstance().getCommunitites(), ","), dic,"communities");
        haveToSave(getVal(R.id.valSkype), User.getInstance().getSkype(), dic,"skype");


        // The country is compared by id for both keys; the phone prefix is sent as the value, the
        // country as its id.
        haveToSave(selCountry,getSelected(User.getInstance().getCountries()),0,2, dic,"indicatif", false);

        // need to send country for fuseau!
        haveToSave(selCountry,getSelected(User.getInstance().getCountries()),0,0, dic,"country", false);

        haveToSave(getVal(R.id.valTel), User.getInstance().getTel(), dic,"phone_number");

        // once country is changed, we have to update fuseau
        boolean forceUpdate = dic.containsKey("country");
        haveToSave(selfuseau,getSelected(User.getInstance().getFuseaux()),0,0, dic,"fuseau", forceUpdate);

        haveToSave(allowTchat, User.getInstance().getAllowTchat(), dic,"allow_tchat");

        haveToSave(selVocSpec,getSelected(User.getInstance().getVocSpec()),0,0, dic,"vocspec",false);

        haveToSave(Utils.wsListSelected(datasInterests, ","), Utils.wsListSelected(User.getInstance().getInterests(), ","), dic,"interests");

        // business and professional skills only when English is taught
        if ((selLE != null) && selLE.getLabel().equalsIgnoreCase("ENG")) {
            haveToSave(Utils.wsListSelectedLabel(datasBusiness, ","), Utils.wsListSelectedLabel(User.getInstance().getBusinessSkills(), ","), dic,"business");
            haveToSave(Utils.wsListSelectedLabel(datasProfessional, ","), Utils.wsListSelectedLabel(User.getInstance().getProfessionalSkills(), ","), dic,"professional");
        }

        // Languages are compared by id but sent by label.
        haveToSave(selLE,getSelected(User.getInstance().getLES()),0,1, dic,"languagetaught", false);

        haveToSave(selLI,getSelected(User.getInstance().getLIS()),0,1, dic,"mothertongue", false);

        haveToSave(selFreq,getSelected(User.getInstance().getFrequences()),0,0, dic,"reminder", false);

        haveToSave(selFormat,getSelected(User.getInstance().getEmailFormats()),0,0, dic,"reminderFormat", false);

        haveToSave(allowPush, User.getInstance().isNotification(), dic,"allow_notifications");

        return dic;
    }


    /**
     * Sends nothing when no field changed or when the password check failed.
     */
    public void prepareToSave() {
        HashMap<String,Object> dic = getDicToSend();
        if (!dic.isEmpty()) {
            updateProfile(dic);
        }
    }

    /**
     * Returns the trimmed text, or null when the view is missing. haveToSave then skips a null
     * value.
     */
    private String getVal(int resId) {
        String ret =  null;
        FontEditView fContent = (FontEditView)superview.findViewById(resId);
        if (fContent != null) ret =  fContent.getText().toString().trim();

        return ret;
    }

    /**
     * A value is stored only when it is non-empty and differs from the old one ignoring case.
     * Clearing a field is never sent, and "bob" after "Bob" counts as unchanged.
     */
    private void haveToSave(final String newVal, final String oldVal, HashMap<String,Object> dic, String keyName) {
        if (newVal != null)
        if (newVal.length() > 0)
        if (!newVal.equalsIgnoreCase(oldVal))
            dic.put(keyName, newVal);
    }

    /**
     * Booleans are stored as 1 or 0, and only when changed.
     */
    private void haveToSave(final boolean newVal, final boolean oldVal, HashMap<String,Object> dic, String keyName) {
        if (!compare(newVal,oldVal))
            dic.put(keyName, (newVal) ? 1 : 0 );
    }

    /**
     * Decides whether a drop-down choice is sent. Nothing is sent when both items are null. It is
     * sent when forceSave is set, when a choice appears where none was, or when the items differ
     * under compareMode. e.g. ids "5" and "7" under mode 0 with saveMode 1 store the new label. A
     * null new item is written as "-1" only when forceSave is set.
     */
    private void haveToSave(final SelectableItem newVal, final SelectableItem oldVal, int compareMode, int saveMode, HashMap<String,Object> dic, String keyName, boolean forceSave) {
        //
        // compareMode:  0= id 1= label 2 = value 3 = label + value
        // saveMode:  0= id 1= label otherwise value
        //
        if ((newVal == null) && (oldVal == null)) return;

        boolean doSave = false;
        if (forceSave) doSave = true;
        else {
            if ((newVal != null) && (oldVal == null)) doSave = true;
            else {

                boolean comp;

                switch (compareMode) {
                    case 0: comp = compare(oldVal.getId(), newVal.getId()); break;  //id
                    case 1: comp = compare(oldVal.getLabel(), newVal.getLabel()); break;  //label
                    case 2: comp = compare(oldVal.getValue(), newVal.getValue()); break;  //value
                    case 3: comp = compare(oldVal.getLabel() + " (+"+oldVal.getValue()+")", newVal.getLabel()+ " (+"+newVal.getValue()+")"); break;  //indicatif, we send label + val
                    default: comp = true;
                }

                doSave = !comp;
            }
        }

        if (doSave) {
            String val;

            if (newVal != null) {
                switch (saveMode) {
                    case 0: val = newVal.getId(); break;  //id
                    case 1: val = newVal.getLabel(); break;  //label
                    default: val = newVal.getValue(); break;  //value
                }
            } else val = "-1"; //send if id is -1
            dic.put(keyName, val);
        }
    }

    /**
     * True only when o1 is a String equal to o2 ignoring case. A null or non-String o1, or a null
     * o2, gives false.
     */
    private boolean compare(Object o1, Object o2) {
        boolean equal = false;
        if (o1 instanceof String) {
            String s1 = (String)o1;
            equal = s1.equalsIgnoreCase((String) o2);
        }
        return equal;
    }

    private void checkPermission() {
        zLe = User.getInstance().getLE();
    }

    /**
     * Compares the language codes stored in User with the first selected labels of its taught and
     * mother-tongue lists. Any change clears the cache, and a mother-tongue change reloads
     * translations. The new codes are then stored and persisted, the menu is refreshed, the chat
     * is restarted after a taught-language change, and notification settings are synced.
     */
    private void checkAfterUpdate(HashMap<String,Object> dic) {

        zLe = User.getInstance().getLE();
        String zLi = User.getInstance().getLI();

        String nLe = Utils.wsListFirstSelectedLabel(User.getInstance().getLES());
        String nLi = Utils.wsListFirstSelectedLabel(User.getInstance().getLIS());

        // clear cache when a language changed
        if (((zLe != null) && (nLe != null) && (!zLe.equalsIgnoreCase(nLe))) || ((zLi !=null) && (nLi != null) && (!zLi.equalsIgnoreCase(nLi)))) Support.getCache(getActivity()).removeAllCacheContent();

        // update translations
        if ((zLi != null) && (nLi != null) && (!zLi.equalsIgnoreCase(nLi))) updateTranslations(nLi);
        else User.getInstance().setLI(nLi);


        User.getInstance().setLE(nLe);
        Support.getUserService(getActivity()).updateWith(User.getInstance());
        ((MainActivity)getActivity()).updateMenu();


        // restart the chat when the taught language changed
        if ((zLe != null) && (nLe != null) && (!zLe.equalsIgnoreCase(nLe))) {
            // disconnect tchat
            Application app = (Application)getActivity().getApplication();
            app.getTchatService().disconnect();

            // After a taught-language change the chat is always disconnected, but it is started
            // again only for users for whom isTammy is true.
            if (User.getInstance().isTammy())
                app.startTchatService();
        }

        // notification setting changed
        if (this.allowPush != this.oldNotif) {

            // A changed notification flag is pushed with true as the last argument and applied in
            // the activity. A taught-language change alone passes false. oldNotif catches up in
            // the fillUI that follows.
            User.getInstance().updateProfileSettingNotification(this.zLe, nLe, this.allowPush, true);
            ((MainActivity) getActivity()).enableNotification((allowPush) ? 1 : 0);
        } else if ((zLe != null) && (nLe != null)  && (!zLe.equalsIgnoreCase(nLe))) {
            User.getInstance().updateProfileSettingNotification(this.zLe, nLe, this.allowPush, false);
        }

    }
    /**
     * The boolean overload is chosen by haveToSave for toggles; String arguments go to the Object
     * overload.
     */
    private boolean compare(final boolean o1, final boolean o2) {
        return o1 == o2;
    }

    private boolean compare(final int o1, final int o2) {
        return o1 == o2;
    }

    /**
     * The indicatif dialog uses the telephone display mode; every other drop-down shows values.
     */
    private int displayMode(int id) {
        int ret = SelectOptionDialog.SHOW_VALUE;
        switch (id) {
            case R.id.valIndicatif: ret = SelectOptionDialog.SHOW_TEL; break;
        }
        return ret;
    }


}
