/*
 * Shows a web page with a back button: the launcher passes the URL and button label as extras, and
 * onCreate sets the label, finishes on tap, and loads the URL.
 */
package com.prirara.funracecaractivitygames.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import com.prirara.funracecaractivitygames.R

open class WebViewActivity : BaseActivity() {

    companion object {
        fun navigateToMe(context: Context, url: String, nextButtonTitle: String) =
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("url", url).putExtra("title", nextButtonTitle))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<Button>(R.id.backBtn).apply {
            text = intent.getStringExtra("title")
            setOnClickListener { finish() }
        }
        findViewById<WebView>(R.id.webView).apply {
            settings.allowFileAccess = true
            settings.javaScriptEnabled = true
            // The url extra must be present; the !! throws otherwise.
            loadUrl(intent.getStringExtra("url")!!)
        }
    }
}
