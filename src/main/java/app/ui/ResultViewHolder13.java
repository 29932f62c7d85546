/*
 * Looks up the title, thumbnail and two badge views once, when a row view is created, and checks
 * each lookup for null. A layout missing any of these ids therefore fails here, not later during a
 * bind.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder13 extends RecyclerView.ViewHolder {

	public final TextView title;
	public final ImageView thumb;
	public final TextView badgeNative;
	public final TextView badgeTorrent;

	public ResultViewHolder13(View view) { 
		super(view);
		View findViewById = view.findViewById(R.id.resultTitle);
		StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
		this.title = (TextView)findViewById;
		View findViewById2 = view.findViewById(R.id.resultThumb);
		StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
		this.thumb = (ImageView)findViewById2;
		// Both badges are cast to TextView, so in the layout these ids must name TextViews.
		View findViewById3 = view.findViewById(R.id.badgeNatif);
		StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
		this.badgeNative = (TextView)findViewById3;
		View findViewById4 = view.findViewById(R.id.badgeTorrent);
		StreamHelpers.checkNotNullExpression(findViewById4, "findViewById(...)");
		this.badgeTorrent = (TextView)findViewById4;
	}
}
