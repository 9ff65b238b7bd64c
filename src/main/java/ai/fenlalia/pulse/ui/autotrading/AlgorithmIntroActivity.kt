/*
 * Shows an algorithm's HTML description from the app's assets in a WebView, picking the language
 * from the device's default locale. The caller starts it with the intent from the companion, which
 * carries the algorithm key. onCreate maps the locale to one of four asset folders. It then tries
 * a list of candidate paths in order and loads the first one that exists. If none exists, it shows
 * a small inline error page instead.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.ActivityAlgorithmIntroBinding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

class AlgorithmIntroActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAlgorithmIntroBinding

    companion object {
        private const val EXTRA_ALGO_KEY = "extra_algo_key"

        /**
         * Builds the launch intent; onCreate reads this key to find the asset name.
         */
        fun intent(ctx: Context, algoKey: String): Intent {
            return Intent(ctx, AlgorithmIntroActivity::class.java)
                .putExtra(EXTRA_ALGO_KEY, algoKey)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlgorithmIntroBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.topAppBar.setNavigationOnClickListener { finish() }
        binding.topAppBar.title = getString(R.string.label_algorithm_description)

        val algoKey = intent.getStringExtra(EXTRA_ALGO_KEY).orEmpty()
        // 获取语言标签（例如 en-US、zh-TW、zh-Hans）
        val languageTag = Locale.getDefault().toLanguageTag().lowercase()
        // 语言映射
        val langCode = when {
            languageTag.startsWith("en") -> "en"
            languageTag.startsWith("ko") -> "ko"
            languageTag.startsWith("zh-hant") || languageTag.contains("-tw") || languageTag.contains("-hk") || languageTag.contains("-mo") -> "zh-Hant"
            languageTag.startsWith("zh-hans") || languageTag.contains("-cn") || languageTag.contains("-sg") || languageTag.startsWith("zh") -> "zh-Hans"
            else -> "en"
        }

        // The chosen language comes first, then the other Chinese variant(s), then English. For
        // example, "ko-kr" gives ko, zh-Hant, zh-Hans and then en.
        val candidates = mutableListOf("algorithms/$langCode/$algoKey.html")
        // 多级回退逻辑
        if (langCode != "zh-Hant") candidates.add("algorithms/zh-Hant/$algoKey.html")
        if (langCode != "zh-Hans") candidates.add("algorithms/zh-Hans/$algoKey.html")
        candidates.add("algorithms/en/$algoKey.html") // 最终回退到英文

        // 配置 WebView，禁用外部链接跳转
        binding.webView.webViewClient = WebViewClient()
        // An asset counts as present if it opens, and any error while opening just skips that
        // candidate.
        val file = candidates.firstOrNull { path ->
            try { assets.open(path).close(); true } catch (_: Throwable) { false }
        }

        if (file != null) {
            binding.webView.loadUrl("file:///android_asset/$file")
        } else {
            // This page is built from string resources, so it follows the app's locale even when
            // no asset exists.
            val content = """
            <html><body>
            <h3>${getString(R.string.error)}</h3>
            <p>${getString(R.string.description_not_found)}</p>
            </body></html>
        """.trimIndent()
            binding.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
    }
}
