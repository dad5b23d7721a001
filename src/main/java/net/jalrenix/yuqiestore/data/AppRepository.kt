/*
 * Fetches the app list and returns it wrapped in a Result, so callers never see a thrown
 * exception.
 */
package net.jalrenix.yuqiestore.data

import net.jalrenix.yuqiestore.data.model.AppItem
import net.jalrenix.yuqiestore.data.network.ApiService

class AppRepository(private val apiService: ApiService) {
    suspend fun getApps(): Result<List<AppItem>> {
        return try {
            Result.success(apiService.getApps())
        } catch (e: Exception) {
            // Any Exception from the call becomes a failure Result instead of propagating.
            Result.failure(e)
        }
    }
}
