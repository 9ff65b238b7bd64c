/*
 * Shows the page from the url argument under a toolbar titled by the title argument, whose back
 * arrow navigates up. A progress bar stays visible until the first page finishes loading. With no
 * url argument nothing loads and the bar stays.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.databinding.FragmentSimpleWebviewBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** A web page (terms of service, privacy policy): arguments "title" and "url". */
class SimpleWebViewFragment : Fragment() {
    private var _binding: FragmentSimpleWebviewBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSimpleWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topBar.title = arguments?.getString("title")
        binding.topBar.setNavigationOnClickListener { findNavController().navigateUp() }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // This callback can arrive after onDestroyView, so it reads _binding and does
                // nothing once the view is gone.
                _binding?.progressBar?.visibility = View.GONE
            }
        }
        arguments?.getString("url")?.let { binding.webView.loadUrl(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
