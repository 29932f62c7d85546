/*
 * A Runnable that carries an activity and a screen index and, when run, does that screen's
 * deferred step. Indices 0, 2 and 4 focus the menu wheel of the streaming, torrents and
 * TV-channels screens, and 1 focuses the torrent-search virtual keyboard. Index 3 starts a
 * transfer, and any other index refreshes the TvOk list. The activity must be of the class that
 * matches the index, and the field used must be set before run, or the cast or throwUninitialized
 * ends it with an exception.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceInfo;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.StreamingActivity;
import com.ixvevel.cerystreamv2.TorrentSearchActivity;
import com.ixvevel.cerystreamv2.TorrentsActivity;
import com.ixvevel.cerystreamv2.TransferProgressActivity;
import com.ixvevel.cerystreamv2.TvChannelsActivity;
import com.ixvevel.cerystreamv2.TvOkActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreenFocusTask implements Runnable {
    /**
     * This index must agree with the class of activity, otherwise the cast at the top of its
     * branch throws ClassCastException.
     */
    public final int screenIndex;
    public final AppCompatActivity activity;

    public ScreenFocusTask(AppCompatActivity appCompatActivity, int i) {
        this.screenIndex = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void run() {
        switch (this.screenIndex) {
            case 0:
                StreamingActivity streamingActivity = (StreamingActivity) this.activity;
                // After the cast, a null activity is rejected here before any field is read.
                StreamHelpers.checkParameterNotNull(streamingActivity, "this$0");
                View streamingWheel = streamingActivity.menuWheel;
                if (streamingWheel != null) {
                    streamingWheel.requestFocus();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("menuWheel");
                    throw null;
                }
            case 1:
                TorrentSearchActivity torrentSearchActivity = (TorrentSearchActivity) this.activity;
                StreamHelpers.checkParameterNotNull(torrentSearchActivity, "this$0");
                VirtualKeyboardView virtualKeyboardView = torrentSearchActivity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.requestKeyboardFocus();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
            case 2:
                TorrentsActivity torrentsActivity = (TorrentsActivity) this.activity;
                StreamHelpers.checkParameterNotNull(torrentsActivity, "this$0");
                View torrentsWheel = torrentsActivity.menuWheel;
                if (torrentsWheel != null) {
                    torrentsWheel.requestFocus();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("menuWheel");
                    throw null;
                }
            case 3:
                TransferProgressActivity transferProgressActivity = (TransferProgressActivity) this.activity;
                AtomicBoolean atomicBoolean = TransferProgressActivity.transferActive;
                StreamHelpers.checkParameterNotNull(transferProgressActivity, "this$0");
                Context applicationContext = transferProgressActivity.getApplicationContext();
                StreamHelpers.checkNotNull(applicationContext);
                // The machine id is obtained before either side of the transfer begins, because
                // both runSourceTransfer and runTargetTransfer need it.
                String machineId = DeviceInfo.getMachineId(applicationContext);
                // An empty id stops at this point and shows an error, and no transfer is started.
                if (machineId.length() == 0) {
                    transferProgressActivity.showErrorMessage("Identifiant machine manquant");
                    return;
                }
                // Any exception from either transfer path is caught and shown to the user instead
                // of escaping run.
                try {
                    // The role is compared null-safely, so any role other than "source", null
                    // included, runs the target side.
                    if (StreamHelpers.equalsNullSafe(transferProgressActivity.role, "source")) {
                        transferProgressActivity.runSourceTransfer(applicationContext, machineId);
                        return;
                    } else {
                        transferProgressActivity.runTargetTransfer(applicationContext, machineId);
                        return;
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    // A null exception message is replaced with "transfert", so the text shown
                    // becomes "Erreur : transfert".
                    if (message == null) {
                        message = "transfert";
                    }
                    transferProgressActivity.showErrorMessage("Erreur : ".concat(message));
                    return;
                }
            case 4:
                TvChannelsActivity tvChannelsActivity = (TvChannelsActivity) this.activity;
                StreamHelpers.checkParameterNotNull(tvChannelsActivity, "this$0");
                View channelsWheel = tvChannelsActivity.menuWheel;
                if (channelsWheel != null) {
                    channelsWheel.requestFocus();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("menuWheel");
                    throw null;
                }
            // The default covers index 5 and every other unlisted value.
            default:
                TvOkActivity tvOkActivity = (TvOkActivity) this.activity;
                StreamHelpers.checkParameterNotNull(tvOkActivity, "this$0");
                RecyclerView.Adapter adapter = tvOkActivity.adapter;
                if (adapter != null) {
                    // Every row is rebound, not only the rows that changed.
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("adapter");
                    throw null;
                }
        }
    }
}
