/*
 * Shows update-check results: a reported version goes into the status view and a short toast, and
 * onFinished shows the up-to-date message.
 */
package app.ui;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public final class UpdateStatusListener implements ResultListener {
    public final Context context;
    public final TextView statusView;
    
    public UpdateStatusListener(Context context, TextView statusView) {
        this.statusView = statusView;
        this.context = context;
    }
    
    @Override
    public void onResults(String version, String str2, List list) {
        // Both messages are in French; the version follows a "v" here and a colon in the toast.
        String msg = "Mise à jour disponible : v" + version;
        statusView.setText(msg);
        String toast = "Nouvelle version : " + version;
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onFinished() {
        String str = "Vous êtes à jour.";
        statusView.setText(str);
    }
}
