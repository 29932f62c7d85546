/*
 * RecyclerView adapter that shows a list of BrowserEntry items for DownloadsBrowserActivity. It
 * reads the activity's selectedFiles collection to mark chosen APK entries. Each bind sets the
 * name, the detail and an icon glyph, and flags the row activated when it is selected. It also
 * attaches a ClickDispatcher with mode 4 that carries the entry back to the activity.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.shared.StreamHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.DownloadsBrowserActivity;
import com.ixvevel.cerystreamv2.R;

import java.util.ArrayList;
import java.util.List;

public final class DownloadsAdapter extends RecyclerView.Adapter {
    public final DownloadsBrowserActivity activity;
    public final List items;

    public DownloadsAdapter(DownloadsBrowserActivity downloadsBrowserActivity, List arrayList) {
        this.activity = downloadsBrowserActivity;
        this.items = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        EntryViewHolder entryViewHolder = (EntryViewHolder) viewHolder;
        StreamHelpers.checkParameterNotNull(entryViewHolder, "holder");
        BrowserEntry browserEntry = (BrowserEntry) this.items.get(i);
        entryViewHolder.nameText.setText(browserEntry.displayName);
        entryViewHolder.detailText.setText(browserEntry.detail);
        DownloadsBrowserActivity downloadsBrowserActivity = this.activity;
        boolean selected = browserEntry.isDirectory;
        boolean isApk = browserEntry.isApk;
        // Selection is looked up by absolute path and only for APK entries, so no other entry can
        // show as selected. z drives both the check mark and the activated state.
        boolean z = isApk && downloadsBrowserActivity.selectedFiles.contains(browserEntry.file.getAbsolutePath());
        // The icon is chosen in this order: a parent entry gets an up arrow, then a directory gets
        // a folder, a selected APK a check mark, an unselected APK a circle, and any other file a
        // page. For example, a selected APK flagged as a directory would still show the folder.
        entryViewHolder.checkText.setText(browserEntry.isParent ? "⬆" : selected ? "📁" : isApk && z ? "\u2713" : isApk ? "○" : "📄");
        entryViewHolder.itemView.setActivated(z);
        // A fresh listener is set on every bind, so a recycled row always dispatches the entry it
        // currently shows.
        entryViewHolder.itemView.setOnClickListener(new ClickDispatcher(downloadsBrowserActivity, 4, browserEntry));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        StreamHelpers.checkParameterNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_downloads_entry, viewGroup, false);
        StreamHelpers.checkNotNull(inflate);
        AppUtils.applyFocusZoom(inflate, 1.03f, false, null, 20);
        return new EntryViewHolder(inflate);
    }
}
