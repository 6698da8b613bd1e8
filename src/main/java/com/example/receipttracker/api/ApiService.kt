/*
 * Declares the backend's endpoints as Retrofit suspend functions, which ApiClient turns into a
 * working service. Most calls send a JSON body built from a map and get back an ApiResponse
 * wrapper, and callers check its success flag and error. downloadPdf instead returns the raw
 * ResponseBody, and uploadReceipt sends a multipart form of the image plus text parts.
 * @JvmSuppressWildcards stops Kotlin's generic maps and lists from reaching Retrofit as wildcard
 * types, which Retrofit rejects for parameters.
 */
package com.example.receipttracker.api

import com.example.receipttracker.model.ApiResponse
import com.example.receipttracker.model.AuthResult
import com.example.receipttracker.model.DeleteResult
import com.example.receipttracker.model.GenericResult
import com.example.receipttracker.model.MarkSentResult
import com.example.receipttracker.model.PdfGenResult
import com.example.receipttracker.model.Receipt
import com.example.receipttracker.model.RequestEmailVerificationResult
import com.example.receipttracker.model.RequestResetResult
import com.example.receipttracker.model.ResetPasswordResult
import com.example.receipttracker.model.UpdateResult
import com.example.receipttracker.model.UploadResult
import com.example.receipttracker.model.UserProfile
import com.example.receipttracker.model.VersionInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** The backend's calls; paths are relative to the base URL, which ends in /api/. */
@JvmSuppressWildcards
interface ApiService {
    /**
     * The map carries username and password, as LoginFragment builds it, and the AuthResult holds
     * the session data the caller stores.
     */
    @POST("login")
    suspend fun login(@Body body: Map<String, String>): ApiResponse<AuthResult>

    @POST("request-email-verification")
    suspend fun requestEmailVerification(@Body body: Map<String, String>): ApiResponse<RequestEmailVerificationResult>

    @POST("register")
    suspend fun register(@Body body: Map<String, String>): ApiResponse<AuthResult>

    @POST("request-password-reset")
    suspend fun requestPasswordReset(@Body body: Map<String, String>): ApiResponse<RequestResetResult>

    @POST("reset-password")
    suspend fun resetPassword(@Body body: Map<String, String>): ApiResponse<ResetPasswordResult>

    @GET("me")
    suspend fun getProfile(): ApiResponse<UserProfile>

    @POST("preferences")
    suspend fun savePreferences(@Body body: Map<String, String>): ApiResponse<GenericResult>

    @GET("receipts")
    suspend fun getReceipts(): ApiResponse<List<Receipt>>

    @Multipart
    @POST("receipts")
    suspend fun uploadReceipt(
        @Part image: MultipartBody.Part,
        @Part("payment_method") paidBy: RequestBody,
        @Part("purchase_date") purchaseDate: RequestBody,
        @Part("amount") amount: RequestBody?,
        @Part("currency") currency: RequestBody,
        @Part("vendor") vendor: RequestBody?,
        @Part("note") notes: RequestBody?
    ): ApiResponse<UploadResult>

    /**
     * A Map<String, Any?> body lets one request mix values of different types and nulls.
     */
    @POST("receipts/update")
    suspend fun updateReceipt(@Body body: Map<String, Any?>): ApiResponse<UpdateResult>

    /**
     * The body has the form {"ids": [...]}, as ListFragment builds it. The result's deleted count
     * comes from the server and need not equal the number of ids sent.
     */
    @POST("receipts/delete")
    suspend fun deleteReceipts(@Body body: Map<String, List<Long>>): ApiResponse<DeleteResult>

    @POST("pdfs")
    suspend fun generatePdfs(@Body body: Map<String, List<Long>>): ApiResponse<PdfGenResult>

    /**
     * The body comes back unparsed, so the caller reads and closes the stream. Retrofit
     * URL-encodes token and filename into the path.
     */
    @GET("pdfs/{token}/{filename}")
    suspend fun downloadPdf(@Path("token") token: String, @Path("filename") filename: String): ResponseBody

    /**
     * This takes the same {"ids": [...]} body as delete, and ListFragment calls it after the mail
     * app returns.
     */
    @POST("receipts/mark-sent")
    suspend fun markSent(@Body body: Map<String, List<Long>>): ApiResponse<MarkSentResult>

    @GET("version")
    suspend fun getLatestVersion(): ApiResponse<VersionInfo>
}
