/*
 * Runnable for MainActivity's senior-mode screen, chosen by variant. Variant 0 moves focus into
 * the senior actor list or onto its buttons, and 1 re-applies senior mode when the saved
 * preference is on. Variants 2 and 3 focus the menu wheel. Any other value hides the update button
 * and re-links D-pad focus around it.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.R;

public final class MainActivityTask implements Runnable{
    public final int variant;public final MainActivity activity;
    public MainActivityTask(MainActivity activity,int variant){this.variant=variant;this.activity=activity;}
    @Override public final void run(){
        switch(variant){case 0:{
            MainActivity maindial=activity;StreamHelpers.checkParameterNotNull(maindial,"this$0");
            // Nothing happens when focus is already inside the senior area.
            if(!activity.isFocusInSeniorMode()){ViewGroup group=activity.seniorActorsRecycler;if(group==null){StreamHelpers.throwUninitialized("seniorActorsRecycler");throw null;}
                String oth2="seniorActorsRecycler";
                // an empty actor list hands the focus to the buttons below
                focusList:{
                    // The list is skipped only when it has no child views and its adapter is
                    // missing or empty. With children but an empty adapter, scrollAndPost is
                    // skipped but the focus check still runs.
                    if(group.getChildCount()<=0){RecyclerView oth=maindial.seniorActorsRecycler;if(oth==null){StreamHelpers.throwUninitialized(oth2);throw null;}RecyclerView.Adapter oth3=oth.getAdapter();if(oth3==null||oth3.getItemCount()<=0) break focusList;}
                    RecyclerView oth=maindial.seniorActorsRecycler;if(oth==null){StreamHelpers.throwUninitialized(oth2);throw null;}RecyclerView.Adapter oth3=oth.getAdapter();if(oth3!=null&&oth3.getItemCount()!=0) TextHelpers.scrollAndPost(oth,0,oth,0,2);
                    // If the list now holds focus, the buttons are left alone.
                    if(activity.isFocusInSeniorMode()) return;
                }
                // Favorites is tried only when the search-actor button refuses focus.
                boolean isfav=activity.findViewById(R.id.btnSeniorSearchActor).requestFocus();MainActivity mindi=activity;if(!isfav) mindi.findViewById(R.id.btnSeniorFavorites).requestFocus();
            }
            return;}
        case 1:{
            MainActivity maindial=activity;StreamHelpers.checkParameterNotNull(maindial,"this$0");
            // The preference defaults to false, so a missing key leaves senior mode untouched; a
            // finishing activity is skipped too.
            if(activity.isFinishing()||!activity.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs",0).getBoolean("senior_mode_enabled",false)){return;}
            StreamHelpers.applySeniorMode(activity,true);
            return;}
        case 2:{ StreamHelpers.checkParameterNotNull(activity,"this$0");View wheel=activity.menuWheel;if(wheel==null){StreamHelpers.throwUninitialized("menuWheel");throw null;}wheel.requestFocus();return;}
        case 3:{ StreamHelpers.checkParameterNotNull(activity,"this$0");View wheel=activity.menuWheel;if(wheel==null){StreamHelpers.throwUninitialized("menuWheel");throw null;}wheel.requestFocus();return;}
        // With the update button gone, favorites and settings point at each other, so left/right
        // navigation does not land on a hidden view.
        default:{ StreamHelpers.checkParameterNotNull(activity,"this$0");activity.findViewById(R.id.btnSeniorUpdate).setVisibility(View.GONE);activity.findViewById(R.id.btnSeniorFavorites).setNextFocusRightId(R.id.btnSeniorSettings);activity.findViewById(R.id.btnSeniorSettings).setNextFocusLeftId(R.id.btnSeniorFavorites);return;}
    }
    }
}
