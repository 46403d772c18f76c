// Stand-in for the views that the retired kotlin-android-extensions compiler plugin generated for
// layout debug_panel_fragment_layout (see README): one property per view id, looked up in the
// fragment's view.
package kotlinx.android.synthetic.main.debug_panel_fragment_layout

import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R

/**
 * Looks the view up on every read, where the plugin kept a per-fragment cache of found views.
 */
val Fragment.was_groups_shared: CompoundButton get() = requireView().findViewById(R.id.was_groups_shared)
val Fragment.remove_was_shared_flag_button: View get() = requireView().findViewById(R.id.remove_was_shared_flag_button)
val Fragment.unshare_everything: View get() = requireView().findViewById(R.id.unshare_everything)
val Fragment.remember_last_review_date: View get() = requireView().findViewById(R.id.remember_last_review_date)
val Fragment.reset_last_review_date: View get() = requireView().findViewById(R.id.reset_last_review_date)
val Fragment.set_rooted: View get() = requireView().findViewById(R.id.set_rooted)
