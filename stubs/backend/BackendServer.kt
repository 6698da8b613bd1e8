// Stand-in for the Receipt Tracker backend server (the API contract), which is not part of this
// repository: every call, in memory, on 127.0.0.1. Accounts with salted password hashes and bearer
// tokens, invite codes given when it starts, 6-digit verification and reset codes valid 15 minutes,
// receipts with their uploaded images, PDFs it writes (a text page listing the receipts), mark-sent,
// and the newest release it knows. The "emails" it sends are printed and kept in [outbox].
//
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServerKt \
//        -Dexec.args="8000 INVITE1 INVITE2 --release=4,1.3,http://127.0.0.1:8000/app.apk"
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class BackendServer(private val inviteCodes: Set<String>, port: Int = 0) {
    data class Email(val to: String, val subject: String, val body: String)
    class Release(versionCode: Int, versionName: String, apkUrl: String) {
        val json = mapOf("version_code" to versionCode, "version_name" to versionName, "apk_url" to apkUrl)
    }

    private class User(val id: Long, val username: String, val email: String, var salt: ByteArray,
                       var hash: ByteArray, var currency: String, val createdAt: String)
    private class Code(val code: String, val email: String, val expiresAt: Long)
    private class Receipt(val id: Long, val userId: Long, val image: ByteArray, val fields: MutableMap<String, Any?>)
    private class Pdfs(val userId: Long, val files: Map<String, ByteArray>)
    private class Failure(val status: Int, message: String) : Exception(message)

    /** Every email sent, oldest first. */
    val outbox: MutableList<Email> = java.util.Collections.synchronizedList(mutableListOf())

    /** The newest release the server offers; null when it knows none. */
    @Volatile var latestRelease: Release? = null

    private val gson = Gson()
    private val random = SecureRandom()
    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, User>()
    private val verifications = mutableMapOf<String, Code>()
    private val resets = mutableMapOf<String, Code>()
    private val receipts = sortedMapOf<Long, Receipt>()
    private val pdfs = mutableMapOf<String, Pdfs>()
    private var nextId = 1L
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/api/") { handle(it) }
    }

    val port: Int get() = server.address.port

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json"
        val body = try {
            when (val answer = route(ex.requestMethod, ex.requestURI.path.removePrefix("/api/"), ex)) {
                is ByteArray -> answer.also { type = if (ex.requestURI.path.endsWith(".pdf")) "application/pdf" else "image/jpeg" }
                else -> gson.toJson(mapOf("success" to true, "data" to answer)).toByteArray()
            }
        } catch (e: Exception) {
            status = (e as? Failure)?.status ?: 400
            gson.toJson(mapOf("success" to false, "error" to e.message)).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun route(method: String, path: String, ex: HttpExchange): Any {
        val bytes = ex.requestBody.readBytes()
        val json by lazy { JsonParser.parseString(String(bytes)).asJsonObject }
        val user by lazy {
            tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: throw Failure(401, "Unauthorized")
        }
        return when ("$method $path") {
            "POST login" -> {
                val u = users[json.str("username")]
                if (u == null || !u.hash.contentEquals(hash(json.str("password") ?: "", u.salt))) fail("Invalid username or password")
                auth(u)
            }
            "POST request-email-verification" -> {
                val username = json.str("username").orEmpty()
                val email = json.str("email").orEmpty()
                if (json.str("invite_code") !in inviteCodes) fail("Invalid invite code")
                if (username.isBlank() || !email.contains('@')) fail("Username and email are required")
                if (username in users) fail("Username already taken")
                verifications[username] = sendCode(email, "Your verification code")
                mapOf("sent" to true, "message" to "Verification code sent to $email", "expires_in_minutes" to 15)
            }
            "POST register" -> {
                val username = json.str("username").orEmpty()
                val password = json.str("password").orEmpty()
                val email = json.str("email").orEmpty()
                if (json.str("invite_code") !in inviteCodes) fail("Invalid invite code")
                if (username in users) fail("Username already taken")
                checkCode(verifications, username, json.str("code"), email)
                if (password.length < 5) fail("Password must be at least 5 characters")
                val salt = salt()
                val u = User(nextId++, username, email, salt, hash(password, salt), "CAD", now())
                users[username] = u
                auth(u)
            }
            "POST request-password-reset" -> {
                val username = json.str("username").orEmpty()
                users[username]?.let { resets[username] = sendCode(it.email, "Your password reset code") }
                mapOf("sent" to true, "message" to "If the account has an email, a code was sent", "expires_in_minutes" to 15)
            }
            "POST reset-password" -> {
                val username = json.str("username").orEmpty()
                val password = json.str("new_password").orEmpty()
                val u = users[username] ?: fail("Invalid or expired code")
                checkCode(resets, username, json.str("code"), u.email)
                if (password.length < 8) fail("Password must be at least 8 characters")
                u.salt = salt()
                u.hash = hash(password, u.salt)
                tokens.values.removeIf { it === u }
                mapOf("reset" to true, "message" to "Password updated")
            }
            "GET me" -> mapOf("id" to user.id, "username" to user.username,
                "preferred_currency" to user.currency, "created_at" to user.createdAt)
            "POST preferences" -> {
                user.currency = json.str("preferred_currency")?.takeIf { it.length == 3 } ?: fail("Invalid currency")
                mapOf("ok" to true)
            }
            "GET receipts" -> receipts.values.filter { it.userId == user.id }.reversed().map { it.fields }
            "POST receipts" -> upload(user, ex.requestHeaders.getFirst("Content-Type").orEmpty(), bytes)
            "POST receipts/update" -> {
                val r = owned(user, listOf(json.get("id").asLong)).firstOrNull() ?: fail("Receipt not found")
                for (key in listOf("payment_method", "purchase_date", "currency", "vendor", "note", "status")) {
                    r.fields[key] = json.str(key)
                }
                r.fields["amount"] = json.get("amount")?.takeUnless { it.isJsonNull }?.asDouble
                mapOf("id" to r.id, "updated" to true)
            }
            "POST receipts/delete" -> {
                val gone = owned(user, json.ids())
                gone.forEach { receipts.remove(it.id) }
                mapOf("deleted_count" to gone.size)
            }
            "POST pdfs" -> makePdfs(user, owned(user, json.ids()))
            "POST receipts/mark-sent" -> {
                val sent = owned(user, json.ids())
                sent.forEach { it.fields["status"] = "email_sent"; it.fields["sent_at"] = now() }
                mapOf("updated" to sent.size, "status" to "email_sent")
            }
            "GET version" -> latestRelease?.json ?: fail("No release published")
            else -> {
                val parts = path.split("/")
                when {
                    method == "GET" && parts.size == 3 && parts[0] == "receipts" && parts[2] == "image" ->
                        owned(user, listOfNotNull(parts[1].toLongOrNull())).firstOrNull()?.image ?: throw Failure(404, "Not found")
                    method == "GET" && parts.size == 3 && parts[0] == "pdfs" ->
                        pdfs[parts[1]]?.takeIf { it.userId == user.id }?.files?.get(parts[2]) ?: throw Failure(404, "Not found")
                    else -> throw Failure(404, "Not found")
                }
            }
        }
    }

    private fun upload(user: User, contentType: String, bytes: ByteArray): Any {
        // Multipart parts, split on the boundary; ISO-8859-1 maps each byte to one char and back.
        val boundary = "--" + contentType.substringAfter("boundary=", "").trim('"')
        val parts = String(bytes, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).associate { part ->
            val (headers, content) = part.split("\r\n\r\n", limit = 2)
            Regex("name=\"([^\"]*)\"").find(headers)!!.groupValues[1] to
                content.removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        fun text(name: String) = parts[name]?.toString(Charsets.UTF_8)?.trim()?.ifEmpty { null }
        val image = parts["image"] ?: fail("Image is required")
        val payment = text("payment_method")?.takeIf { it == "company" || it == "personal" } ?: fail("Invalid payment method")
        val date = text("purchase_date") ?: fail("Purchase date is required")
        val amount = text("amount")?.let { it.toDoubleOrNull() ?: fail("Invalid amount") }
        val id = nextId++
        val fields = mutableMapOf<String, Any?>("id" to id, "image_filename" to "receipt_$id.jpg",
            "payment_method" to payment, "purchase_date" to date, "amount" to amount,
            "currency" to (text("currency") ?: user.currency), "vendor" to text("vendor"), "note" to text("note"),
            "status" to "not_sent", "sent_at" to null, "created_at" to now())
        receipts[id] = Receipt(id, user.id, image, fields)
        return mapOf("id" to id, "image_filename" to fields["image_filename"], "status" to "not_sent")
    }

    /** Company-card receipts go in the expense PDF, personal-card ones in the reimbursement PDF. */
    private fun makePdfs(user: User, selected: List<Receipt>): Any {
        if (selected.isEmpty()) fail("No receipts selected")
        val token = hex(randomBytes(8))
        val (company, personal) = selected.partition { it.fields["payment_method"] == "company" }
        val files = mutableMapOf<String, ByteArray>()
        val result = mutableMapOf<String, Any>("token" to token, "expense_count" to company.size,
            "reimbursement_count" to personal.size, "ids" to selected.map { it.id })
        for ((kind, list, title) in listOf(Triple("expense", company, "Expense receipts (company card)"),
                Triple("reimbursement", personal, "Reimbursement receipts (personal card)"))) {
            if (list.isEmpty()) continue
            val name = "${kind}_$token.pdf"
            files[name] = pdf(listOf("$title - ${user.username}", "") + list.map { r ->
                val f = r.fields
                "#${r.id}  ${f["purchase_date"]}  ${f["vendor"] ?: "-"}  ${f["amount"] ?: "-"} ${f["currency"]}  ${f["note"] ?: ""}"
            })
            result["${kind}_filename"] = name
        }
        pdfs[token] = Pdfs(user.id, files)
        return result
    }

    /** A PDF 1.4 file with the lines as Helvetica text, 50 lines a page. */
    private fun pdf(lines: List<String>): ByteArray {
        val pages = lines.chunked(50)
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        pages.forEachIndexed { i, page ->
            val text = page.joinToString(" ") { line ->
                "(" + line.map { if (it.code > 255) '?' else it }.joinToString("")
                    .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*"
            }
            val stream = "BT /F1 11 Tf 15 TL 40 800 Td $text ET"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objects += "<< /Length ${stream.length} >>\nstream\n$stream\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private fun auth(u: User): Any {
        val token = hex(randomBytes(24))
        tokens[token] = u
        return mapOf("user_id" to u.id, "username" to u.username, "token" to token, "preferred_currency" to u.currency)
    }

    private fun sendCode(email: String, subject: String): Code {
        val code = "%06d".format(random.nextInt(1_000_000))
        val mail = Email(email, subject, "Your code is $code. It expires in 15 minutes.")
        println("[email] to ${mail.to}: ${mail.subject}\n${mail.body}")
        outbox += mail
        return Code(code, email, System.currentTimeMillis() + 15 * 60_000)
    }

    private fun checkCode(codes: MutableMap<String, Code>, username: String, code: String?, email: String) {
        val c = codes[username]
        if (c == null || c.code != code || c.email != email || System.currentTimeMillis() > c.expiresAt) {
            fail("Invalid or expired code")
        }
        codes.remove(username)
    }

    private fun owned(user: User, ids: List<Long>) = ids.mapNotNull { receipts[it]?.takeIf { r -> r.userId == user.id } }

    private fun salt() = randomBytes(16)

    private fun randomBytes(size: Int) = ByteArray(size).also { random.nextBytes(it) }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun hash(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun fail(message: String): Nothing = throw Failure(200, message)

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.ids(): List<Long> = getAsJsonArray("ids")?.map { it.asLong } ?: emptyList()
}

/** Arguments: [port] invite codes... [--release=CODE,NAME,APK_URL] */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8000
    val release = args.firstOrNull { it.startsWith("--release=") }?.removePrefix("--release=")?.split(",", limit = 3)
    val invites = args.filter { it.toIntOrNull() == null && !it.startsWith("--") }.toSet()
    val server = BackendServer(invites, port).start()
    release?.let { server.latestRelease = BackendServer.Release(it[0].toInt(), it[1], it[2]) }
    println("Backend stand-in on http://127.0.0.1:${server.port}/api/ (invite codes: ${invites.joinToString()})")
}
