/*
 * Kotlin one-argument function that turns a source name into a sort key: its index in sourceOrder,
 * or the list size when absent. Kind 1 takes a HosterResult and looks up its source, mapping a
 * null or blank name to "Autre"; kind 0 and any other value take the String itself.
 */
package app.ui;

import com.ixvevel.cerystreamv2.sources.HosterResult;

import java.util.List;

/** Sort key: position of a source name in {@code sourceOrder}, unknown names last. */
public final class SourceOrderFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public final List sourceOrder;

    public SourceOrderFunction(int kind, List list) {
        // Arity 1 matches Function1; the list is kept by reference, not copied.
        super(1);
        this.kind = kind;
        this.sourceOrder = list;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return orderKey((String) obj);
            case 1:
                String sourceName = ((HosterResult) obj).getSource();
                // A source name for which StringUtils.o2 is true ranks as "Autre", or last when "Autre"
                // is not in the list.
                if (app.text.StringUtils.isNullOrBlank(sourceName)) {
                    sourceName = "Autre";
                }
                List list = this.sourceOrder;
                // indexOf gives -1 for a missing name, which is swapped for the size. With order
                // ["A", "B", "Autre"], "B" yields 1, a blank name yields 2 and "C" yields 3, so
                // unknown names tie after every listed one.
                Number index = list.indexOf(sourceName);
                if (index.intValue() < 0) {
                    index = null;
                }
                return index == null ? Integer.valueOf(list.size()) : index;
            default:
                return orderKey((String) obj);
        }
    }

    /**
     * Both branches compute the same key; invoke reaches this only for kinds other than 1.
     */
    public final Comparable orderKey(String key) {
        switch (this.kind) {
            case 0: {
                List list = this.sourceOrder;
                Integer index = list.indexOf(key);
                if (index.intValue() < 0) {
                    index = null;
                }
                return index == null ? Integer.valueOf(list.size()) : index;
            }
            default: {
                List list2 = this.sourceOrder;
                Integer index2 = list2.indexOf(key);
                if (index2.intValue() < 0) {
                    index2 = null;
                }
                return index2 == null ? Integer.valueOf(list2.size()) : index2;
            }
        }
    }
}
