/*
 * Sends JSON requests to the backend with OkHttp and Gson and returns the replies. Each public
 * method builds its request with request(), which joins baseUrl and a path, adds an optional
 * username query and bearer token, and serializes any body as JSON. call() runs the request on the
 * IO dispatcher and parses the reply into the reified type. Any exception from the network, the
 * parse or refused() comes back as a failed Result. chat and generateImage then pull one value out
 * with mapCatching, and streamChat turns the server's data lines into a Flow of text pieces.
 */
package com.rendavan.ai.data.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.rendavan.ai.R
import com.rendavan.ai.data.model.AuthResponse
import com.rendavan.ai.data.model.ChatDetail
import com.rendavan.ai.data.model.ChatMessage
import com.rendavan.ai.data.model.ChatRequest
import com.rendavan.ai.data.model.ChatResponse
import com.rendavan.ai.data.model.ChatSummary
import com.rendavan.ai.data.model.ErrorResponse
import com.rendavan.ai.data.model.ImageRequest
import com.rendavan.ai.data.model.ImageResponse
import com.rendavan.ai.data.model.IncrementQuotaRequest
import com.rendavan.ai.data.model.IncrementQuotaResponse
import com.rendavan.ai.data.model.QuotaInfo
import com.rendavan.ai.data.model.SaveChatRequest
import com.rendavan.ai.data.model.StoredMessage
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 后端客户端：JSON 经 OkHttp 和 Gson 收发，地址取自字符串资源 api_base_url。
 * Suspend calls run on the IO dispatcher and turn every failure into a failed Result whose message
 * is the server's own text where it gave one.
 */
class ApiClient(context: Context) {
    private val baseUrl = context.getString(R.string.api_base_url)
    /**
     * One client is shared by every call and by streamChat.
     */
    private val http = OkHttpClient()
    private val gson = Gson()
    /**
     * This media type is set on every request body.
     */
    private val json = "application/json; charset=utf-8".toMediaType()

    /**
     * Both login and register go through auth(), so a refused login still yields a parsed
     * AuthResponse.
     */
    suspend fun login(username: String, password: String) = auth("api/auth/login", username, password)

    suspend fun register(username: String, password: String) = auth("api/auth/register", username, password)

    /**
     * A GET request: the username travels as a query parameter, and the token goes in the
     * Authorization header.
     */
    suspend fun getChatList(username: String, token: String) =
        call<List<ChatSummary>>(request("api/chats", token, username))

    /**
     * chatId goes into the path, and the username is still sent as a query parameter.
     */
    suspend fun getChat(chatId: String, username: String, token: String) =
        call<ChatDetail>(request("api/chats/$chatId", token, username))

    /**
     * A POST request, because a body is given. Here the username travels inside the body, not in
     * the query.
     */
    suspend fun saveChat(username: String, chatId: String, title: String, messages: List<StoredMessage>, token: String) =
        call<JsonObject>(request("api/chats", token, body = SaveChatRequest(username, chatId, title, messages)))

    /**
     * The method is given explicitly, so this is a DELETE with no body. The reply is kept as a
     * loose JsonObject.
     */
    suspend fun deleteChat(chatId: String, username: String, token: String) =
        call<JsonObject>(request("api/chats/$chatId", token, username, method = "DELETE"))

    /**
     * A GET request; the reply is parsed into QuotaInfo.
     */
    suspend fun getQuota(username: String, token: String) =
        call<QuotaInfo>(request("api/quota", token, username))

    /**
     * A POST request whose body carries the username and type.
     */
    suspend fun incrementQuota(username: String, type: String, token: String) =
        call<IncrementQuotaResponse>(request("api/quota/increment", token, body = IncrementQuotaRequest(username, type)))

    /** The whole reply's text. */
    suspend fun chat(messages: List<ChatMessage>, token: String): Result<String> =
        call<ChatResponse>(request("api/chat", token, body = ChatRequest(messages))).mapCatching { reply ->
            reply.choices?.firstOrNull()?.message?.content ?: throw IOException(reply.error?.message ?: "没有回复")
        }

