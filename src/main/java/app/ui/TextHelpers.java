/*
 * Static helpers shared by the UI code: string concatenation and StringBuilder shortcuts, log and
 * callback wrappers, and conversions between view visibility and small state codes with their
 * debug names. It also provides a varint size sum and thin adapters for layout inflation, Binder
 * parcels, regex search, media3 listener events and RecyclerView scrolling. None of them keeps
 * state between calls.
 */
package app.ui;

import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.Log;
import androidx.media3.session.IMediaController;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function2;
import app.text.RegexMatch;
import app.text.Regex;
import app.shared.StreamHelpers;

import java.util.HashMap;

public abstract class TextHelpers {
    /**
     * The message is str followed by str2; the third argument is the tag, and media3's Log wrapper
     * does the writing.
     */
    public static void logWarning(String str, String str2, String str3) {
        Log.w(str3, new StringBuilder(str).append(str2).toString());
    }

    /**
     * Same argument order as logWarning, but this goes straight to android.util.Log and attaches
     * the exception's stack trace.
     */
    public static void logError(String str, String str2, String str3, Exception exc) {
        android.util.Log.e(str3, new StringBuilder(str).append(str2).toString(), exc);
    }

    public static void appendAll(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }

    public static String concatTwo(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static String concatThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    /**
     * Codes 1, 2 and 3 name NONE, ADDING and REMOVING; any other value yields the text "null", not
     * a null reference.
     */
    public static String describeTransitionState(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return "null";
                }
                return "REMOVING";
            }
            return "ADDING";
        }
        return "NONE";
    }

    /**
     * Codes 1 to 4 name REMOVED, VISIBLE, GONE and INVISIBLE, the same codes applyVisibility acts
     * on.
     */
    public static String describeVisibilityState(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        return "null";
                    }
                    return "INVISIBLE";
                }
                return "GONE";
            }
            return "VISIBLE";
        }
        return "REMOVED";
    }

    /**
     * Takes a one-based code: 1 detaches the view from its parent, 2 makes it VISIBLE, 3 GONE and
     * 4 INVISIBLE, while larger codes do nothing and 0 throws NullPointerException. Each action is
     * logged only when the FragmentManager tag is loggable at VERBOSE.
     */
    public static final void applyVisibility(int i, View view) {
        if (i == 0) {
            throw null;
        }
        int state = i - 1;
        if (state == 0) {
            // A view without a parent is left alone.
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                if (android.util.Log.isLoggable("FragmentManager", 2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + viewGroup);
                }
                viewGroup.removeView(view);
                return;
            }
            return;
        }
        if (state != 1) {
            if (state == 2) {
                if (android.util.Log.isLoggable("FragmentManager", 2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                return;
            }
            if (state == 3) {
                if (android.util.Log.isLoggable("FragmentManager", 2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        if (android.util.Log.isLoggable("FragmentManager", 2)) {
            android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Maps View.VISIBLE (0), INVISIBLE (4) and GONE (8) to codes 2, 4 and 3; for example, 8 gives
     * 3 (GONE), and 5 throws with the message "Unknown visibility 5".
     */
    public static int visibilityToState(int i) {
        if (i != 0) {
            if (i != 4) {
                if (i == 8) {
                    return 3;
                }
                throw new IllegalArgumentException(concatInt("Unknown visibility ", i));
            }
            return 4;
        }
        return 2;
    }

    public static int getTransitionState(View view) {
        // A fully transparent view that is still VISIBLE counts as INVISIBLE (code 4).
        if (view.getAlpha() == 0.0f && view.getVisibility() == 0) {
            return 4;
        }
        return visibilityToState(view.getVisibility());
    }

    /**
     * Worked example for the first term: i = 300 has 23 leading zeros, so (352 − 207) >>> 6 = 2; i
     * = 0 gives 1, and any negative i gives 5. The three sizes are simply added.
     */
    public static int combineSizes(int i, int size1, int size2, int size3) {
        // Varint length of i (1 to 5 bytes), as protobuf's CodedOutputStream.computeUInt32SizeNoTag.
        return ((352 - Integer.numberOfLeadingZeros(i) * 9) >>> 6) + size1 + size2 + size3;
    }

    /**
     * Int arithmetic, so large products wrap around instead of failing.
     */
    public static int hashMix(String str, int offset, int multiplier) {
        return (str.hashCode() + offset) * multiplier;
    }

    /**
     * The first group is only null-checked under the name str and lends its context; the view is
     * inflated against viewGroup2 and attached to it only when attachToRoot is true.
     */
    public static View inflateView(ViewGroup viewGroup, String str, int i, ViewGroup viewGroup2, boolean attachToRoot) {
        StreamHelpers.checkParameterNotNull(viewGroup, str);
        return LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup2, attachToRoot);
    }

    /**
     * enforceInterface checks the interface token at the parcel's read position against str and
     * throws SecurityException on a mismatch; only then is the binder read and wrapped.
     */
    public static IMediaController asMediaController(Parcel parcel, String str) {
        parcel.enforceInterface(str);
        return IMediaController.Stub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Returns the whole builder text, including anything the caller wrote before.
     */
    public static String appendViewState(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter()).append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    public static String concatInt(String str, int i) {
        return new StringBuilder(str).append(i).toString();
    }

    public static String concatIntString(String str, int i, String str2) {
        return new StringBuilder(str).append(i).append(str2).toString();
    }

    public static String concatIntStrings(String str, int i, String str2, String str3) {
        return new StringBuilder(str).append(i).append(str2).append(str3).toString();
    }

    /**
     * Five-string join built through start and appendAll; for example, ("a","b","c","d","e") gives
     * "abcde".
     */
    public static String concatFive(String str, String str2, String str3, String str4, String str5) {
        return start(str, str2, str3, str4, str5).toString();
    }

    public static StringBuilder start(String str, String str2, String str3, String str4, String str5) {
        StringBuilder sb = new StringBuilder(str);
        appendAll(sb, str2, str3, str4, str5);
        return sb;
    }

    /** Ends a toString builder: appends the last value and the closing text. */
    public static String finish(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Int overload of finish: appends the number, then the closing text, and returns the full
     * text.
     */
    public static String finish(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String concatPair(String str, String str2) {
        return str + str2;
    }

    public static String buildThree(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    public static String buildFour(String str, String str2, String str3, String str4) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).toString();
    }

    /**
     * Returns the open builder so the caller can keep appending; for example, ("a", 1, "b", 2,
     * "c") holds "a1b2c".
     */
    public static StringBuilder buildIntPair(String str, int i, String str2, int second, String str3) {
        return new StringBuilder(str).append(i).append(str2).append(second).append(str3);
    }

    public static StringBuilder buildMixed(String str, int i, String str2, String str3, String str4) {
        return new StringBuilder(str).append(i).append(str2).append(str3).append(str4);
    }

    public static StringBuilder buildStrings(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    /**
     * A new Regex is compiled from str on every call before its find runs.
     */
    public static RegexMatch newQuery(String str, int i, String str2) {
        return new Regex(str).find(i, str2);
    }

    /**
     * The int values are boxed; if str equals str2, the second put overwrites the first.
     */
    public static void putPair(int i, HashMap hashMap, String str, int value2, String str2) {
        hashMap.put(str, i);
        hashMap.put(str2, value2);
    }

    /**
     * Succeeds only for null; any other object throws ClassCastException.
     */
    public static void requireNullCast(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Queues, but does not flush, an onTimelineChanged call carrying this state's timeline and
     * reason i; listeners receive it only when the ListenerSet is flushed.
     */
    public static void queueStateEvent(SimpleBasePlayer.State state, int i, ListenerSet listenerSet, int eventFlag) {
        listenerSet.queueEvent(eventFlag, listener -> ((androidx.media3.common.Player.Listener) listener).onTimelineChanged(state.timeline, i));
    }

    /**
     * Scrolls first, then posts the focus task so it runs on a later pass of the view's message
     * queue, after the scroll has been requested.
     */
    public static void scrollAndPost(RecyclerView recyclerView, int i, RecyclerView recyclerView2, int value1, int value2) {
        recyclerView.scrollToPosition(i);
        recyclerView.post(new RecyclerFocusTask(recyclerView2, value1, value2));
    }

    /** The list screens' form: focus kind 2 (focus, or scroll and retry once). */
    public static void scrollAndPost(RecyclerView recyclerView, int i, RecyclerView recyclerView2, int value1) {
        scrollAndPost(recyclerView, i, recyclerView2, value1, 2);
    }

    public static void requireNullObject(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Like logWarning with an int as the message tail; the last argument is the tag.
     */
    public static void logWarningWithInt(String str, int i, String str2) {
        Log.w(str2, new StringBuilder(str).append(i).toString());
    }

    /**
     * Calls the logger with str3 first and the joined message str + str2 second.
     */
    public static void reportViaCallback(String str, String str2, Function2 logger2, String str3) {
        logger2.invoke(str3, new StringBuilder(str).append(str2).toString());
    }
}
