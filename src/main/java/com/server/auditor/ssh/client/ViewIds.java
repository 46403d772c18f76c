package com.server.auditor.ssh.client;

/**
 * View ids that the screens look up, each the same value as its R.id.
 */
public final class ViewIds {

    private ViewIds() {
    }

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
}
