/*
 * Shows one of two expiry messages, chosen by a navigation argument, and a close button that ends
 * the whole host activity rather than only this screen.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * The team trial of a subscribed owner has ended: the team's data stays only with a team plan.
 * Owners without members or shared groups lose nothing else.
 */
public final class TeamTrialForPremiumExpiredFragment extends Fragment {

    public TeamTrialForPremiumExpiredFragment() {
        super(R.layout.team_trial_for_premium_expired_fragment_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the fragment has no arguments, so it must be opened with its
        // generated args. true selects team_trial_expired_message and false the members variant.
        TeamTrialForPremiumExpiredFragmentArgs args = TeamTrialForPremiumExpiredFragmentArgs.fromBundle(requireArguments());
        ((TextView) view.findViewById(R.id.team_trial_expired_message)).setText(args.isOwnerWithoutMembersAndSharedGroups()
                ? R.string.team_trial_expired_message : R.string.team_trial_expired_members_message);
        // Finishing the activity, not popping back, means no earlier screen of the flow comes
        // back.
        view.findViewById(R.id.close_button).setOnClickListener(v -> requireActivity().finish());
    }
}
