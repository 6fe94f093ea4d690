package com.mivazo.dynamictabs

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Repository {

    // The click service's address. The system property points it elsewhere, at a local stand-in.
    private val api = Retrofit.Builder()
        .baseUrl(System.getProperty("click.service.url", "https://click-service.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(OptaApi::class.java)

    /**
     * Asks the click service which click brought this IP. No answer, or no service, gives
     * NamingDTO("", ""), so that the caller falls back to its own id.
     */
    suspend fun getClickQuery(ip: String): NamingDTO = withContext(Dispatchers.IO) {
        try {
            // execute() blocks the calling thread, hence Dispatchers.IO. An answer without a 2xx
            // status has a null body and also gives the empty NamingDTO, as does a service that
            // can't be reached.
            api.getDataQuery(ip).execute().body() ?: NamingDTO("", "")
        } catch (e: Exception) {
            Log.d("TEST_TAG", "click query error - " + e.message)
            NamingDTO("", "")
        }
    }
}
