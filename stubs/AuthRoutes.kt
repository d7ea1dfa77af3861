// Stand-in for the Vidly backend: sign-in (the SMS code service's stand-in returns the code as
// testCode, logs it and answers it at stand-in/sms/{phone}), users, profile and push-token registration.
package vidly.stubs

import okhttp3.mockwebserver.MockResponse

object AuthRoutes {
    fun install(server: StandInServer) {
        val state = server.state

        server.route("POST", "auth/send-otp") { call ->
            val phone = call.json.get("phone")?.asString.orEmpty()
            if (phone.isBlank()) return@route json(400, mapOf("success" to false, "message" to "phone is required"))
            val code = state.newCode(phone)
            println("[stand-in] sign-in code for $phone: $code")
            json(200, mapOf("success" to true, "message" to "code sent", "testCode" to code))
        }

        // The SMS service's stand-in, read as the phone would: the code last sent to PHONE (the start's `code` step)
        server.route("GET", "stand-in/sms/([^/]+)") { call ->
            val code = state.codeFor(call.groups[0])
                ?: return@route json(404, mapOf("success" to false, "message" to "no code was sent to ${call.groups[0]}"))
            MockResponse().setBody(code)
        }

        server.route("POST", "auth/verify-otp") { call ->
            val phone = call.json.get("phone")?.asString.orEmpty()
            val code = call.json.get("code")?.asString.orEmpty()
            val user = state.verify(phone, code)
                ?: return@route json(400, mapOf("success" to false, "message" to "invalid or expired code"))
            json(200, mapOf(
                "success" to true, "message" to "verified",
                "accessToken" to state.issueToken(user), "refreshToken" to "rt-" + java.util.UUID.randomUUID(),
                "user" to user.toJson()
            ))
        }

        server.route("GET", "users") { call ->
            call.user ?: return@route unauthorized()
            json(200, synchronized(state) { state.users.values.map { it.toJson() } })
        }

        server.route("GET", "users/(\\d+)") { call ->
            call.user ?: return@route unauthorized()
            val user = synchronized(state) { state.users[call.groups[0].toInt()] }
                ?: return@route json(404, mapOf("success" to false, "message" to "user not found"))
            json(200, user.toJson())
        }

        // The app sends its whole user object; only the profile fields are taken, so the wallet
        // and the phone stay the server's.
        server.route("PUT", "users/(\\d+)") { call ->
            val user = call.user ?: return@route unauthorized()
            if (user.id != call.groups[0].toInt()) return@route json(403, mapOf("success" to false, "message" to "403 FORBIDDEN"))
            synchronized(state) {
                call.json.get("name")?.takeIf { !it.isJsonNull }?.asString?.let { user.name = it }
                call.json.get("username")?.takeIf { !it.isJsonNull }?.asString?.let { user.username = it }
                call.json.get("avatar_url")?.takeIf { !it.isJsonNull }?.asString?.let { user.avatarUrl = it }
            }
            json(200, user.toJson())
        }

        server.route("POST", "users/fcm-token") { call ->
            val user = call.user ?: return@route unauthorized()
            user.fcmToken = call.json.get("fcmToken")?.asString
            json(200, mapOf("success" to true))
        }
    }
}
