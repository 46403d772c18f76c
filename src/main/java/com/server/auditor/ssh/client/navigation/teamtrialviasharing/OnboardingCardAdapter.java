/*
 * Supplies exactly three fixed onboarding cards for a pager, each with a title, a message and an
 * image. onBindViewHolder chooses the card's strings and theme-dependent image purely by position.
 * onCreateViewHolder inflates the same card layout for every page. The item count and the position
 * branches must change together, since any position other than 0, 1 or 2 throws.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.pincode.pattern.ThemeResolver;

import kotlin.jvm.internal.Intrinsics;

public final class OnboardingCardAdapter extends RecyclerView.Adapter<OnboardingCardHolder> {
    @Override
    public int getItemCount() {
        // The fixed count matches the three position branches in onBindViewHolder; raising it
        // without adding a branch makes binding the new position throw IllegalArgumentException.
        return 3;
    }

    @Override
    public void onBindViewHolder(OnboardingCardHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Position 0 falls to the final else branch, 1 to the inner else and 2 to the innermost
        // block, so the cards bind in the order first, second, third.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    throw new IllegalArgumentException();
                }

                View itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                ((AppCompatTextView)itemView.findViewById(ViewIds.card_title)).setText(R.string.create_team_promo_third_panel_title);
                itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                ((AppCompatTextView)itemView.findViewById(ViewIds.card_message)).setText(R.string.create_team_promo_third_panel_message);
                itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                SimpleDraweeView imageView = (SimpleDraweeView)itemView.findViewById(ViewIds.image);
                View contextView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(contextView, "holder.itemView");
                // The image is looked up from a theme attribute through the row's context, so the
                // drawable follows the theme in effect there; every branch does the same with its
                // own attribute.
                imageView.setActualImageResource(ThemeResolver.getResourceIdFromAttr(contextView.getContext(), R.attr.ttvs_onboarding_third_image));
            } else {
                View itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                ((AppCompatTextView)itemView.findViewById(ViewIds.card_title)).setText(R.string.create_team_promo_second_panel_title);
                itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                ((AppCompatTextView)itemView.findViewById(ViewIds.card_message)).setText(R.string.create_team_promo_second_panel_message);
                itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                SimpleDraweeView imageView = (SimpleDraweeView)itemView.findViewById(ViewIds.image);
                View contextView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(contextView, "holder.itemView");
                imageView.setActualImageResource(ThemeResolver.getResourceIdFromAttr(contextView.getContext(), R.attr.ttvs_onboarding_second_image));
            }
        } else {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            ((AppCompatTextView)itemView.findViewById(ViewIds.card_title)).setText(R.string.create_team_promo_first_panel_title);
            itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            ((AppCompatTextView)itemView.findViewById(ViewIds.card_message)).setText(R.string.create_team_promo_first_panel_message);
            itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            SimpleDraweeView imageView = (SimpleDraweeView)itemView.findViewById(ViewIds.image);
            View contextView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(contextView, "holder.itemView");
            imageView.setActualImageResource(ThemeResolver.getResourceIdFromAttr(contextView.getContext(), R.attr.ttvs_onboarding_first_image));
        }

    }

    @Override
    public OnboardingCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the pager's RecyclerView adds the page itself; passing
        // parent still applies the layout params from the card layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_trial_via_sharing_onboarding_card_layout, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare\u2026      false\n            )");
        return new OnboardingCardHolder(view);
    }
}
