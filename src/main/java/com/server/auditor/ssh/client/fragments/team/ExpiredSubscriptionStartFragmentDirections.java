/*
 * Builds NavDirections for the two actions that leave the expired-subscription start destination.
 * Each factory wraps the action id and one boolean argument in the private Action. The Bundle key
 * must match the argument name declared for the target, or the target's Args cannot read it.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Safe Args directions of expired_subscription_graph's start: each action carries the boolean that
 * its target's Args class requires.
 */
public class ExpiredSubscriptionStartFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private ExpiredSubscriptionStartFragmentDirections() {
  }

  public static NavDirections actionToPremiumExpired(boolean showBasicPlan) {
    return new Action(R.id.action_to_premium_expired, "show_basic_plan", showBasicPlan);
  }

  public static NavDirections actionToTeamTrialExpired(boolean isOwnerWithoutMembersAndSharedGroups) {
    return new Action(R.id.action_to_team_trial_expired, "is_owner_without_members_and_shared_groups", isOwnerWithoutMembersAndSharedGroups);
  }

  private static final class Action implements NavDirections {
    private final int actionId;
    private final Bundle arguments = new Bundle();

    Action(int actionId, String key, boolean value) {
      this.actionId = actionId;
      arguments.putBoolean(key, value);
    }

    @Override
    public int getActionId() {
      return actionId;
    }

    @Override
    public Bundle getArguments() {
      return arguments;
    }
  }
}
