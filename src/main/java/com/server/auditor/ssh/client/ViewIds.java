/*
 * Static int copies of R.id values, read when ViewIds is first initialized, so screens can name a
 * view as ViewIds.x as well as R.id.x. R here is the class of this same package, which is why no
 * import is needed. Each field reads the R.id field of the same name, so removing or renaming that
 * id in the layouts stops this class from compiling rather than failing later at a lookup.
 */
package com.server.auditor.ssh.client;

/**
 * View ids that the screens look up, each the same value as its R.id.
 */
public final class ViewIds {

    /**
     * Only static fields live here; the private constructor keeps the class from being
     * instantiated.
     */
    private ViewIds() {
    }

    /**
     * Each value is the int that findViewById takes. It is copied from R.id rather than written as
     * a literal, so it always follows the generated resource ids.
     */
    public static final int title_gen_key = R.id.title_gen_key;
    public static final int title_gen_key_layout = R.id.title_gen_key_layout;
    public static final int generate_passphrase = R.id.generate_passphrase;
    public static final int pass_lock_button = R.id.pass_lock_button;
    public static final int check_box_save_passphrase = R.id.check_box_save_passphrase;
    public static final int ed_keygen_rounds_layout = R.id.ed_keygen_rounds_layout;
    public static final int ed_keygen_rounds_text = R.id.ed_keygen_rounds_text;
    public static final int ssh_key_type_layout = R.id.ssh_key_type_layout;
    public static final int ssh_key_type_label = R.id.ssh_key_type_label;
    public static final int ssh_key_type_value = R.id.ssh_key_type_value;
    public static final int ssh_key_size_layout = R.id.ssh_key_size_layout;
    public static final int ssh_key_size_label = R.id.ssh_key_size_label;
    public static final int ssh_key_size_value = R.id.ssh_key_size_value;
    public static final int notifications_list = R.id.notifications_list;
    public static final int swipe_refresh_layout = R.id.swipe_refresh_layout;
    public static final int loading_view = R.id.loading_view;
    public static final int you_up_to_date_text = R.id.you_up_to_date_text;
    public static final int check_back_later_text = R.id.check_back_later_text;
    public static final int notification_title = R.id.notification_title;
    public static final int notification_description = R.id.notification_description;
    public static final int notification_time = R.id.notification_time;
    public static final int enable_new_crypto_button = R.id.enable_new_crypto_button;
    public static final int notification_new_indicator = R.id.notification_new_indicator;
    public static final int emoji_worst_view = R.id.emoji_worst_view;
    public static final int emoji_bad_view = R.id.emoji_bad_view;
    public static final int emoji_neutral_view = R.id.emoji_neutral_view;
    public static final int emoji_good_view = R.id.emoji_good_view;
    public static final int emoji_happy_view = R.id.emoji_happy_view;
    public static final int survey_title = R.id.survey_title;
    public static final int survey_description = R.id.survey_description;
    public static final int survey_notification_time = R.id.survey_notification_time;
    public static final int survey_indicator = R.id.survey_indicator;
    public static final int old_password = R.id.old_password;
    public static final int new_password = R.id.new_password;
    public static final int change_password_button = R.id.change_password_button;
    public static final int toolbar = R.id.toolbar;
    public static final int password_strength_bar = R.id.password_strength_bar;
    /**
     * placeholder1 and progressWheel are kept exactly as their R.id names are written, digit and
     * mixed case included, like every other field here.
     */
    public static final int placeholder1 = R.id.placeholder1;
    public static final int hibp_info = R.id.hibp_info;
    public static final int password_strength_warning = R.id.password_strength_warning;
    public static final int password_strength_suggestion1 = R.id.password_strength_suggestion1;
    public static final int password_strength_suggestion2 = R.id.password_strength_suggestion2;
    public static final int check_password_hibp_events = R.id.check_password_hibp_events;
    public static final int hibp_checking_progress = R.id.hibp_checking_progress;
    public static final int logout_button = R.id.logout_button;
    public static final int action_button = R.id.action_button;
    public static final int team_subscription_expired_message = R.id.team_subscription_expired_message;
    public static final int retry_button = R.id.retry_button;
    public static final int main_pager = R.id.main_pager;
    public static final int dot_indicator = R.id.dot_indicator;
    public static final int tablet_recycler = R.id.tablet_recycler;
    public static final int share_group = R.id.share_group;
    public static final int back_button = R.id.back_button;
    public static final int card_title = R.id.card_title;
    public static final int card_message = R.id.card_message;
    public static final int image = R.id.image;
    public static final int member_email = R.id.member_email;
    public static final int result_message = R.id.result_message;
    public static final int progressWheel = R.id.progressWheel;
    public static final int close_button = R.id.close_button;
    public static final int group_name_edit_field = R.id.group_name_edit_field;
    public static final int continue_button = R.id.continue_button;
    public static final int group_note_text = R.id.group_note_text;
    public static final int checker_image = R.id.checker_image;
    public static final int header_text = R.id.header_text;
    public static final int footer_text = R.id.footer_text;
    public static final int scroll_view = R.id.scroll_view;
    public static final int emails_list = R.id.emails_list;
    public static final int done_button = R.id.done_button;
    public static final int new_team_member_field = R.id.new_team_member_field;
    public static final int add_another_member_button = R.id.add_another_member_button;
    public static final int member_role_spinner = R.id.member_role_spinner;
    public static final int subtitle_text = R.id.subtitle_text;
    public static final int group_header_text = R.id.group_header_text;
    public static final int host_count_text = R.id.host_count_text;
}
