/*
 * Callback that receives actor search results for one name. If its request is still the owner's
 * current one, it picks a photo URL, stores the name with that photo as a favorite and posts an
 * ItemUpdateTask to the UI thread. Index 0 serves an ActorFavoritesActivity, which is checked
 * against getRequestId() and stores through favoritesManager. Any other index serves an
 * ActorPanel, which is checked against generation and stores through favoritesRepo. Nothing is
 * stored for a stale request or a blank photo.
 */
package app.ui;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;

import java.util.Iterator;
import java.util.List;

import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.text.StringUtils;
import kotlin.Unit;
import app.collections.CollectionUtils;

public final class FavoriteResultCallback extends Lambda implements Function1 {
    public final int index;
    /**
     * Id captured when the search began. Results are applied only while it still equals the
     * owner's current id or generation, so replies to superseded searches are dropped.
     */
    public final int requestId;
    public final Object owner;
    public final String name;
    /**
     * Passed unchanged to ItemUpdateTask.
     */
    public final int arity;

    /**
     * Parameter order is requestId, owner, name, arity, index; the branch selector comes last.
     */
    public FavoriteResultCallback(int i, Object obj, String str, int i2, int i3) {
        super(1);
        this.index = i3;
        this.requestId = i;
        this.owner = obj;
        this.name = str;
        this.arity = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a List of ActorResult; anything else fails on this cast.
        List<ActorResult> results = (List) obj;
        int i = this.index;
        // Holds the first name match, or stays null when no result matches.
        Object obj2 = null;
        String str = this.name;
        int i2 = this.requestId;
        Object obj3 = this.owner;
        switch (i) {
            case 0:
                StreamHelpers.checkParameterNotNull(results, "results");
                ActorFavoritesActivity actorFavoritesActivity = (ActorFavoritesActivity) obj3;
                if (i2 == actorFavoritesActivity.getRequestId()) {
                    Iterator<ActorResult> it = results.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            ActorResult next = it.next();
                            String str2 = next.name;
                            // The photo is taken from the first result whose name passes StringUtils.h2
                            // against the requested name. Failing that, it comes from CollectionUtils.t2 over
                            // the results, and then from "".
                            if (StringUtils.sameText(str2, str)) {
                                obj2 = next;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    ActorResult actorResult = (ActorResult) obj2;
                    // A match with a null photo also falls back. For name Bob and results [Ann
                    // with a.jpg, Bob with null], Bob matches but his photo is null, so a.jpg from
                    // the first result is stored.
                    String str3 = actorResult != null ? actorResult.photo : null;
                    if (str3 == null) {
                        ActorResult actorResult2 = (ActorResult) CollectionUtils.firstOrNull(results);
                        str3 = actorResult2 != null ? actorResult2.photo : null;
                        if (str3 == null) {
                            str3 = "";
                        }
                    }
                    // When StringUtils.o2 holds for the chosen photo, nothing is stored or redrawn.
                    if (StringUtils.isNullOrBlank(str3)) {
                        break;
                    } else {
                        // An unset favoritesManager ends in a throw naming that field rather than
                        // a silent skip.
                        ActorFavoritesManager favoritesManager = actorFavoritesActivity.favoritesManager;
                        if (favoritesManager == null) {
                            StreamHelpers.throwUninitialized("favoritesManager");
                            throw null;
                        }
                        // The favorite is stored on the calling thread before the UI update is
                        // posted.
                        favoritesManager.addFavorite(str, str3);
                        // The row update goes through runOnUiThread, so it runs on the main thread
                        // whichever thread delivered the results.
                        actorFavoritesActivity.runOnUiThread(new ItemUpdateTask(actorFavoritesActivity, i2, this.arity, str, str3));
                        break;
                    }
                }
                break;
            default:
                StreamHelpers.checkParameterNotNull(results, "results");
                ActorPanel actorPanel = (ActorPanel) obj3;
                // Same selection as index 0, but staleness is judged by the panel's generation
                // field and the update is posted through the panel's activity.
                if (i2 == actorPanel.generation) {
                    Iterator<ActorResult> it2 = results.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            ActorResult next2 = it2.next();
                            String str4 = next2.name;
                            if (StringUtils.sameText(str4, str)) {
                                obj2 = next2;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    ActorResult actorResult3 = (ActorResult) obj2;
                    String str5 = actorResult3 != null ? actorResult3.photo : null;
                    if (str5 == null) {
                        ActorResult actorResult4 = (ActorResult) CollectionUtils.firstOrNull(results);
                        str5 = actorResult4 != null ? actorResult4.photo : null;
                        if (str5 == null) {
                            str5 = "";
                        }
                    }
                    if (StringUtils.isNullOrBlank(str5)) {
                        break;
                    } else {
                        actorPanel.favoritesRepo.addFavorite(str, str5);
                        actorPanel.activity.runOnUiThread(new ItemUpdateTask(i2, actorPanel, this.arity, str, str5));
                        break;
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