    /** The first picture, as base64. */
    suspend fun generateImage(prompt: String, token: String): Result<String> =
        call<ImageResponse>(request("api/image", token, body = ImageRequest(prompt))).mapCatching { reply ->
            reply.error?.message?.let { throw IOException(it) }
            // A reply can fail even with HTTP 200. A base_resp whose statusCode is not zero
            // becomes an error, while zero passes.
            reply.base_resp?.takeIf { it.statusCode != 0 }?.let { throw IOException(it.statusMsg ?: "图片生成失败") }
            // Only the first picture is returned. A missing or empty list fails with "没有返回图片".
            reply.data?.imageBase64?.firstOrNull() ?: throw IOException("没有返回图片")
        }

    /**
     * The reply's pieces as the server streams them (`data: <StreamChunk>` lines up to `data: [DONE]`).
     * Throws on a refused request or a stream that breaks off, so the caller can fall back to chat.
     */
    fun streamChat(messages: List<ChatMessage>, token: String): Flow<String> = flow {
        // execute() blocks, which is why flowOn(IO) is added below. use() closes the response when
        // the loop ends, throws or is cancelled.
        http.newCall(request("api/chat/stream", token, body = ChatRequest(messages))).execute().use { response ->
            if (!response.isSuccessful) throw refused(response.code, response.body?.string().orEmpty())
            // source() reads the body one line at a time, so each piece is emitted as soon as it
            // arrives.
            val source = response.body!!.source()
            // The loop leaves only at the [DONE] line or by an exception.
            while (true) {
                // A null line means the connection closed before [DONE]. That is an error, so
                // callers can tell a cut-off reply from a finished one.
                val line = source.readUtf8Line() ?: throw IOException("回复中断")
                // Blank lines and other event fields are skipped.
                if (!line.startsWith("data:")) continue
                // For example, "data: {...}" becomes "{...}".
                val data = line.removePrefix("data:").trim()
                if (data == "[DONE]") break
                // Chunks with no delta content emit nothing. A chunk that is not valid JSON makes
                // Gson throw, which ends the flow with that error.
                gson.fromJson(data, StreamChunk::class.java).choices?.firstOrNull()?.delta?.content?.let { emit(it) }
            }
        }
    }.flowOn(Dispatchers.IO)

    // The AuthResponse is read whatever the status, so a refusal's error stays in-band.
    private suspend fun auth(path: String, username: String, password: String) =
        call<AuthResponse>(request(path, body = mapOf("username" to username, "password" to password)), anyStatus = true)

    /**
     * The method follows the body: GET when body is null, POST otherwise. Only deleteChat
     * overrides it.
     */
    private fun request(path: String, token: String? = null, username: String? = null, body: Any? = null,
                        method: String = if (body == null) "GET" else "POST"): Request {
        val url = (baseUrl + path).toHttpUrl().newBuilder()
        // addQueryParameter percent-encodes the value.
        if (username != null) url.addQueryParameter("username", username)
        // The Authorization header is added only when a token is given, so auth requests carry
        // none.
        return Request.Builder().url(url.build())
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .method(method, body?.let { gson.toJson(it).toRequestBody(json) })
            .build()
    }

    /**
     * inline with reified T lets the TypeToken capture the full generic type, such as
     * List<ChatSummary>, instead of an erased one.
     */
    private suspend inline fun <reified T> call(request: Request, anyStatus: Boolean = false): Result<T> =
        withContext(Dispatchers.IO) {
            // runCatching catches anything thrown while sending, reading, refusing or parsing.
            runCatching {
                // use() closes the response after the body has been read into text.
                http.newCall(request).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    // With anyStatus, an error reply's body is parsed as T as well.
                    if (!response.isSuccessful && !anyStatus) throw refused(response.code, text)
                    // Gson returns null for an empty body, which becomes the "空响应" failure.
                    gson.fromJson<T>(text, object : TypeToken<T>() {}.type) ?: throw IOException("空响应")
                }
            }
        }

    /** A refused request's error carries the server's words: {"error": {"message": ..}} or {"error": ".."}. */
    private fun refused(code: Int, text: String): IOException {
        // Any failure here gives null: text that is not JSON, or a missing "error" field, which
        // leaves error null. The caller then falls back to the status code.
        val message = runCatching {
            val error = JsonParser.parseString(text).asJsonObject.get("error")
            // For example, {"error":{"message":"x"}} gives "x", and {"error":"bad"} gives "bad".
            if (error.isJsonObject) gson.fromJson(error, ErrorResponse::class.java).message else error.asString
        }.getOrNull()
        // For example, a 500 reply with an HTML body becomes "HTTP 500".
        return IOException(message ?: "HTTP $code")
    }
}
