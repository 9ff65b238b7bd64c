/*
 * Stand-in for the app's own backend: the email sign-in code service (idaas.login-service.example),
 * the identity service with logins and energy balances (idaas.example), Apple sign-in's callback and
 * session exchange (api.company.example), auto-trading tasks (api-gateway.example), hyperopt
 * (hyper-api.example), templates (api.example) and payment orders (idaas.app.example,
 * idaas.payments.example, api.payments.example, api.backend.example). State lives in memory.
 */
package ai.fenlalia.pulse.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class StandInBackend {
    class User(val userId: String, val account: String, val name: String, val key: String)

    class Task(val id: String, val user: User, val record: JsonObject) {
        var expiresAt: Instant? = null
        var energy = 0
        val logs = mutableListOf<String>()
        val positions = JsonArray()
        val pulses = mutableListOf<JsonElement>()
        var hyperLog: String? = null
        var hyperParams: JsonObject? = null
    }

    class Order(val id: String, val tenantId: String, val energy: Long, var paid: Boolean = false, var credited: Boolean = false) {
        var captures = 0
    }

    private val gson = Gson()
    private val seq = AtomicLong(1000)
    private val users = mutableMapOf<String, User>()          // by "email:..", "openId:..", "phone:.."
    private val tokens = mutableMapOf<String, User>()
    private val balances = mutableMapOf<String, Long>()       // by tenantId (account without "HF")
    private val codes = mutableMapOf<String, String>()
    private val verified = mutableSetOf<String>()
    private val appleSessions = mutableMapOf<String, Map<String, String>>()
    private val tasks = linkedMapOf<String, Task>()
    private val templates = mutableListOf<JsonObject>()
    private val orders = linkedMapOf<String, Order>()

    // ---- Seeding and read-back for tests and the start ----

    /** Adds (or finds) a user signing in by email; returns its account ("HF" + digits). */
    @Synchronized fun addUser(email: String, name: String = email.substringBefore('@')): String =
        userFor("email:$email", name).account.also { verified += email }

    @Synchronized fun setBalance(account: String, energy: Long) { balances[tenant(account)] = energy }
    @Synchronized fun balanceOf(account: String): Long = balances[tenant(account)] ?: 0L
    @Synchronized fun lastCodeFor(email: String): String? = codes[email]
    @Synchronized fun seedTemplates(vararg items: Map<String, Any?>) { items.forEach { templates += gson.toJsonTree(it).asJsonObject } }
    @Synchronized fun seedPositions(taskId: String, vararg items: Map<String, Any?>) { items.forEach { task(taskId).positions.add(gson.toJsonTree(it)) } }
    @Synchronized fun seedPulses(taskId: String, vararg items: Map<String, Any?>) { items.forEach { task(taskId).pulses += gson.toJsonTree(it) } }

    /** Merges results into a task's record (profitPct, winrate, result, status, ...). */
    @Synchronized fun seedTaskFields(taskId: String, fields: Map<String, Any?>) =
        gson.toJsonTree(fields).asJsonObject.entrySet().forEach { task(taskId).record.add(it.key, it.value) }

    @Synchronized fun seedHyperoptResult(taskId: String, resultLog: String, resultParams: Map<String, String>) {
        task(taskId).apply { hyperLog = resultLog; hyperParams = gson.toJsonTree(resultParams).asJsonObject }
    }

    /** The tasks a user's account holds, newest first, as the task records the app reads. */
    @Synchronized fun tasksOf(account: String): List<JsonObject> = tasks.values.filter { it.user.account == account }.map { refresh(it); it.record }.reversed()
    @Synchronized fun logsOf(taskId: String): List<String> = task(taskId).logs.toList()
    @Synchronized fun lastOrderId(account: String): String? = orders.values.lastOrNull { it.tenantId == tenant(account) }?.id
    @Synchronized fun capturesOf(orderId: String): Int = orders.getValue(orderId).captures

    /** What a payment provider's confirmation does: marks the order paid; non-PayPal orders credit at once. */
    @Synchronized fun markPaid(orderId: String) {
        val o = orders.getValue(orderId)
        o.paid = true
        if (!o.id.startsWith("PP")) credit(o)
    }

    // ---- HTTP ----

    @Synchronized fun handle(c: Call): Reply = when ("${c.host}${c.path}") {
        "idaas.login-service.example/auth/email/request-code/test" -> requestCode(c.json())
        "idaas.login-service.example/auth/email/verify-code/test" -> verifyCode(c.json())
        "idaas.example/pixelforce/sms/loginOrRegister" -> login(StandInServer.decryptLogin(c.body), "phone")
        "idaas.example/pixelforce/openId/loginOrRegister" -> login(StandInServer.decryptLogin(c.body), "openId")
        "idaas.example/pixelforce/email/loginOrRegister",
        "idaas.example/platform/auth/email/verify-code" -> login(StandInServer.decryptLogin(c.body), "email")
        "idaas.example/pixelforce/accountV2" -> StandInServer.decryptHybrid(c.body, oaep = true).str("tenantId")
            .let { ok(mapOf("success" to true, "data" to mapOf("tenantId" to it, "balance" to (balances[it] ?: 0L)))) }
        "api.company.example/app/apple/login/callback" -> appleCallback(StandInServer.parseQuery(c.body))
        "api.company.example/app/apple/session/exchange" -> appleSessions.remove(c.query["state"])
            ?.let { ok(mapOf("success" to true, "loginData" to it)) } ?: ok(mapOf("success" to false))
        "hyper-api.example/pulse/hyper/start" -> withUser(c) { u, p -> create(u, p) }
        "hyper-api.example/pulse/hyper/progress" -> hyperProgress(StandInServer.decryptHybrid(c.body))
        "api.example/pulse/template/query" -> queryTemplates(StandInServer.decryptHybrid(c.body))
        "idaas.app.example/pixelforce/paypal/orders/create" -> newOrder(c.json(), "PP")
            ?.let { ok(mapOf("success" to true, "data" to mapOf("paypalOrderId" to it.id, "invoiceId" to "INV-${it.id}"))) }
            ?: ok(mapOf("success" to false, "code" to "unknown_product"))
        "idaas.payments.example/pixelforce/paypal/orders/capture" -> capture(c)
        "api.payments.example/app/alipay/android/create" -> newOrder(c.json(), "AL")
            ?.let { ok(mapOf("orderString" to "app_id=stand-in&out_trade_no=${it.id}&total_amount=${c.json().str("gross")}&charset=utf-8")) }
            ?: fail(400, "unknown product")
        "api.backend.example/pixelforce/stripe/pay/create_payment_intent",
        "api.backend.example/pixelforce/stripe/pay/create_payment_intent/test" -> newOrder(c.json(), "pi_")
            ?.let { ok(mapOf("publishableKey" to "pk_test_stand_in", "clientSecret" to "${it.id}_secret_${seq.incrementAndGet()}", "paymentIntentId" to it.id)) }
            ?: fail(400, "unknown product")
        else -> if (c.host == "api-gateway.example" && c.path.startsWith("/auto_trade_task/")) withUser(c) { u, p -> taskCall(c.path.removePrefix("/auto_trade_task/"), u, p) }
        else fail(404, "no stand-in for ${c.method} ${c.host}${c.path}")
    }

    private fun taskCall(op: String, u: User, p: JsonObject): Reply {
        if (op == "create") return create(u, p)
        if (op == "queryV2") return queryTasks(u, p)
        val t = tasks[p.str("taskId").ifEmpty { p.str("task_id") }]?.takeIf { it.user === u }
            ?: return ok(mapOf("success" to false, "code" to 404, "message" to "task not found"))
        refresh(t)
        return when (op) {
            "update" -> update(t, p)
            "renewal" -> renew(t, p)
            "delete" -> {
                t.record.addProperty("status", "DELETED"); touch(t); log(t, "Task deleted")
                ok(mapOf("success" to true, "code" to 0, "message" to "OK"))
            }
            "energy/history" -> ok(mapOf("success" to true, "total" to t.energy, "code" to 0, "message" to "OK"))
            "task/info" -> ok(mapOf("success" to true, "records" to t.record))
            "task/positions" -> ok(mapOf("success" to true, "records" to t.positions))
            "task/pulse_list" -> ok(mapOf("success" to true, "records" to t.pulses.drop(p.int("start") * PAGE).take(PAGE)))
            "logs/view" -> ok(mapOf("success" to true, "records" to t.logs.asReversed().take(p.int("limit").takeIf { it > 0 } ?: 100)))
            else -> fail(404, "unknown task call $op")
        }
    }

    // ---- Sign-in ----

    private fun requestCode(p: JsonObject): Reply {
        val email = p.str("email")
        if (!EMAIL.matches(email)) return fail(400, "invalid email")
        codes[email] = (100000 + (Math.random() * 900000).toInt()).toString()
        return ok(mapOf("success" to true))
    }

    private fun verifyCode(p: JsonObject): Reply {
        val email = p.str("email")
        if (codes[email] == null || codes[email] != p.str("smsCode")) return ok(mapOf("success" to false, "code" to "invalid_code"))
        codes.remove(email)
        verified += email
        val u = userFor("email:$email", email.substringBefore('@'))
        return ok(mapOf("success" to true, "data" to mapOf("user" to mapOf("userId" to u.userId, "name" to u.name, "email" to email))))
    }

    /** Login or register by phone, Apple/Google id or email; email and phone need a checked code. */
    private fun login(p: JsonObject, by: String): Reply {
        val id = p.str(by)
        val trusted = by == "openId" || id in verified || (codes[id] != null && codes[id] == p.str("smsCode"))
        if (id.isEmpty() || !trusted) return ok(mapOf("success" to false, "code" to "invalid_code", "message" to "not verified"))
        val u = userFor("$by:$id", p.str("name").ifEmpty { id.substringBefore('@') })
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u
        val user = mapOf("account" to u.account, "name" to u.name, "userId" to u.userId, "globalUser" to false, "blocked" to false,
            "deleted" to false, "lastLoginTime" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")))
        return ok(mapOf("success" to true, "data" to mapOf("token" to token, "refreshToken" to UUID.randomUUID().toString(),
            "expired" to 7 * 86400L, "user" to user)))
    }

    /** Takes Apple's form post: state (Base64url {"id","lang"}), id_token (JWT with sub, email), user (JSON with name); redirects to the app. */
    private fun appleCallback(f: Map<String, String>): Reply {
        val url = Base64.getUrlDecoder()
        val state = JsonParser.parseString(String(url.decode(f.getValue("state")))).asJsonObject.str("id")
        val claims = JsonParser.parseString(String(url.decode(f.getValue("id_token").split('.')[1]))).asJsonObject
        val name = f["user"]?.let { JsonParser.parseString(it).asJsonObject.getAsJsonObject("name") }
            ?.let { "${it.str("firstName")} ${it.str("lastName")}".trim() }.orEmpty()
        appleSessions[state] = mapOf("appUserId" to claims.str("sub"), "email" to claims.str("email"), "name" to name)
        // sends the browser back into the app (MainActivity's deep link on the Login screen)
        return Reply(302, null, mapOf("Location" to "pulseforce://apple-login?apple_state=$state&trigger_poll=true"))
    }

    private fun withUser(c: Call, block: (User, JsonObject) -> Reply): Reply {
        val u = tokens[c.bearer()] ?: return fail(401, "invalid token")
        return block(u, StandInServer.decryptHybrid(c.body))
    }

    // ---- Tasks ----

    private fun create(u: User, p: JsonObject): Reply {
        val cost = p.int("energyCost").toLong()
        if (p.str("userId").let { it.isNotEmpty() && it != u.userId }) return fail(403, "user mismatch")
        if (p.str("symbol").isEmpty() || p.str("strategy").isEmpty() || p.str("taskType").isEmpty() || cost < 0)
            return ok(mapOf("success" to false, "code" to 400, "message" to "missing fields"))
        val id = p.str("taskId").ifEmpty { "T${seq.incrementAndGet()}" }
        if (id in tasks) return ok(mapOf("success" to false, "code" to 409, "message" to "task exists"))
        if (!charge(u, cost)) return ok(mapOf("success" to false, "code" to 402, "message" to "energy not enough"))
        val info = p.getAsJsonObject("params")?.deepCopy() ?: JsonObject()
        listOf("workers", "epochs", "minTrades").forEach { k -> p.get(k)?.let { info.add(k, it) } }
        p.get("hyper_loss")?.let { info.add("hyperopt_loss", it) }
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        val record = JsonObject().apply {
            addProperty("taskId", id); addProperty("taskType", p.str("taskType")); addProperty("account", u.account)
            addProperty("tradeAccount", p.str("tradeAccountNumber").ifEmpty { "ANONYMOUS" }); addProperty("platform", p.str("platform"))
            addProperty("symbol", p.str("symbol")); addProperty("strategy", p.str("strategy")); addProperty("accountType", p.str("accountType"))
            addProperty("status", "RUNNING"); addProperty("createdAt", now.toString()); addProperty("updatedAt", now.toString())
            addProperty("duration", p.int("duration")); add("taskInfo", info)
        }
        val t = Task(id, u, record).apply { energy = cost.toInt() }
        extend(t, now, p.int("duration"))
        tasks[id] = t
        log(t, "Task created: ${p.str("taskType")} ${p.str("symbol")} ${p.str("strategy")}, ${p.int("duration")} days, energy $cost")
        return ok(mapOf("success" to true, "taskId" to id, "code" to 0, "message" to "OK"))
    }

    private fun queryTasks(u: User, p: JsonObject): Reply {
        val list = tasks.values.filter { it.user === u }.onEach { refresh(it) }.map { it.record }
            .filter { it.str("status") == p.str("status") && it.str("tradeAccount") == p.str("tradeAccount").ifEmpty { "ANONYMOUS" } }
            .reversed().drop(p.int("start") * PAGE).take(PAGE)
        return ok(mapOf("success" to true, "records" to list))
    }

    private fun update(t: Task, p: JsonObject): Reply {
        if (t.record.str("status") != "RUNNING") return ok(mapOf("success" to false, "code" to 409, "message" to "task not running"))
        if (!charge(t.user, p.int("energyCost").toLong())) return ok(mapOf("success" to false, "code" to 402, "message" to "energy not enough"))
        t.energy += p.int("energyCost")
        listOf("symbol", "strategy", "platform", "accountType").forEach { k -> p.str(k).takeIf { it.isNotEmpty() }?.let { t.record.addProperty(k, it) } }
        p.str("tradeAccountNumber").takeIf { it.isNotEmpty() }?.let { t.record.addProperty("tradeAccount", it) }
        val info = t.record.getAsJsonObject("taskInfo")
        p.getAsJsonObject("params")?.entrySet()?.forEach { info.add(it.key, it.value) }
        touch(t)
        log(t, "Task updated: ${p.getAsJsonObject("params")?.keySet()?.joinToString() ?: ""}")
        return ok(mapOf("success" to true, "taskId" to t.id, "code" to 0, "message" to "OK"))
    }

    private fun renew(t: Task, p: JsonObject): Reply {
        val days = p.int("extend_duration")
        val cost = p.int("energyCost").toLong()
        if (t.record.str("status") != "RUNNING" || days <= 0 || cost < 0) return ok(mapOf("success" to false, "code" to 409, "message" to "cannot renew"))
        if (!charge(t.user, cost)) return ok(mapOf("success" to false, "code" to 402, "message" to "energy not enough"))
        t.energy += cost.toInt()
        t.record.addProperty("duration", t.record.int("duration") + days)
        extend(t, t.expiresAt ?: Instant.now().truncatedTo(ChronoUnit.SECONDS), days)
        touch(t)
        log(t, "Task renewed: +$days days, energy $cost")
        return ok(mapOf("success" to true, "taskId" to t.id, "code" to 0, "message" to "OK"))
    }

    private fun hyperProgress(p: JsonObject): Reply {
        val t = tasks[p.str("taskId")] ?: return ok(mapOf("success" to false, "code" to 404, "message" to "task not found"))
        return ok(mapOf("success" to true, "result_log" to t.hyperLog.orEmpty(), "result_params" to (t.hyperParams ?: JsonObject()),
            "code" to 0, "message" to if (t.hyperLog == null) "running" else "finished"))
    }

    private fun queryTemplates(p: JsonObject): Reply {
        var list = templates.filter { p.str("sector").isEmpty() || it.str("sector").equals(p.str("sector"), true) }
        p.str("sort").takeIf { it.isNotEmpty() }?.let { key ->
            list = list.sortedWith(compareBy<JsonObject> { it.get(key)?.takeIf { v -> v.isJsonPrimitive }?.asString?.toDoubleOrNull() }
                .thenBy { it.str(key) })
            if (p.str("order").equals("desc", true)) list = list.reversed()
        }
        return ok(mapOf("success" to true, "templates" to list.drop(p.int("offset")).take(p.int("limit").takeIf { it > 0 } ?: 20)))
    }

    // ---- Payments ----

    private fun newOrder(p: JsonObject, prefix: String): Order? {
        val energy = ENERGY[p.str("productId")] ?: return null
        if (users.values.none { tenant(it.account) == p.str("tenantId") }) return null
        return Order("$prefix${seq.incrementAndGet()}", p.str("tenantId"), energy).also { orders[it.id] = it }
    }

    private fun capture(c: Call): Reply {
        val o = orders[c.json().str("orderId")]
        o?.let { it.captures++ }
        if (o == null || !o.paid) return ok(mapOf("success" to false, "code" to "paypal_capture_failed"))
        credit(o)
        return ok(mapOf("success" to true, "data" to mapOf("orderId" to o.id, "status" to "COMPLETED")))
    }

    private fun credit(o: Order) {
        if (o.credited) return
        o.credited = true
        balances[o.tenantId] = (balances[o.tenantId] ?: 0L) + o.energy
    }

    // ---- Helpers ----

    private fun userFor(key: String, name: String): User = users.getOrPut(key) {
        val n = seq.incrementAndGet()
        User("U$n", "HF$n", name, key)
    }

    private fun task(id: String) = tasks[id] ?: error("no task $id")
    private fun tenant(account: String) = account.replace("HF", "")

    private fun charge(u: User, cost: Long): Boolean {
        val bal = balances[tenant(u.account)] ?: 0L
        if (cost > bal) return false
        balances[tenant(u.account)] = bal - cost
        return true
    }

    private fun extend(t: Task, from: Instant, days: Int) {
        if (days <= 0) return
        t.expiresAt = from.plus(days.toLong(), ChronoUnit.DAYS)
        t.record.addProperty("expirationAt", t.expiresAt.toString())
    }

    /** A running task past its expiry is finished. */
    private fun refresh(t: Task) {
        val end = t.expiresAt ?: return
        if (t.record.str("status") == "RUNNING" && Instant.now().isAfter(end)) {
            t.record.addProperty("status", "FINISHED"); log(t, "Task expired")
        }
    }

    private fun touch(t: Task) = t.record.addProperty("updatedAt", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
    private fun log(t: Task, msg: String) { t.logs += "${Instant.now().truncatedTo(ChronoUnit.SECONDS)} $msg" }

    private companion object {
        const val PAGE = 20
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        /** Energy bought by each product code the app sends (PixelTradeManager.getSkuCode), as the buy screen labels it. */
        val ENERGY = mapOf("base" to 30L, "Apkg" to 200L, "Bpkg" to 500L)
    }
}

fun JsonObject.str(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
fun JsonObject.int(k: String): Int = str(k).toDoubleOrNull()?.toInt() ?: 0
