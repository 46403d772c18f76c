/*
 * An immutable in-app notification with explicit non-null checks, equality, hashing and text built
 * on Kotlin's Intrinsics. It implements InAppNotificationsModel.Item, the item type of the
 * notifications cache, and NotificationsViewModel keeps only cached items of this class.
 * NotificationRouter and NotificationsAdapter read forceToDoAction, type, title, body, buttonName
 * and id. Nothing here changes a field after construction, and teamId has no setter in this class.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.setup.InAppNotificationsModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable in-app message. Equality and hash cover all ten fields, including isDismissible, which
 * has no getter here.
 */
public final class Notification implements InAppNotificationsModel.Item {

    /**
     * This id becomes the action id that NotificationRouter passes to the next screen and that
     * NotificationsViewModel records as handled.
     */
    private final int id;
    private final String action;
    private final String body;
    private final String buttonName;
    private final String createdAt;
    /**
     * When true, the router shows the notification as a dialog, and the view model raises it as an
     * event unless it is seen.
     */
    private final boolean forceToDoAction;
    private final boolean isDismissible;
    /**
     * A seen notification is never raised as an event, even when it forces an action.
     */
    private final boolean isSeen;
    private final String title;
    private final String type;
    /** Set from the server's JSON; 0 for the personal account. */
    private int teamId;

    /**
     * createdAt, title, body and action throw at once when null, while type and buttonName may be
     * null; teamId is not set by this constructor.
     */
    public Notification(int id, boolean forceToDoAction, boolean isDismissible, boolean isSeen, String type, String createdAt, String title, String body, String buttonName, String action) {
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(action, "action");
        this.id = id;
        this.forceToDoAction = forceToDoAction;
        this.isDismissible = isDismissible;
        this.isSeen = isSeen;
        this.type = type;
        this.createdAt = createdAt;
        this.title = title;
        this.body = body;
        this.buttonName = buttonName;
        this.action = action;
    }

    public final String getAction() {
        return action;
    }

    public final String getBody() {
        return body;
    }

    /**
     * May be null, in which case the router falls back to its default continue label.
     */
    public final String getButtonName() {
        return buttonName;
    }

    public final String getCreatedAt() {
        return createdAt;
    }

    public final boolean getForceToDoAction() {
        return forceToDoAction;
    }

    @Override
    public final int getId() {
        return id;
    }

    /**
     * Part of the Item contract but not of equals, hashCode or toString, so two notifications that
     * differ only in team compare equal.
     */
    @Override
    public final int getTeamId() {
        return teamId;
    }

    public final String getTitle() {
        return title;
    }

    /** The card's kind: a survey type (see NotificationsAdapter) or a plain notification. */
    public final String getType() {
        return type;
    }

    public final boolean isSeen() {
        return isSeen;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once; otherwise the other object must be a Notification
        // with every compared field matching.
        if (this != obj) {
            if (obj instanceof Notification) {
                Notification other = (Notification) obj;
                // Strings are compared null-safely, so two messages with null type or buttonName
                // are equal on those fields.
                if (id == other.id && forceToDoAction == other.forceToDoAction && isDismissible == other.isDismissible && isSeen == other.isSeen && Intrinsics.areEqual(type, other.type) && Intrinsics.areEqual(createdAt, other.createdAt) && Intrinsics.areEqual(title, other.title) && Intrinsics.areEqual(body, other.body) && Intrinsics.areEqual(buttonName, other.buttonName) && Intrinsics.areEqual(action, other.action)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the multiplier 31 in declaration order, matching the fields equals
        // compares. The int arithmetic may wrap on overflow, which does not affect hashing.
        int result = ((id * 31) + (forceToDoAction ? 1 : 0)) * 31;
        // For example, id 2 with forceToDoAction true gives (2*31+1)*31 = 1953, and isDismissible
        // false then gives (1953+0)*31 = 60543.
        result = (result + (isDismissible ? 1 : 0)) * 31;
        result = (result + (isSeen ? 1 : 0)) * 31;
        result = (result + (type != null ? type.hashCode() : 0)) * 31;
        result = (result + (createdAt != null ? createdAt.hashCode() : 0)) * 31;
        result = (result + (title != null ? title.hashCode() : 0)) * 31;
        result = (result + (body != null ? body.hashCode() : 0)) * 31;
        result = (result + (buttonName != null ? buttonName.hashCode() : 0)) * 31;
        // The last field is added without a final multiplication.
        return result + (action != null ? action.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the ten compared fields in constructor order and leaves out teamId.
        return "Notification(id=" + id + ", forceToDoAction=" + forceToDoAction + ", isDismissible=" + isDismissible + ", isSeen=" + isSeen + ", type=" + type + ", createdAt=" + createdAt + ", title=" + title + ", body=" + body + ", buttonName=" + buttonName + ", action=" + action + ")";
    }
}
