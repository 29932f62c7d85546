/*
 * Serializable record of an actor's name and photo, plus a url field. equals, hashCode and
 * toString all cover all three fields.
 */
package app.cynovan;

import app.ui.TextHelpers;
import app.ui.TextHelpers;

import java.io.Serializable;

public final class ActorResult implements Serializable {
    public final String name;
    public final String photo;
    public final String url;

    public ActorResult(String name, String photo) {
        app.shared.StreamHelpers.checkParameterNotNull(name, "name");
        app.shared.StreamHelpers.checkParameterNotNull(photo, "photo");

        this.name = name;
        this.photo = photo;
        // The constructor takes no url, so every instance built here has an empty url, and in
        // practice equality depends on name and photo.
        this.url = "";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActorResult)) {
            return false;
        }

        ActorResult actor = (ActorResult) other;
        if (!app.shared.StreamHelpers.areEqual(this.name, actor.name)) {
            return false;
        }
        if (!app.shared.StreamHelpers.areEqual(this.photo, actor.photo)) {
            return false;
        }
        if (!app.shared.StreamHelpers.areEqual(this.url, actor.url)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Works in field order: name's hash times 31 goes with photo into hashMix, and url's hash
        // is added at the end. These are the same three fields that equals compares.
        return this.url.hashCode() + TextHelpers.hashMix(this.photo, this.name.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return TextHelpers.finish(new StringBuilder("ActorResult(name=").append(this.name).append(", photo=").append(this.photo).append(", url="), this.url, ")");
    }
}
