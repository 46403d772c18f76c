/*
 * Holds the enums passed to the analytics recorders, whose constant names become the logged text;
 * the class itself has no instances.
 */
package com.server.auditor.ssh.client.utils.analytics;

public final class AnalyticsEvents {

    private AnalyticsEvents() {
    }

    public enum HelpDeskEvent { LIBRARIES, BUG_REPORT, FEATURE_REQUEST, CHANGELOG, DOCUMENTATION }

    public enum YesNoAnswer { YES, NO }

    public enum PasswordFlowStep { BEFORE_YOU_PROCEED, ENTER_PASSWORD, FORGOT_PASSWORD, SUCCESS }

    public enum PwnedStatus { YES, NO }
}
