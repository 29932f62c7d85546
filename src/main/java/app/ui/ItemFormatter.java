/*
 * Seven shared instances of one Kotlin-style one-argument function, each picked by a fixed kind.
 * invoke switches on kind and casts its argument to suit. Kinds 0 and 1 return an ActorResult's
 * name and kind 2 a HistorySourceEntry's source. Kinds 3 and 4 format a String through formatWord.
 * Kind 5 and every other value read a ResolveInfo through resolveComponentName. Each helper
 * handles one kind by its own case and covers the rest with its default branch.
 */
package app.ui;

import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.ixvevel.cerystreamv2.HistorySourceEntry;

import java.util.Locale;

// ─────────────────────────────────────────────────────────────────────────────
// One-argument function whose behaviour is selected by kind.
// ─────────────────────────────────────────────────────────────────────────────
public final class ItemFormatter extends Lambda implements Function1 {

	public static final ItemFormatter PrimaryActorNameGetter = new ItemFormatter(0);
	public static final ItemFormatter SecondaryActorNameGetter = new ItemFormatter(1);
	public static final ItemFormatter HistorySourceGetter = new ItemFormatter(2);
	public static final ItemFormatter BulletPrefixer = new ItemFormatter(3);
	public static final ItemFormatter FrenchWordCapitalizer = new ItemFormatter(4);
	public static final ItemFormatter ResolvedPackageNameGetter = new ItemFormatter(5);
	public static final ItemFormatter ResolvedComponentNameGetter = new ItemFormatter(6);

	public ItemFormatter(int kind) {
		// Arity 1 is passed to Lambda, matching the single-argument invoke.
		super(1);
		this.kind = kind;
	}

	/**
	 * Only 0 to 5 have their own branches in invoke; any other value, including 6, falls through
	 * to the service "package/name" form.
	 */
	public final int kind;

	/**
	 * Kind 3 prefixes a bullet; every other kind lowercases with the French locale and passes the
	 * first char to the capitalizing helper. For example "1ER" becomes "1er": its first char is
	 * not lowercase, so it is kept as is.
	 */
	public final CharSequence formatWord(String word) {
		switch (this.kind) {
			case 3: { // "• " word
				StreamHelpers.checkParameterNotNull(word, "it");
				return "• ".concat(word);
			}
			default: { // capitalizes first lowered char
				StreamHelpers.checkParameterNotNull(word, "word");
				Locale fr = Locale.FRENCH;
				StreamHelpers.checkNotNullExpression(fr, "FRENCH");
				String lower = word.toLowerCase(fr);
				StreamHelpers.checkNotNullExpression(lower, "toLowerCase(...)");
				// An empty word skips this block and comes back empty, so charAt(0) is never
				// called on an empty string.
				if (lower.length() > 0) {
					StringBuilder sb = new StringBuilder();
					char first = lower.charAt(0);
					// Only a lowercase first character goes through the locale helper; digits,
					// punctuation and other non-lowercase characters are appended unchanged.
					sb.append(Character.isLowerCase(first) ? StreamHelpers.capitalizeCharLocale(first, fr) : String.valueOf(first));
					String rest = lower.substring(1);
					StreamHelpers.checkNotNullExpression(rest, "substring(...)");
					sb.append(rest);
					lower = sb.toString();
				}
				return lower;
			}
		}
	}

	/**
	 * Kind 5 needs activityInfo to be filled. Every other kind dereferences serviceInfo, so the
	 * ResolveInfo must come from a service query, or this throws NullPointerException.
	 */
	public final String resolveComponentName(ResolveInfo info) {
		ServiceInfo si;
		switch (this.kind) {
			case 5: { // info.activityInfo.packageName
				String pkg = info.activityInfo.packageName;
				StreamHelpers.checkNotNullExpression(pkg, "packageName");
				return pkg;
			}
			default: { // package/name form
				si = info.serviceInfo;
				return TextHelpers.concatThree(si.packageName, "/", si.name);
			}
		}
	}

	@Override
	public final Object invoke(Object it) {
		switch (this.kind) {
			case 0: {
				ActorResult actor = (ActorResult) it;
				switch (this.kind) {
					case 0: {
						StreamHelpers.checkParameterNotNull(actor, "it");
						break;
					}
					default: {
						StreamHelpers.checkParameterNotNull(actor, "it");
						break;
					}
				}
				return actor.name;
			}
			case 1: {
				ActorResult actor = (ActorResult) it;
				switch (this.kind) {
					case 0: {
						StreamHelpers.checkParameterNotNull(actor, "it");
						break;
					}
					default: {
						StreamHelpers.checkParameterNotNull(actor, "it");
						break;
					}
				}
				return actor.name;
			}
			case 2: { // HistorySourceEntry source
				// The cast takes place before the null check, so a null argument passes the cast
				// and is then rejected by checkParameterNotNull.
				HistorySourceEntry entry = (HistorySourceEntry) it;
				StreamHelpers.checkParameterNotNull(entry, "it");
				return entry.getSource();
			}
			case 3: {
				return this.formatWord((String) it);
			}
			case 4: {
				return this.formatWord((String) it);
			}
			case 5: { // .activityInfo.packageName
				return this.resolveComponentName((ResolveInfo) it);
			}
			default: { // "package/name"
				return this.resolveComponentName((ResolveInfo) it);
			}
		}
	}
}
