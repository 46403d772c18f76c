package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Closed set of stateless states. The base constructor is private, and the only subclasses are the
 * nested ones shown.
 */
public abstract class TeamTrialState {
    private TeamTrialState() {
    }

    /**
     * The marker argument is ignored. Each nested state passes null to reach the private
     * constructor.
     */
    public TeamTrialState(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Each state class has one shared INSTANCE. Its private constructor stops any other instance,
     * so == or instanceof tells states apart.
     */
    public static final class TrialStateA2 extends TeamTrialState {
        public static final TrialStateA2 INSTANCE = new TrialStateA2();

        private TrialStateA2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateB extends TeamTrialState {
        public static final TrialStateB INSTANCE = new TrialStateB();

        private TrialStateB() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateC extends TeamTrialState {
        public static final TrialStateC INSTANCE = new TrialStateC();

        private TrialStateC() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateD extends TeamTrialState {
        public static final TrialStateD INSTANCE = new TrialStateD();

        private TrialStateD() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateE extends TeamTrialState {
        public static final TrialStateE INSTANCE = new TrialStateE();

        private TrialStateE() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateF extends TeamTrialState {
        public static final TrialStateF INSTANCE = new TrialStateF();

        private TrialStateF() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateG extends TeamTrialState {
        public static final TrialStateG INSTANCE = new TrialStateG();

        private TrialStateG() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateH extends TeamTrialState {
        public static final TrialStateH INSTANCE = new TrialStateH();

        private TrialStateH() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateI extends TeamTrialState {
        public static final TrialStateI INSTANCE = new TrialStateI();

        private TrialStateI() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateJ extends TeamTrialState {
        public static final TrialStateJ INSTANCE = new TrialStateJ();

        private TrialStateJ() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateK extends TeamTrialState {
        public static final TrialStateK INSTANCE = new TrialStateK();

        private TrialStateK() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateL extends TeamTrialState {
        public static final TrialStateL INSTANCE = new TrialStateL();

        private TrialStateL() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateM2 extends TeamTrialState {
        public static final TrialStateM2 INSTANCE = new TrialStateM2();

        private TrialStateM2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateN2 extends TeamTrialState {
        public static final TrialStateN2 INSTANCE = new TrialStateN2();

        private TrialStateN2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateO2 extends TeamTrialState {
        public static final TrialStateO2 INSTANCE = new TrialStateO2();

        private TrialStateO2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateP2 extends TeamTrialState {
        public static final TrialStateP2 INSTANCE = new TrialStateP2();

        private TrialStateP2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateQ2 extends TeamTrialState {
        public static final TrialStateQ2 INSTANCE = new TrialStateQ2();

        private TrialStateQ2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateR2 extends TeamTrialState {
        public static final TrialStateR2 INSTANCE = new TrialStateR2();

        private TrialStateR2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateS2 extends TeamTrialState {
        public static final TrialStateS2 INSTANCE = new TrialStateS2();

        private TrialStateS2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateT2 extends TeamTrialState {
        public static final TrialStateT2 INSTANCE = new TrialStateT2();

        private TrialStateT2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateU2 extends TeamTrialState {
        public static final TrialStateU2 INSTANCE = new TrialStateU2();

        private TrialStateU2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateV2 extends TeamTrialState {
        public static final TrialStateV2 INSTANCE = new TrialStateV2();

        private TrialStateV2() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class TrialStateW2 extends TeamTrialState {
        public static final TrialStateW2 INSTANCE = new TrialStateW2();

        private TrialStateW2() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * Same pattern as the states above: a single INSTANCE and no fields. Adding a state means
     * adding another nested singleton of this shape.
     */
    public static final class TrialStateX extends TeamTrialState {
        public static final TrialStateX INSTANCE = new TrialStateX();

        private TrialStateX() {
            super((DefaultConstructorMarker)null);
        }
    }
}
