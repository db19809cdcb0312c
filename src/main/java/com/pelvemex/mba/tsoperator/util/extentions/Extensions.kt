/*
 * Small Context and View helpers; isNetworkAvailable is false when no network is active. Each
 * Context helper has a top-level twin whose @JvmName gives it a different JVM name, since both
 * would otherwise compile to the same static signature.
 */
package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast

// Each is called both on a Context and with the Context as first argument.
fun Context.isNetworkAvailable(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.isConnected == true

@JvmName("isNetworkAvailableIn")
fun isNetworkAvailable(context: Context) = context.isNetworkAvailable()

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

@JvmName("toastIn")
fun toast(context: Context, message: String) = context.toast(message)

fun Context.noNetworkToast() = toast("No internet connection")

@JvmName("noNetworkToastIn")
fun noNetworkToast(context: Context) = context.noNetworkToast()

/**
 * GONE, unlike INVISIBLE, also frees the view's space in the layout.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
