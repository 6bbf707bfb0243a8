/*
 * Empty abstract base type that declares no members and no behaviour.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

public abstract class NotificationBase {
}
