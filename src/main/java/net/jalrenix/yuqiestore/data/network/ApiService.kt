package net.jalrenix.yuqiestore.data.network

import net.jalrenix.yuqiestore.data.model.AppItem
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ApiService {
    @GET("androidtv/apps.php")
    suspend fun getApps(): List<AppItem>

    companion object {
        // Retrofit requires this trailing slash, and the relative path in @GET resolves against
        // it. The system property yuqiestore.base_url sets it; it is read at each use.
        val BASE_URL: String
            get() = System.getProperty("yuqiestore.base_url", "https://appstore.example/")

        fun create(): ApiService {
            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Each call builds a new Retrofit instance.
            return retrofit.create(ApiService::class.java)
        }
    }
}
