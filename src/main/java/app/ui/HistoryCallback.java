/*
 * Function1 callbacks for the history screen. Variant 0 receives a tapped HistoryFilm, logs it and
 * opens it. Any other variant receives a page list, loads it into the history adapter and then
 * updates pagination focus.
 */
package app.ui;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.HistoryActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;

import java.util.List;

public final class HistoryCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1{
    public final int variant;public final HistoryActivity activity;
    public HistoryCallback(HistoryActivity activity,int variant){super(1);this.variant=variant;this.activity=activity;}
    @Override public final Object invoke(Object v){
        kotlin.Unit INSTANCE=kotlin.Unit.INSTANCE;
        switch(variant){case 0:{
            HistoryFilm history=(HistoryFilm)v;
            StreamHelpers.checkParameterNotNull(history,"film");
            // An unset logger or adapter throws through throwUninitialized rather than being
            // skipped, so this must only run after the activity has initialised them.
            RemoteLogger logger=activity.logger;if(logger==null){StreamHelpers.throwUninitialized("logger");throw null;}
            String message="Clic jaquette: "+history.getTitle()+" ("+history.getEntries().size()+" source(s))";
            RemoteLogger.companion.getClass();
            logger.log("INFO","History",message,null);
            // A film with at least one source entry opens directly; one with none opens a search
            // by its title. Example: zero entries logs "(0 source(s))" and takes the search path.
            if(!history.getEntries().isEmpty()){
                String title=history.getTitle();RemoteLogger logger2=activity.logger;if(logger2==null){StreamHelpers.throwUninitialized("logger");throw null;}StreamHelpers.openFilmDirectly(activity,history,title,true,logger2);
            }else{
                String b2=history.getTitle();RemoteLogger logger2=activity.logger;if(logger2==null){StreamHelpers.throwUninitialized("logger");throw null;}StreamHelpers.openFilmSearch(activity,history,b2,true,logger2);}
            return INSTANCE;}
        default: StreamHelpers.checkParameterNotNull((List)v,"page");MultiTypeAdapter adapter=activity.historyAdapter;if(adapter==null){StreamHelpers.throwUninitialized("historyAdapter");throw null;}adapter.setItems((List)v);activity.updatePaginationFocus();return INSTANCE;}
    }
}
