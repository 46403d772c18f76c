/*
 * A one-field form sends the typed team name to the sync REST interface as a one-entry map under
 * the key "name", with the call moved off the main thread onto AppState.dispatcher. A successful
 * response ends the screen with RESULT_OK for its caller. Any other outcome leaves the screen open
 * with an error message, so the user can try again.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Creates a team that the account owns (the plan chooser's "create a new team", request 6273);
 * answers RESULT_OK once the server has made it.
 */
class TeamCreationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_creation_activity)
        findViewById<View>(R.id.create_team_button).setOnClickListener {
            createTeam(findViewById<EditText>(R.id.team_name).text.toString())
        }
    }

    private fun createTeam(name: String) {
        val error = findViewById<TextView>(R.id.team_creation_error)
        // The coroutine runs in lifecycleScope, so leaving the screen cancels the wait and no
        // result is set.
        lifecycleScope.launch {
            val created = try {
                withContext(AppState.dispatcher) {
                    // The name is sent exactly as typed, even when it is empty. A missing REST
                    // interface and a non-successful HTTP response both give false.
                    AppState.apiClientFactory.syncRestInterface?.createTeam(mapOf("name" to name))?.isSuccessful == true
                }
            } catch (e: IOException) {
                // Only IOException counts as not created; any other exception is not caught here.
                false
            }
            if (created) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                error.setText(R.string.team_creation_failed)
                error.visibility = View.VISIBLE
            }
        }
    }
}
