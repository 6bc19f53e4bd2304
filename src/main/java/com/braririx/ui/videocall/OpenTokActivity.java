/*
 * Base activity that keeps the application's incoming-call message service and chat service
 * pointed at the activity currently in the foreground. It registers itself with both services when
 * its fragments resume and clears them again on pause. Each service is fetched from the
 * Application and may be null, in which case that service is skipped.
 */
package com.braririx.ui.videocall;

import androidx.appcompat.app.AppCompatActivity;

import com.braririx.Application;
import com.braririx.IncomingCallMessageService;
import com.braririx.TchatService;

public class OpenTokActivity extends AppCompatActivity {
    public boolean tchat = false;
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        final Application app = ((Application) getApplication());

        IncomingCallMessageService messageService = app.getIncomingCallMessageService();
        if (messageService != null) {
            messageService.changeOpenTokActivity(this, true);
        }
        TchatService tchaService = app.getTchatService();
        if (tchaService != null) {
            tchaService.changeActivity(this, true);
        }
    }

    @Override
    protected void onPause() {
        // Both services are cleared before super.onPause, so neither keeps a reference to this
        // activity once it leaves the foreground.
        final Application app = ((Application) getApplication());
        IncomingCallMessageService messageService = app.getIncomingCallMessageService();
        if (messageService != null) {
            messageService.changeOpenTokActivity(null, false);
        }
        TchatService tchaService = app.getTchatService();
        if (tchaService != null) {
            tchaService.changeActivity(null, false);
        }
        super.onPause();
    }
}
