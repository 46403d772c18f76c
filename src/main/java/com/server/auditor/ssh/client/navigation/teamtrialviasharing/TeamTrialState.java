/*
 * Defines the team trial flow's states as data-free singletons nested in one abstract base class.
 * Each nested class extends TeamTrialState, has a private constructor and exposes one INSTANCE, so
 * callers compare states by identity or by type and never create new ones. None of the classes has
 * fields, so any value a step needs has to travel outside the state object.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class TeamTrialState {
    /**
     * The no-argument constructor is private, so subclasses reach it only through the marker
     * constructor below.
     */
    private TeamTrialState() {
    }

    /**
     * The Kotlin marker parameter is ignored by the body; every nested state passes null for it.
     */
    public TeamTrialState(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Start extends TeamTrialState {
        /**
         * Created once when the class is initialised; because the constructor is private, this is
         * the only Start object, and the same holds for every state below.
         */
        public static final Start INSTANCE = new Start();

        private Start() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * Each state is a separate type rather than an enum constant, so code can branch on it with
     * instanceof or by comparing against INSTANCE.
     */
    public static final class OnboardingRequired extends TeamTrialState {
        public static final OnboardingRequired INSTANCE = new OnboardingRequired();

        private OnboardingRequired() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TeamHostWithGroup extends TeamTrialState {
        public static final TeamHostWithGroup INSTANCE = new TeamHostWithGroup();

        private TeamHostWithGroup() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * TeamHostWithGroup and TeamHostWithoutGroup, like HostWithGroup and HostWithoutGroup further
     * down, differ only by name; nothing in their code links one to its partner.
     */
    public static final class TeamHostWithoutGroup extends TeamTrialState {
        public static final TeamHostWithoutGroup INSTANCE = new TeamHostWithoutGroup();

        private TeamHostWithoutGroup() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Next extends TeamTrialState {
        public static final Next INSTANCE = new Next();

        private Next() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class GroupSharingNotLoggedIn extends TeamTrialState {
        public static final GroupSharingNotLoggedIn INSTANCE = new GroupSharingNotLoggedIn();

        private GroupSharingNotLoggedIn() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class GroupSharingLoggedIn extends TeamTrialState {
        public static final GroupSharingLoggedIn INSTANCE = new GroupSharingLoggedIn();

        private GroupSharingLoggedIn() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class HostWithGroup extends TeamTrialState {
        public static final HostWithGroup INSTANCE = new HostWithGroup();

        private HostWithGroup() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class HostWithoutGroup extends TeamTrialState {
        public static final HostWithoutGroup INSTANCE = new HostWithoutGroup();

        private HostWithoutGroup() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * Cancel, Back, Confirm, Retry and Done are instances of the same base type as every other
     * state here and differ from them only by class.
     */
    public static final class Cancel extends TeamTrialState {
        public static final Cancel INSTANCE = new Cancel();

        private Cancel() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Back extends TeamTrialState {
        public static final Back INSTANCE = new Back();

        private Back() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class GroupReady extends TeamTrialState {
        public static final GroupReady INSTANCE = new GroupReady();

        private GroupReady() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * The three Return classes match GroupSharing, HostWithoutGroup and HostWithGroup by name
     * only; nothing in their code ties them to those states.
     */
    public static final class ReturnToGroupSharing extends TeamTrialState {
        public static final ReturnToGroupSharing INSTANCE = new ReturnToGroupSharing();

        private ReturnToGroupSharing() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class ReturnToHostWithoutGroup extends TeamTrialState {
        public static final ReturnToHostWithoutGroup INSTANCE = new ReturnToHostWithoutGroup();

        private ReturnToHostWithoutGroup() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class ReturnToHostWithGroup extends TeamTrialState {
        public static final ReturnToHostWithGroup INSTANCE = new ReturnToHostWithGroup();

        private ReturnToHostWithGroup() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Confirm extends TeamTrialState {
        public static final Confirm INSTANCE = new Confirm();

        private Confirm() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class NotLoggedIn extends TeamTrialState {
        public static final NotLoggedIn INSTANCE = new NotLoggedIn();

        private NotLoggedIn() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class LoggedIn extends TeamTrialState {
        public static final LoggedIn INSTANCE = new LoggedIn();

        private LoggedIn() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class HasTeam extends TeamTrialState {
        public static final HasTeam INSTANCE = new HasTeam();

        private HasTeam() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TeamCreated extends TeamTrialState {
        public static final TeamCreated INSTANCE = new TeamCreated();

        private TeamCreated() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * CreationFailed and ConnectionLost carry no error detail, so the cause of a failure cannot be
     * read from the state object itself.
     */
    public static final class CreationFailed extends TeamTrialState {
        public static final CreationFailed INSTANCE = new CreationFailed();

        private CreationFailed() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class ConnectionLost extends TeamTrialState {
        public static final ConnectionLost INSTANCE = new ConnectionLost();

        private ConnectionLost() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Retry extends TeamTrialState {
        public static final Retry INSTANCE = new Retry();

        private Retry() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * Done is the last declared state, but declaration order has no effect since these are
     * classes, not enum constants.
     */
    public static final class Done extends TeamTrialState {
        public static final Done INSTANCE = new Done();

        private Done() {
            super((DefaultConstructorMarker)null);
        }
    }
}
