/*
 * Shows the user's attendance record and lets them sign the current session on a signature pad.
 * onCreateView binds the views, hides the loader and sends a "signaturesGet" request, whose
 * Attendance result goes to updateUI to fill the current session fields and stack earlier sessions
 * as chained rows. Validating saves the pad drawing as a scaled PNG and sends it with an "upload"
 * request; on success the data is fetched again so the screen moves on to the next session. The
 * lockWs flag makes a fetch or upload return at once while another is pending, and coming back
 * from the history screen also fetches again.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.Attendance;
import com.braririx.data.model.AttendanceSession;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.FontTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class AttendancesFragment extends BaseFragment<DataObject>
{

    /**
     * Request code for the history screen; onActivityResult fetches again without checking it.
     */
    public static final int ATTENDANCES = 9890 ;

    /* State */
    private boolean lockWs = false;
    /**
     * Read from the "fromLogin" argument; when true, the all-done popup finishes the activity
     * instead of going back, and the show-all button stays disabled.
     */
    private boolean fromLogin = false;

    /* View Binding */
    private SignaturePad cadre ;
    /**
     * Reset and validate are enabled only while the pad holds strokes, through the signed listener
     * set in bindUI.
     */
    private Button bt_showall, bt_reset, bt_validate;
    private RelativeLayout loader;
    private FontTextView valName;
    private FontTextView valSession;
    private FontTextView valDate;
    private FontTextView valDuree;
    /**
     * Container for the earlier-session rows; updateUI has a local of the same name, so the field
     * is reached there as this.previous.
     */
    private ConstraintLayout previous ;

    /**
     * Latest fetched data; validate reads the current session's id and the attendance type from
     * it.
     */
    private Attendance attendance;

    /* Lifecyle */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View floor = inflater.inflate(R.layout.fragment_attendances, container, false);

        // Arguments are optional, and fromLogin stays false without them.
        if(getArguments() != null) {
            fromLogin = getArguments().getBoolean("fromLogin", false);
        }

        bindUI(floor);
        setupLoader(floor);

        // The first fetch starts as soon as the views are bound, so the loader must already be
        // found by setupLoader.
        fetchAttendances();

        return floor;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /* Interface */

    @Override
    public void updateTranslations(TextService textService) {

        // Each call pairs a view id with a translation key and a string resource.
        Support.setText(getActivity(),R.id.ttitle,"interface.attendances_ttitle", R.string.KEY_ATTENDANCES_TTITLE);
        Support.setText(getActivity(),R.id.lbl_desc,"interface.attendances_desc", R.string.KEY_ATTENDANCES_DESC);
        Support.setText(getActivity(),R.id.showAll,"interface.attendances_all_sessions", R.string.KEY_ATTENDANCES_ALL_SESSIONS);
        Support.setText(getActivity(),R.id.lbl_to_sign,"interface.attendances_to_sign", R.string.KEY_ATTENDANCES_TO_SIGN);
        Support.setText(getActivity(),R.id.form_name,"interface.attendances_name", R.string.KEY_ATTENDANCES_NAME);
        Support.setText(getActivity(),R.id.form_session,"interface.attendances_session", R.string.KEY_ATTENDANCES_SESSION);
        Support.setText(getActivity(),R.id.form_date,"interface.attendances_date", R.string.KEY_ATTENDANCES_DATE);
        Support.setText(getActivity(),R.id.form_duree,"interface.attendances_time", R.string.KEY_ATTENDANCES_TIME);
        Support.setText(getActivity(),R.id.lbl_trace,"interface.attendances_trace", R.string.KEY_ATTENDANCES_TRACE);
        Support.setText(getActivity(),R.id.bt_reset,"interface.attendances_reset", R.string.KEY_ATTENDANCES_RESET);
        Support.setText(getActivity(),R.id.bt_validate,"interface.coaching_questionnaire_validate", R.string.validate);
    }

    /* Setup */

    private void bindUI(View floor) {

        valName = floor.findViewById(R.id.val_name);
        valSession = floor.findViewById(R.id.val_session);
        valDate = floor.findViewById(R.id.val_date);
        valDuree = floor.findViewById(R.id.val_duree);
        previous = floor.findViewById(R.id.previous);
        cadre = floor.findViewById(R.id.cadre);
        bt_showall = floor.findViewById(R.id.showAll);
        bt_reset = floor.findViewById(R.id.bt_reset);
        bt_validate = floor.findViewById(R.id.bt_validate);

        // Starting a stroke enables both buttons and clearing disables them, which keeps validate
        // from sending an empty pad.
        cadre.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                bt_reset.setEnabled(true);
                bt_validate.setEnabled(true);
            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {
                bt_reset.setEnabled(false);
                bt_validate.setEnabled(false);
            }

        });


        // Opened for a result so that onActivityResult can refresh the list when the history
        // screen closes.
        bt_showall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), AttendancesHistoryActivity.class);
                 startActivityForResult(i,ATTENDANCES);
            }
        }) ;

        if(bt_reset != null) {
            bt_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cadre != null)
                        cadre.clear();
                }
            });
        }

        if(bt_validate != null) {
            bt_validate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent until an attendance with a current session is loaded; the
                    // saved file path is passed on to the upload.
                    if(attendance != null && attendance.getCurrent() != null) {
                        uploadSignature(attendance.getCurrent().getId(), attendance.getType(), saveBitmap(cadre.getSignatureBitmap()));
                    }

                }
            });
        }
    }

    /**
     * Scales the drawing so its longer side is 300 px and keeps the aspect ratio. For example,
     * 900x600 takes the first branch: nHeight = 600*300/900 = 200, giving 300x200. A square
     * 500x500 takes the else branch and gives 300x300.
     */
    private String saveBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth() ;
        int height = bitmap.getHeight() ;
        int max = 300 ;
        int nWidth = max ;
        int nHeight = max ;

        if(width > height) {
            nHeight = (height * max) / width ;
        } else {
            nWidth = (width * max) / height ;
        }
        Bitmap resize = Bitmap.createScaledBitmap(
                bitmap, nWidth, nHeight, true);

        // A fixed name, so each save replaces the previous file; uploadSignature sends the same
        // name as "filename".
        File file = new File(getActivity().getFilesDir(), "resize.png");

        try {
            FileOutputStream out = new FileOutputStream(file);
            resize.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
            resize.recycle();
        } catch (Exception e) {
            // If writing fails, only a toast is shown, and the path is still returned below.
            Toast.makeText(getContext(), "Impossible de sauvegarder le fichier", Toast.LENGTH_LONG).show();
        }
        return file.getAbsolutePath();
    }

    /* Display */
    private void updateUI(Attendance attendance) {
        // Stored before any early return, so later validate clicks see the latest data.
        this.attendance = attendance;
        // Old rows are removed first so a refetch does not stack duplicates.
        previous.removeAllViews();

        if(bt_reset != null) {
            // Clicking reset clears the pad, whose onClear then disables reset and validate.
            bt_reset.performClick();
        }

        // A non-empty count to sign is pushed to the application's menu notification.
        if (getActivity() != null && !attendance.getCptToSign().equalsIgnoreCase("")) {

            /* up notif */
            Application application = ((Application) getActivity().getApplication());
            if (application != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("cptToSign", attendance.getCptToSign());
                application.updateSingleMenuNotification(params);
            }

            // A count of "0" shows the all-done popup with no dismiss action.
            if (attendance.getCptToSign().equalsIgnoreCase("0") && getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showSuccessPopUpMain(new TranslateText("interface.attendances_all_done", R.string.notification_popup, false), null);
            }
        }

        // With no previous list, no current session, or a current id of -1, there is nothing to
        // sign: a popup is shown, and dismissing it leaves the screen.
        if(this.attendance == null || this.attendance.getPrevious() == null || attendance.getCurrent() == null || attendance.getCurrent().getId() == -1) {
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showSuccessPopUpMain(new TranslateText("interface.attendances_all_done", R.string.notification_popup, false), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        if(fromLogin)
                            getActivity().finish();
                        else
                            getActivity().onBackPressed();
                    }
                });
            }
            return;
        }

        Glist<AttendanceSession> previous = attendance.getPrevious();
        int previousId = -1 ;

        // Index of the last row: it drops the last row's bottom margin and decides whether
        // show-all is enabled.
        int max = previous.getList().size() - 1 ;
        int cpt = 0 ;
        for(AttendanceSession ss :previous.getList() ) {
            ConstraintLayout toAdd = create(ss, this.previous) ;

        if(toAdd != null) {
            // A width of 0 with left and right constraints makes each row stretch across the
            // container.
            ConstraintLayout.LayoutParams pLayout = new ConstraintLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int marginTop = Utils.dimPx(getContext(), R.dimen._14sdp);
            // The first row has no top margin and the last has no bottom margin. With three
            // sessions, max = 2: row 0 gets 0 on top and 14sdp below, row 1 gets 14sdp on both
            // sides, and row 2 gets 14sdp on top and 0 below.
            marginTop = previousId == -1 ? 0 : marginTop;
            int marginBottom = Utils.dimPx(getContext(), R.dimen._14sdp);
            marginBottom = cpt >= max ? 0 : marginBottom;
            pLayout.setMargins(0, marginTop, 0, marginBottom);
            pLayout.leftToLeft = this.previous.getId();
            pLayout.rightToRight = this.previous.getId();
            // The first row is pinned to the container's top, and each later row sits below the
            // row added before it, found by its view id.
            if(previousId == -1)
                pLayout.topToTop = this.previous.getId();
            else
                pLayout.topToBottom = previousId;
            toAdd.setMinimumHeight(Utils.dimPx(getContext(), R.dimen._25sdp));
            pLayout.validate();
            toAdd.setLayoutParams(pLayout);
            this.previous.addView((toAdd));
            // The row's id is the session id set in create, which lets the next row chain below
            // it.
            previousId = toAdd.getId();
            cpt++ ;
            }
        }

        // Enabled only when there are at least two earlier sessions and the screen was not opened
        // from login.
        bt_showall.setEnabled(max > 0 && ! fromLogin);

        this.previous.setVisibility(View.VISIBLE);

        valName.setText(attendance.getFirstname());
        // The session label comes from the current session's type and the duration from the
        // attendance itself.
        valSession.setText(attendance.getCurrent().getType());
        valDate.setText(attendance.getCurrent().getDate());
        valDuree.setText(attendance.getDuree());
    }


    /**
     * Inflates a row without attaching it and gives it the session id as view id, which the
     * chaining in updateUI relies on.
     */
    private ConstraintLayout create(AttendanceSession attendanceSession, ConstraintLayout touch)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ConstraintLayout obj = (ConstraintLayout) layoutInflater.inflate(R.layout.view_attendance_previous, touch, false);
        obj.setId(attendanceSession.getId());

        TextView date = obj.findViewById(R.id.form_date);
        date.setText(attendanceSession.getDate());

        TextView type = obj.findViewById(R.id.form_type);
        type.setText(attendanceSession.getType());

        // For a session with valide 0, the icon is hidden but keeps its space (INVISIBLE) and both
        // texts use the timeline_text colour.
        if(attendanceSession.getValide() == 0) {
            ImageView icone = obj.findViewById(R.id.icone);
            if(icone != null)
                icone.setVisibility(View.INVISIBLE);

            date.setTextColor(Utils.c(getActivity(),R.color.timeline_text)) ;
            type.setTextColor(Utils.c(getActivity(),R.color.timeline_text)) ;
        }

        return obj;
    }

    /**
     * Any return to this fragment triggers a fresh fetch, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        fetchAttendances();
    }

    /* Web services */

    private void fetchAttendances() {
        try {
            // Returns at once while a fetch or upload is pending; the callbacks clear the flag.
            if(lockWs) return;
            lockWs = true ;

            // Keeps a reference to the fragment for use inside the anonymous callbacks.
            AttendancesFragment sThis = this ;
            HashMap<String, Object> params = new HashMap<>();

            loaderVisibility(View.VISIBLE);

            // An empty parameter map is sent; getReq starts the request and the callback receives
            // the result.
            new SevenAPI((Application) getActivity().getApplication(), "signaturesGet", params, null, new CallbackInterface()
            {
                @Override
                public void onSuccess(DataObject obj)
                {
                    Activity activity = getActivity();
                    // If the fragment is detached, only the lock is released and the result is
                    // dropped.
                    if (activity == null) {
                        lockWs = false ;
                        return;
                    }
                    // The view changes run on the UI thread, and the result is cast to Attendance.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lockWs = false ;
                            loaderVisibility(View.GONE);

                            sThis.updateUI((Attendance) obj);
                        }
                    });
                }
                @Override
                public void onFailure(DataError error)
                {
                    // On failure the loader is hidden and the lock is released before the shared
                    // error handler runs.
                    loaderVisibility(View.GONE);
                    lockWs = false ;
                    Utils.defaultErrorHandler(getActivity(), error);
                }
            }).getReq();
        } catch(Exception e) {}
    }

    private  void uploadSignature(int session, int type, String filePath) {
        try {
            if (lockWs) return;
            lockWs = true;

            AttendancesFragment sThis = this;
            HashMap<String, Object> params = new HashMap<>();
            // The session id and the attendance type tell the server which signature slot the file
            // belongs to.
            params.put("sessionIDAS", session);
            params.put("sessionType", type);
            params.put("attachment", filePath);
            params.put("filename", "resize.png");

            loaderVisibility(View.VISIBLE);

            new SevenAPI((Application) getActivity().getApplication(), "upload", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(DataObject obj) {

                    // The saved popup is shown before the detach check, so it appears on any
                    // BaseActivity host.
                    if(getActivity() != null && getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).showSuccessPopUpMain(new TranslateText("interface.attendances_save", R.string.notification_popup, false), null);
                    }

                    Activity activity = getActivity();
                    if (activity == null) {
                        lockWs = false;
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The lock must be released before fetchAttendances runs, or that call
                            // would return at once and the screen would not advance.
                            lockWs = false;
                            loaderVisibility(View.GONE);
                            sThis.fetchAttendances();
                        }
                    });
                }

                @Override
                public void onFailure(DataError error) {
                    loaderVisibility(View.GONE);
                    lockWs = false;
                    Utils.defaultErrorHandler(getActivity(), error);
                }
            }).getReq();
        } catch(Exception e) {
            // Errors thrown while building the request are only logged, and the loader and lock
            // are left as they were.
            Log.e("DEBUG", "passe " + e.getMessage());
        }
    }

    /* loader */
    private void setupLoader(View floor)
    {
        // The loader starts hidden and is shown only by loaderVisibility during requests.
        loader = floor.findViewById(R.id.loader);
        if(loader != null) {
            loader.setVisibility(View.GONE);
        }
    }


    /**
     * Posts to the UI thread so request callbacks can call it, and toggles both the spinner and
     * its container.
     */
    private void loaderVisibility(final int visibility) {
        try {
            if (loader != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBar ll = loader.findViewById(R.id.view_spinner);
                        if (ll != null)
                            ll.setVisibility(visibility);

                        loader.setVisibility(visibility);
                    }
                });
            }
        } catch (Exception e)
        {
            Log.e("DEBUG", "Error : " + e.getMessage());
        }
    }

    @Override
    public String currentPageName()
    {
        // Identifier this fragment reports as its page name.
        return "bs" ;
    }
}
