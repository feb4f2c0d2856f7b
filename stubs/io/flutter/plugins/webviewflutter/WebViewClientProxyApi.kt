// Stand-in for the Flutter WebView plugin's WebViewClient proxy, which no registry serves: the
// Flutter side is a host, so the callbacks forwarded to it are kept in [WebViewClientImpl.forwarded].
package io.flutter.plugins.webviewflutter

import android.net.http.SslError
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

class WebViewClientProxyApi {

    class WebViewClientImpl {

        /**
         * Callback arguments are only appended here, in call order and without the client, rather
         * than sent over the plugin's Dart API.
         */
        val forwarded: MutableList<List<Any?>> = ArrayList()

        companion object {

            fun onFormResubmission(client: WebViewClientImpl, view: WebView, dontResend: Message, resend: Message) {
                client.forwarded.add(listOf(view, dontResend, resend))
            }

            fun onReceivedSslError(client: WebViewClientImpl, view: WebView, handler: SslErrorHandler, error: SslError) {
                client.forwarded.add(listOf(view, handler, error))
            }

            fun onReceivedError(client: WebViewClientImpl, view: WebView, request: WebResourceRequest, error: WebResourceError) {
                client.forwarded.add(listOf(view, request, error))
            }

            fun onReceivedHttpError(client: WebViewClientImpl, view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
                client.forwarded.add(listOf(view, request, response))
            }
        }
    }
}
