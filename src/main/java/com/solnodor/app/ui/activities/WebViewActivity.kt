/*
 * Screen that shows a web page under its own title text. The toolbar's built-in title is hidden
 * and the title extra goes to a text view instead. With no url extra nothing is loaded, and with
 * no title extra the text view is left empty.
 */
package com.solnodor.app.ui.activities

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.solnodor.app.R

/**
 * Shows the page at the "param_url" extra under the "param_title" extra.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<AppCompatTextView>(R.id.txtTitle).text = intent.extras?.getString("param_title")
        intent.extras?.getString("param_url")?.let { findViewById<WebView>(R.id.webView).loadUrl(it) }
    }
}
