/*
 * Runnable that, when run, passes the sorted list, both flags and value it was built with to
 * controller.publishSorted. Posting it later publishes the same list reference given at
 * construction.
 */
package app.ui;

import app.shared.StreamHelpers;
import java.util.List;

public final class SortedListUpdater implements Runnable{
    public final SortController controller;
    public final List sorted;public final boolean firstFlag,secondFlag;public final int value;
    public SortedListUpdater(SortController controller,List sorted,boolean firstFlag,boolean secondFlag,int value){this.controller=controller;this.sorted=sorted;this.firstFlag=firstFlag;this.secondFlag=secondFlag;this.value=value;}
    @Override public final void run(){ StreamHelpers.checkParameterNotNull(controller,"this$0");StreamHelpers.checkParameterNotNull(sorted,"$sorted");controller.publishSorted(sorted,firstFlag,secondFlag,value);}
}
