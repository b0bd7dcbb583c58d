package com.priratra.chengziqipao

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The one OkHttp client of the app's plain HTTP calls (sign-in, reports, config files). */
object HttpClients {
    @JvmField
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
}
