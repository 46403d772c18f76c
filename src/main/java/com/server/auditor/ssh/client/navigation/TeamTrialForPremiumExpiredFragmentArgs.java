/*
 * Navigation arguments for a destination that takes one required boolean, read from a Bundle into
 * a map keyed by the argument name. fromBundle is the only way to build an instance because the
 * constructor is private. Every instance therefore holds the key, and the getter can unbox the
 * value without a null check. equals, hashCode and toString all go through that single value.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamTrialForPremiumExpiredFragmentArgs implements NavArgs {
  @SuppressWarnings("unchecked")
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private TeamTrialForPremiumExpiredFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static TeamTrialForPremiumExpiredFragmentArgs fromBundle(Bundle __bundle) {
    TeamTrialForPremiumExpiredFragmentArgs __result = new TeamTrialForPremiumExpiredFragmentArgs();
    __bundle.setClassLoader(TeamTrialForPremiumExpiredFragmentArgs.class.getClassLoader());
    if (__bundle.containsKey("is_owner_without_members_and_shared_groups")) {
      boolean isOwnerWithoutMembersAndSharedGroups;
      isOwnerWithoutMembersAndSharedGroups = __bundle.getBoolean("is_owner_without_members_and_shared_groups");
      __result.arguments.put("is_owner_without_members_and_shared_groups", isOwnerWithoutMembersAndSharedGroups);
    } else {
      // A missing key fails at once instead of falling back to false.
      throw new IllegalArgumentException("Required argument \"is_owner_without_members_and_shared_groups\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean isOwnerWithoutMembersAndSharedGroups() {
    return (boolean) arguments.get("is_owner_without_members_and_shared_groups");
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
    TeamTrialForPremiumExpiredFragmentArgs that = (TeamTrialForPremiumExpiredFragmentArgs) object;
    // Key presence is compared first, so two instances differ if only one of them holds the
    // argument.
    if (arguments.containsKey("is_owner_without_members_and_shared_groups") != that.arguments.containsKey("is_owner_without_members_and_shared_groups")) {
      return false;
    }
    if (isOwnerWithoutMembersAndSharedGroups() != that.isOwnerWithoutMembersAndSharedGroups()) {
      return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int result = 1;
    // Gives 32 for true and 31 for false, consistent with equals, which compares only this value.
    result = 31 * result + (isOwnerWithoutMembersAndSharedGroups() ? 1 : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public String toString() {
    return "TeamTrialForPremiumExpiredFragmentArgs{"
        + "isOwnerWithoutMembersAndSharedGroups=" + isOwnerWithoutMembersAndSharedGroups()
        + "}";
  }
}
