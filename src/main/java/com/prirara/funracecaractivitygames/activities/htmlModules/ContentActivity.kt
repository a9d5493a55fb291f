package com.prirara.funracecaractivitygames.activities.htmlModules

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.prirara.funracecaractivitygames.activities.WebViewActivity
import com.prirara.funracecaractivitygames.models.ModuleContent

class ContentActivity : WebViewActivity() {

    companion object {
        fun navigateToMe(
            context: Context, moduleContent: ModuleContent, moduleId: String, categoryName: String?, position: Int,
            isScreenShotEnabled: Boolean
        ) = context.startActivity(
            Intent(context, ContentActivity::class.java)
                .putExtra("url", "file://${context.filesDir.absolutePath}/Module/$moduleId/html/${moduleContent.contents[position].htmlFile}")
                .putExtra("title", categoryName)
                .putExtra("screenshot_enabled", isScreenShotEnabled)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE is added before super.onCreate, so the window is protected before any page
        // loads; a missing extra means screenshots stay allowed.
        if (!intent.getBooleanExtra("screenshot_enabled", true)) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
    }
}
