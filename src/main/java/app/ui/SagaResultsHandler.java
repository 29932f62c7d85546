/*
 * One-argument callback for SagaResultsActivity. With action 0 it treats the argument as the
 * chosen SagaResult, logs it, and opens SagaFilmsActivity with the saga's id, name and genre tag
 * as extras. With any other action it treats the argument as a list and replaces the adapter's
 * items with it. Both paths return Unit.
 */
package app.ui;

import android.content.Intent;

import com.ixvevel.cerystreamv2.SagaFilmsActivity;
import com.ixvevel.cerystreamv2.SagaResultsActivity;

import java.util.List;

public final class SagaResultsHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
	public final int action;
	public final SagaResultsActivity activity;

	public SagaResultsHandler(final SagaResultsActivity activity, final int action) {
		super(1);
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final Object invoke(final Object o) {
		switch (this.action) {
			default: {
				final List list = (List) o;
				final MultiTypeAdapter adapter = this.activity.adapter;
				adapter.setItems(list);
				return kotlin.Unit.INSTANCE;
			}
			case 0: {
				final SagaResult sagaResult = (SagaResult) o;
				final RemoteLogger logger = this.activity.logger;
				final String name = sagaResult.name;
				logger.log("INFO", "SagaResults", "Selected saga: " + name, null);
				final Intent intent = new Intent(this.activity, SagaFilmsActivity.class);
				intent.putExtra("sagaId", sagaResult.sagaId);
				intent.putExtra("sagaName", name);
				intent.putExtra("sagaGenreTag", sagaResult.genreTag);
				this.activity.startActivity(intent);
				return kotlin.Unit.INSTANCE;
			}
		}
	}
}
