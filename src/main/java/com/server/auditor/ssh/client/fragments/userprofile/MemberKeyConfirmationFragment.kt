/*
 * Shows the stored public key and its SHA-256 fingerprint, both as single-line Base64, with the
 * fragment's own toolbar acting as the action bar. When the view is destroyed, the activity's
 * drawer toolbar becomes the action bar again. A one-thread dispatcher lives as long as the
 * fragment and is closed in onDestroy.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.util.concurrent.Executors

class MemberKeyConfirmationFragment : Fragment() {
    private lateinit var viewModel: MemberKeyViewModel
    /**
     * One worker thread that stays alive until onDestroy closes it. Any coroutine launched on it
     * runs off the main thread.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * This calls requireView, so it must run only after the view exists. onViewCreated is where it
     * is called.
     */
    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        /* Set up title */
        toolbar.title = "Team public keys"
        /* Set up up navigation icon */
        toolbar.setNavigationIcon(R.drawable.arrow_left_float_light)
        /* Set toolbar to activity as action bar */
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        // Popping the parent's back stack returns to the previous screen, and onDestroyView then
        // gives the action bar back to the drawer toolbar.
        toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.member_key_confirmation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to this fragment, so it survives configuration changes while the
        // fragment stays alive.
        viewModel = ViewModelProvider(this).get(MemberKeyViewModel::class.java)
        setupToolbar()
        val publicKey = TermiusStorage.getInstance().getPublicKey()
        // When no key is stored, every text and image view keeps its layout defaults.
        if (publicKey != null) {
            requireView().findViewById<AppCompatTextView>(R.id.public_key_text_view).apply {
                // NO_WRAP, so the whole key appears on one line with no line breaks.
                text = Base64.encodeToString(publicKey, Base64.NO_WRAP)
            }
            // The digest covers the raw key bytes, not their Base64 text. SHA-256 always gives 32
            // bytes, which NO_WRAP Base64 turns into 44 characters, with the last one being a
            // single '='.
            val fingerprint = MessageDigest.getInstance("SHA-256")?.digest(publicKey)
            if (fingerprint != null) {
                requireView().findViewById<AppCompatTextView>(R.id.fingerprint_text_view).apply {
                    text = Base64.encodeToString(fingerprint, Base64.NO_WRAP)
                }

                Base64.encodeToString(fingerprint, Base64.NO_WRAP)


                requireView().findViewById<AppCompatTextView>(R.id.link_text_view).apply {
                    text = ""
                }

                requireView().findViewById<ImageView>(R.id.qr_code_image_view).apply {
                    post {
                        CoroutineScope(dispatcher+Job()).launch {
                        }
                    }
                }

            }
        }

    }

    override fun onDestroyView() {
        // The drawer's own toolbar (the first with this id) is the action bar again; without a title of its
        // own it takes the activity's, now and on the next screens.
        val drawerBar = requireActivity().findViewById<Toolbar>(R.id.toolbar).apply { title = null }
        (activity as AppCompatActivity).setSupportActionBar(drawerBar)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // the worker thread ends with the screen
        dispatcher.close()
        super.onDestroy()
    }
}
