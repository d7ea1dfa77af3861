// Stand-in for the Vidly backend: the in-memory state (users, sign-in codes, tokens, wallets,
// conversations, chat messages, files passing through). Nothing is persisted.
package vidly.stubs

import java.time.Instant
import java.util.UUID
import kotlin.random.Random

class StandInUser(val id: Int, val phone: String) {
    var name: String? = null
    var username: String? = null
    var avatarUrl: String? = null
    var walletBalance: Long = 0
    var aiUsageCount: Int = 0
    var bonusStatus: Boolean = false
    var fcmToken: String? = null
    val createdAt: String = Instant.now().toString()

    fun toJson(): Map<String, Any?> = mapOf(
        "id" to id, "phone" to phone, "name" to (name ?: ""), "username" to (username ?: ""),
        "avatar_url" to avatarUrl, "wallet_balance" to walletBalance, "ai_usage_count" to aiUsageCount,
        "bonus_status" to bonusStatus, "is_verified" to true, "created_at" to createdAt
    )
}

class StandInState {
    /** Coins a new user is granted on first sign-in (bonus_status turns true). */
    val welcomeBonus: Long = System.getProperty("vidly.stub.welcomeBonus", "100").toLong()

    val users = mutableMapOf<Int, StandInUser>()
    val sockets = mutableMapOf<String, okhttp3.WebSocket>()
    val messages = mutableListOf<StoredMessage>()
    /** Conversation ids by their two users' ids (lower first). */
    val conversations = mutableMapOf<Pair<Int, Int>, Int>()
    val tempFiles = mutableMapOf<String, TempFile>()
    val payments = mutableListOf<StandInPayment>()
    private val codes = mutableMapOf<String, String>()
    private val accessTokens = mutableMapOf<String, Int>()
    private var nextUserId = 1

    @Synchronized
    fun newCode(phone: String): String {
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes[phone] = code
        return code
    }

    /** The code last sent to this phone, as the sign-in service would have texted it. */
    @Synchronized
    fun codeFor(phone: String): String? = codes[phone]

    /** Checks and uses up the code; on success returns the phone's user, created on first sign-in. */
    @Synchronized
    fun verify(phone: String, code: String): StandInUser? {
        if (codes[phone] == null || codes[phone] != code) return null
        codes.remove(phone)
        return users.values.firstOrNull { it.phone == phone } ?: StandInUser(nextUserId++, phone).also {
            it.walletBalance = welcomeBonus
            it.bonusStatus = true
            users[it.id] = it
        }
    }

    @Synchronized
    fun issueToken(user: StandInUser): String {
        val token = "at-" + UUID.randomUUID()
        accessTokens[token] = user.id
        return token
    }

    @Synchronized
    fun userForAuthorization(header: String?): StandInUser? {
        val token = header?.removePrefix("Bearer ")?.trim() ?: return null
        return accessTokens[token]?.let { users[it] }
    }

    /** Sends to the user's open socket; false when the user is offline. */
    fun sendTo(userId: String, message: Any): Boolean =
        synchronized(this) { sockets[userId] }?.send(message.toString()) ?: false

    /** A signed-in user with a token, as after send-otp and verify-otp; for tests and the start. */
    fun signIn(phone: String): Pair<StandInUser, String> {
        val user = verify(phone, newCode(phone))!!
        return user to issueToken(user)
    }
}
