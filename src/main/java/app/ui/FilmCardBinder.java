/*
 * Wires a film or search-result card view to its click, long-click, key and focus behaviour. Each
 * entry point turns its input into a HistoryFilm and a page URL. It then calls buildState to
 * classify the item as series and/or manga and to build the add and remove favourite actions, and
 * passes everything to bindListeners. bindListeners stores one HolderAction guard in a shared
 * holder and as a view tag. The listeners are given that holder, and onKeyEvent uses the guard to
 * tell a plain confirm press from a long one.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;
import app.cynovan.CynoVanSource;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.sources.SearchResult;

public final class FilmCardBinder{
    public static final FilmCardBinder instance=new FilmCardBinder();
    // bits of "more" mark the trailing parameters that fall back to their defaults
    public static void bindFilm(View card,AppCompatActivity activity,HistoryFilm film,FilmActionLambda onClick,RemoteLogger logger,boolean isSeries,boolean force,FilmActionLambda onClickRemove,int more){
        FilmCardBinder binder=instance;
        // Example: more=32 makes isSeries false whatever was passed, and more=128 drops
        // onClickRemove to null. The 72 passed below sets bits 8 and 64 of buildState, so there is
        // no SearchResult and no spinner callback, while force and isSeries pass through.
        boolean is=(more&32)==0&&isSeries;boolean forc=(more&64)==0&&force;FilmActionLambda clickre=(more&128)==0?onClickRemove:null;
        StreamHelpers.checkParameterNotNull(activity,"activity");
        String url=film.primaryPageUrl();
        FavoriteHandlers pair=buildState(binder,activity,film,url,null,forc,is,null,logger,72);
        bindListeners(card,activity,film.getTitle(),url,film.getThumb(),film,onClick,logger,pair.isSeries,pair.isManga,pair.onAdd,pair.onRemove,clickre);
    }
    public final void bindFilmWithCallback(View card,AppCompatActivity activity,HistoryFilm film,kotlin.jvm.functions.Function0 onClick,kotlin.jvm.functions.Function0 onClickRemove,RemoteLogger logger,boolean isSeries){
        StreamHelpers.checkParameterNotNull(activity,"activity");
        String url=film.primaryPageUrl();
        // 24 sets bits 8 and 16: there is no SearchResult and forceSeries is off, while isSeries
        // still reaches the manga flag and onClickRemove becomes the remove action's callback.
        FavoriteHandlers pair=buildState(this,activity,film,url,null,false,isSeries,onClickRemove,logger,24);
        bindListeners(card,activity,film.getTitle(),url,film.getThumb(),film,onClick,logger,pair.isSeries,pair.isManga,pair.onAdd,pair.onRemove,null);
    }
    public final void bindFilmCard(View card,AppCompatActivity activity,HistoryFilm film,RemoteLogger logger,kotlin.jvm.functions.Function0 onClick,kotlin.jvm.functions.Function0 onClickRemove){
        StreamHelpers.checkParameterNotNull(activity,"activity");
        bindFilmWithCallback(card,activity,film,onClick,onClickRemove,logger,false);
    }
    public static void bindSearchResult(View card,AppCompatActivity activity,String displayTitle,SearchResult result,FilmActionLambda onClick,RemoteLogger logger){
        FilmCardBinder binder=instance;
        StreamHelpers.checkParameterNotNull(activity,"activity");StreamHelpers.checkParameterNotNull(displayTitle,"displayTitle");String title=app.text.StringUtils.isNullOrBlank(displayTitle)?result.getTitle():displayTitle;
        CynoVanSource source=SourceSearchKt.cynoVan;
        String sourceName=SourceSearchKt.getSourceName(result.getUrl());
        // The hit is wrapped as a one-source HistoryFilm, so search results and history entries
        // share the same card actions.
        HistoryFilm historyFilm=new HistoryFilm(title,result.getThumb(),StreamHelpers.singletonListOf(new HistorySourceEntry(result.getUrl(),sourceName)),result.getYear());
        // 80 sets bits 16 and 64: the SearchResult is kept for the add action, but there is no
        // series forcing and no remove callback.
        FavoriteHandlers pair=buildState(binder,activity,historyFilm,result.getUrl(),result,false,false,null,logger,80);
        bindListeners(card,activity,title,result.getUrl(),result.getThumb(),historyFilm,onClick,logger,pair.isSeries,pair.isManga,pair.onAdd,pair.onRemove,null);
    }
    // bits of "more" mark the trailing parameters that fall back to their defaults
    public static FavoriteHandlers buildState(FilmCardBinder binder,AppCompatActivity activity,HistoryFilm film,String url,SearchResult result,boolean force,boolean isSeries,kotlin.jvm.functions.Function0 onRemoveSpinnerCallback,RemoteLogger logger,int more){
        boolean noResult=(more&8)!=0;SearchResult searchResult=!noResult?result:null;boolean forceSeries=(more&16)==0&&force;boolean forceManga=(more&32)==0&&isSeries;boolean noCallback=(more&64)!=0;kotlin.jvm.functions.Function0 callback=!noCallback?onRemoveSpinnerCallback:null;binder.getClass();
        // isSeries2 tests shouldShowDetails with false, so only content or URL manga detection
        // suppresses series. Example: forceManga true, film not manga, series URL gives both
        // isManga and isSeries2 true.
        boolean isManga=shouldShowDetails(film,url,forceManga);boolean isSeries2=!shouldShowDetails(film,url,false)&&(forceSeries||film.isSeriesContent()||AppUtils.isSeriesUrl(url));
        AddFavoriteAction onAdd=new AddFavoriteAction(isManga,activity,film,logger,isSeries2,searchResult);FilmActionTask onRemove=new FilmActionTask(isManga,activity,film,url,logger,isSeries2,callback);
        return new FavoriteHandlers(isSeries2,isManga,onAdd,onRemove);
    }
    public static void bindListeners(View card,AppCompatActivity activity,String title,String url,String thumb,HistoryFilm film,kotlin.jvm.functions.Function0 onClick,RemoteLogger logger,boolean isSeries,boolean isManga,kotlin.jvm.functions.Function0 onAdd,kotlin.jvm.functions.Function0 onRemove,kotlin.jvm.functions.Function0 onRemoveSpinnerCallback){
        // The same start time is stored as a view tag and handed to the HolderAction.
        long startNs=System.nanoTime();
        card.setTag(R.id.tag_touch_start_ns,Long.valueOf(startNs));
        app.runtime.ResultHolder holder=new app.runtime.ResultHolder();
        kotlin.jvm.internal.Ref.LongRef throttle=new kotlin.jvm.internal.Ref.LongRef();
        FilmActionLambda clickAction=new FilmActionLambda(throttle,2,onClick);
        FilmActionsDialog actionsDialog=new FilmActionsDialog(holder,card,logger,title,activity,url,thumb,film,onAdd,onRemove,isSeries,isManga,onRemoveSpinnerCallback);
        // The guard must be in holder before any listener is attached, since each listener is
        // built with the holder. Tagging it on the card replaces any guard from an earlier bind of
        // the same view.
        holder.value=new HolderAction(startNs,actionsDialog,clickAction);
        card.setTag(R.id.tag_delayed_click_guard,holder.value);
        Object guard=holder.value;if(guard==null){StreamHelpers.throwUninitialized("holder");throw null;}((HolderAction)guard).cancelPending();
        card.setOnClickListener(new ViewClickListener(holder,card,clickAction,1));
        card.setOnLongClickListener(new LongClickHandler(holder,1,card));
        card.setOnKeyListener(new KeyDispatchListener(holder,0,card));
        // The existing focus listener is passed into FocusStyleListener instead of being
        // discarded, as a view keeps only one focus listener.
        View.OnFocusChangeListener previousFocusListener=card.getOnFocusChangeListener();
        card.setOnFocusChangeListener(new FocusStyleListener(holder,0,previousFocusListener));
    }
    // confirm keys: D-pad centre, space, enter, gamepad A, numpad enter
    public static boolean onKeyEvent(HolderAction guard,KeyEvent event){
        // Keys outside the confirm set return false, so the view's normal key handling continues.
        int keyCode=event.getKeyCode();if(keyCode!=KeyEvent.KEYCODE_DPAD_CENTER&&keyCode!=KeyEvent.KEYCODE_SPACE&&keyCode!=KeyEvent.KEYCODE_ENTER&&keyCode!=KeyEvent.KEYCODE_BUTTON_A&&keyCode!=KeyEvent.KEYCODE_NUMPAD_ENTER)return false;int action=event.getAction();
        // A long-press down cancels pending work, arms the guard and fires onTap; the armed flag
        // makes the matching up event be swallowed. A first plain down disarms, cancels and posts
        // clearRunnable after 2000 ms, and repeated downs are consumed doing nothing. On up, an
        // unarmed guard fires onLongTap. Any other action returns false.
        if(action==0){if(event.isLongPress()){guard.cancelPending();guard.armed=true;guard.onTap.invoke();return true;}else{if(event.getRepeatCount()==0){guard.armed=false;guard.cancelPending();mainHandler.postDelayed(guard.clearRunnable,2000L);}return true;}}
        else if(action==1){guard.cancelPending();boolean armed=guard.armed;if(armed){guard.armed=false;return true;}if(!armed)guard.onLongTap.invoke();return true;}return false;
    }
    /**
     * True when forced, or when the film or its URL is detected as manga.
     */
    public static boolean shouldShowDetails(HistoryFilm film,String url,boolean isSeries){return isSeries||film.isMangaContent()||DeviceInfo.isMangaUrl(url);}
    /**
     * Bound to the main looper, so clearRunnable runs on the UI thread.
     */
    public static final Handler mainHandler=new Handler(Looper.getMainLooper());
}
