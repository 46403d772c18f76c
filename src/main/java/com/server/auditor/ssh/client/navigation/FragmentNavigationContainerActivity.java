package com.server.auditor.ssh.client.navigation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Launcher activity for fragment screens reached through the main_content navigation host. The
 * intent action picks the screen to show.
 */
public final class FragmentNavigationContainerActivity extends TransparentStatusBarActivity {

    public static final Companion companion = new Companion(null);

    /**
     * Phones are held to portrait. Tablets keep the orientation they would otherwise get.
     */
    private final void lockOrientationForPhone() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Requested before super.onCreate so the first layout pass already uses the locked
        // orientation.
        lockOrientationForPhone();
        super.onCreate(bundle);
        setContentView(R.layout.fragment_container);
        Intrinsics.checkNotNullExpressionValue(getIntent(), "intent");
        String action = getIntent().getAction();
        Intrinsics.checkNotNullExpressionValue(getIntent(), "intent");
        Bundle extras = getIntent().getExtras();
        // Only these two actions change the screen. Any other action, or none, leaves the graph on
        // its default destination. Intent extras, possibly null, become the target fragment's
        // arguments. The graph is set again with the new start, so the screen is the only one on
        // the back stack and Back closes the activity.
        if (Intrinsics.areEqual(action, "createDefaultSharedGroupFeature")) {
            NavController navController = Navigation.findNavController(this, R.id.main_content);
            Intrinsics.checkNotNullExpressionValue(navController, "findNavController(this, R.id.main_content)");
            NavGraph graph = navController.getGraph();
            Intrinsics.checkNotNullExpressionValue(graph, "navController.graph");
            graph.setStartDestination(R.id.createDefaultSharedGroupFragment);
            navController.setGraph(graph, extras);
        } else if (Intrinsics.areEqual(action, "teamSurveyFeature")) {
            NavController navController = Navigation.findNavController(this, R.id.main_content);
            Intrinsics.checkNotNullExpressionValue(navController, "findNavController(this, R.id.main_content)");
            NavGraph graph = navController.getGraph();
            Intrinsics.checkNotNullExpressionValue(graph, "navController.graph");
            graph.setStartDestination(R.id.teamSurveyFragment);
            navController.setGraph(graph, extras);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
