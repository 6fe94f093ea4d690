/*
 * Retrofit GET to ip/{ip}, with the path segment filled from ip, parsed into NamingDTO.
 */
package com.mivazo.dynamictabs

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface OptaApi {

    @GET("ip/{ip}")
    fun getDataQuery(
        @Path("ip") ip: String
    ): Call<NamingDTO>

}
