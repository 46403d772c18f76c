/*
 * Shows a feature list in a RecyclerView with three row kinds. Each FeatureItem reports its kind
 * through getType, and getItemViewType passes that value on. onCreateViewHolder maps the value to
 * a header, premium or regular holder, whose bindItem then fills the row. The list is held by
 * reference and read by position for counts, types, binding and ids.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.List;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.FeatureViewHolder> {

    /**
     * Held as given and not copied, so later changes to it reach the screen only through the
     * adapter's notify calls.
     */
    private List<FeatureItem> items;

    /**
     * Immutable row data that can be built only through the three factories, because the
     * constructor is private. A header carries a title, and a feature carries a subtitle, a
     * description and a checked flag.
     */
    public static final class FeatureItem {

        private String title;
        private String subtitle;
        private String description;
        private boolean checked;

        private FeatureItem() {
        }

        /**
         * Every field is null and unchecked, so getType gives 0 and the item shows as a regular
         * row.
         */
        public static FeatureItem empty() {
            return new FeatureItem();
        }

        public static FeatureItem ofTitle(String title) {
            FeatureItem item = new FeatureItem();
            item.title = title;
            return item;
        }

        /**
         * The item becomes a premium row only when both texts are non-empty; for example
         * of("Sync", null, true) has getType 0 and shows as a regular row.
         */
        public static FeatureItem of(String subtitle, String description, boolean checked) {
            FeatureItem item = new FeatureItem();
            item.subtitle = subtitle;
            item.description = description;
            item.checked = checked;

            return item;
        }

        public String getDescription() {
            return description;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        // -1 is a header, 1 a premium feature, 0 a regular feature.
        public int getType() {
            // The title is checked first, so an item with a title is a header even if its subtitle
            // and description are set. These values must match the viewType cases in
            // onCreateViewHolder.
            if (!TextUtils.isEmpty(title)) {
                return -1;
            } else if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(subtitle)) {
                return 1;
            } else {
                return 0;
            }
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * Each row kind fills its own views from a FeatureItem in bindItem, which onBindViewHolder
     * calls for every position.
     */
    public abstract static class FeatureViewHolder extends RecyclerView.ViewHolder {

        FeatureViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bindItem(FeatureItem item);
    }

    public static class RegularFeatureViewHolder extends FeatureViewHolder {

        public RegularFeatureViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds nothing, so the regular layout is shown exactly as inflated.
         */
        @Override
        protected void bindItem(FeatureItem item) {}
    }

    public static class PremiumFeatureViewHolder extends FeatureViewHolder {

        TextView titleView;
        TextView subtitleView;
        ImageView checkerIcon;

        public PremiumFeatureViewHolder(View itemView) {
            super(itemView);

            // The views are looked up once here and reused on every bind of this holder.
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            checkerIcon = (ImageView) itemView.findViewById(R.id.checker_icon);
        }

        /**
         * The item's subtitle goes into the title view and its description into the subtitle view.
         */
        @Override
        protected void bindItem(FeatureItem item) {
            titleView.setText(item.getSubtitle());
            subtitleView.setText(item.getDescription());

            // Both branches set an image, so a recycled holder never keeps the previous row's
            // icon.
            if (item.isChecked())
                checkerIcon.setImageResource(R.drawable.ic_checker_circle);
            else
                checkerIcon.setImageResource(R.drawable.ic_checker_circle_gray);
        }
    }

    public static class HeaderViewHolder extends FeatureViewHolder {

        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // The header layout's text view uses the platform text1 id.
            titleView = (TextView) itemView.findViewById(android.R.id.text1);
        }

        @Override
        protected void bindItem(FeatureItem item) {
            this.titleView.setText(item.getTitle());
        }
    }

    public FeaturesAdapter(List<FeatureItem> items) {
        this.items = items;

        // Stable ids come from getItemId, which returns the position itself, so an item keeps its
        // id only while it stays at the same index.
        this.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View headerView = inflater.inflate(R.layout.header_features, parent, false);

        // A viewType of 0 gives a regular row and 1 gives a premium row. Any other value,
        // including -1, falls through to the header, whose view is inflated before this check.
        if (viewType == 0) {
            final View regularView = inflater.inflate(R.layout.regular_feature_item_layout, parent, false);
            return new RegularFeatureViewHolder(regularView);
        } else if (viewType == 1) {
            final View premiumView = inflater.inflate(R.layout.premium_feature_item_layout, parent, false);
            return new PremiumFeatureViewHolder(premiumView);
        } else
            return new HeaderViewHolder(headerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
