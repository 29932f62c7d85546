/*
 * Deletes a shared poster when clicked. It first updates the manager through onChanged and
 * removeInfo, then calls ShareApi.deleteShare with the share id and the manager's application
 * context. It finishes through a ReleaseAction that holds a FavoriteCallback built from the
 * activity, the share, the incoming flag and onChanged.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class ShareClickListener implements View.OnClickListener {
	public final ShareInboxManager manager;
	public final SharedPoster share;
	public final AppCompatActivity activity;
	public final boolean incoming;
	public final kotlin.jvm.functions.Function0 onChanged;

	public ShareClickListener(final ShareInboxManager manager, final SharedPoster share, final AppCompatActivity activity, final boolean incoming, final kotlin.jvm.functions.Function0 onChanged) {
		this.manager = manager;
		this.share = share;
		this.activity = activity;
		this.incoming = incoming;
		this.onChanged = onChanged;
	}

	@Override
	public final void onClick(final View view) {
		final ShareInboxManager manager = this.manager;
		final SharedPoster share = this.share;
		final AppCompatActivity activity = this.activity;
		final kotlin.jvm.functions.Function0 onChanged = this.onChanged;
		final FavoriteCallback callback = new FavoriteCallback(activity, share, this.incoming, onChanged);
		// The manager is updated before deleteShare is called, so these changes do not wait for
		// the delete result.
		manager.onChanged(share);
		final String id = share.id;
		manager.removeInfo(id);
		final Context appContext = manager.appContext;
		ShareApi.deleteShare(appContext, id, new ReleaseAction(manager, callback, 0));
	}
}
