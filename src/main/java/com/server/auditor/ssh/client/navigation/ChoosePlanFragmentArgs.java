/*
 * Holds the one required boolean navigation argument "show_basic_plan" for the plan-choosing
 * screen. fromBundle is the only way to build an instance. It copies the flag from a Bundle into a
 * private map, and the getter, equals, hashCode and toString all read it back from that map.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ChoosePlanFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ChoosePlanFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    public static ChoosePlanFragmentArgs fromBundle(Bundle bundle) {
        ChoosePlanFragmentArgs __result = new ChoosePlanFragmentArgs();
        // The bundle gets this class's class loader before any value is read from it.
        bundle.setClassLoader(ChoosePlanFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("show_basic_plan")) {
            boolean showBasicPlan;
            showBasicPlan = bundle.getBoolean("show_basic_plan");
            __result.arguments.put("show_basic_plan", showBasicPlan);
        } else {
            throw new IllegalArgumentException("Required argument \"show_basic_plan\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public boolean getShowBasicPlan() {
        return (boolean) arguments.get("show_basic_plan");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ChoosePlanFragmentArgs that = (ChoosePlanFragmentArgs) object;
        if (arguments.containsKey("show_basic_plan") != that.arguments
                .containsKey("show_basic_plan")) {
            return false;
        }
        if (getShowBasicPlan() != that.getShowBasicPlan()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Only the flag feeds the hash: true gives 31 * 1 + 1 = 32, and false gives 31.
        result = 31 * result + (getShowBasicPlan() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ChoosePlanFragmentArgs{"
                + "showBasicPlan=" + getShowBasicPlan()
                + "}";
    }
}
