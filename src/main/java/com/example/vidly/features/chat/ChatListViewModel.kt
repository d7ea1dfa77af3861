package com.example.vidly.features.chat

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vidly.core.user.User
import com.example.vidly.core.user.UserRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ChatListViewModel(
    private val repository: ChatRepository,
    private val userRepository: UserRepository,
    private val currentUserId: String // 💡 برای تشخیص اینکه طرف مقابل کیه
) : ViewModel() {

    val chatList = mutableStateListOf<ChatSummary>()
    private val allChats = mutableListOf<ChatSummary>()

    // 💡 حافظه موقت برای اینکه آیدی تکراری توی سرور درخواست نزنیم
    private val userCache = ConcurrentHashMap<String, User>()

    init {
        loadChats()
    }

    /**
     * A blank query restores the full list. Otherwise names are matched as case-insensitive
     * substrings.
     */
    fun onSearch(query: String) {
        chatList.clear()
        if (query.isBlank()) {
            chatList.addAll(allChats)
        } else {
            val filtered = allChats.filter { it.friendName.contains(query, ignoreCase = true) }
            chatList.addAll(filtered)
        }
    }

    private fun loadChats() {
        viewModelScope.launch {
            repository.getAllLastMessages().collectLatest { entities ->

                // 💡 ۱. ساخت لیست اولیه
                val initialChats = entities.map { msg ->
                    val otherUserId =
                        if (msg.senderId.toString() == currentUserId) msg.receiverId.toString() else msg.senderId.toString()

                    // چک کردن کش (اگر قبلاً اسمش رو گرفته باشیم)
                    val cachedUser = userCache[otherUserId]
                    // Names come from the cache, falling back from name to username to phone to a
                    // placeholder built from the id, so a re-emission keeps names already fetched.
                    val displayName = cachedUser?.name?.takeIf { it.isNotBlank() }
                        ?: cachedUser?.username?.takeIf { it.isNotBlank() }
                        ?: cachedUser?.phone?.takeIf { it.isNotBlank() }
                        ?: "کاربر ${otherUserId}"

                    // This shows only the time of day in the default time zone, for example
                    // "14:05", with no date.
                    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

                    // Each entity is one conversation's last message, so unreadCount is only 0 or
                    // 1. It is 1 when that message came from the other user and is unread (opening
                    // the room marks it seen, stored as status READ).
                    ChatSummary(
                        conversationId = msg.conversationId,
                        friendName = displayName,
                        lastMessage = msg.content ?: "فایل",
                        time = timeFormat.format(Date(msg.createdAt)),
                        unreadCount = if (msg.senderId.toString() != currentUserId && msg.status != "READ") 1 else 0,
                        friendId = otherUserId
                    )
                }

                // allChats holds the unfiltered list that onSearch works from. Every emission
                // resets chatList to it, so an active search filter is dropped.
                allChats.clear()
                allChats.addAll(initialChats)
                chatList.clear()
                chatList.addAll(initialChats)

                // 💡 ۲. ارسال آیدی‌های یکتا برای گرفتن اسم‌ها
                val unknownIds = initialChats.map { it.friendId }.distinct()
                // This runs as its own job in viewModelScope, so a newer emission from
                // collectLatest does not cancel a fetch still in progress.
                fetchFriendNames(unknownIds)
            }
        }
    }

    // 💡 دریافت اسم دوستان از روی آیدی آن‌ها
    private fun fetchFriendNames(friendIds: List<String>) {
        viewModelScope.launch(Dispatchers.IO) { // این کار رو روی IO (شبکه) انجام بده
            var hasUpdates = false

            for (id in friendIds) {
                // اگر آیدی در کش نبود و آیدی معتبری بود، برو از سرور پرسون
                if (!userCache.containsKey(id) && id != "0" && id.isNotBlank()) {
                    try {
                        val user = userRepository.getUserById(id)

                        if (user != null) {
                            userCache[id] = user // در کش ذخیره کن که دفعه بعد نیاز نباشه
                            hasUpdates = true
                        }
                    } catch (e: Exception) {
                        // در صورت خطا، اسم فعلی باقی می‌ماند
                    }
                }
            }

            // 💡 اگر ما اسامی جدیدی پیدا کردیم، لیست رو توی گوشی رفرش کن تا اسم‌ها ظاهر بشن
            if (hasUpdates) {
                // باید برگردیم روی ترید اصلی (Main) تا بتونیم UI رو آپدیت کنیم
                // The list is rebuilt there from the current allChats, so a newer emission is not
                // overwritten; a chat keeps its name when the cache still has no usable field.
                kotlinx.coroutines.withContext(Dispatchers.Main) {
                    val updatedList = allChats.map { summary ->
                        val cachedUser = userCache[summary.friendId]
                        val newName = cachedUser?.name?.takeIf { it.isNotBlank() }
                            ?: cachedUser?.username?.takeIf { it.isNotBlank() }
                            ?: cachedUser?.phone?.takeIf { it.isNotBlank() }
                            ?: summary.friendName

                        summary.copy(friendName = newName)
                    }

                    allChats.clear()
                    allChats.addAll(updatedList)

                    chatList.clear()
                    chatList.addAll(updatedList)
                }
            }
        }
    }

    // 💡 درایور برای پاس دادن UserRepository و آیدی کاربر به ViewModel
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val db = com.example.vidly.features.chat.data.storage.ChatDatabase.getDatabase(context)
            val dataSource = ChatDataSource(db.chatMessageDao())
            val repository = ChatRepository(dataSource)
            val userRepository =
                UserRepository()

            val sessionManager = com.example.vidly.core.session.SessionManager(context)
            val myId = sessionManager.getUserId().toString()

            return ChatListViewModel(repository, userRepository, myId) as T
        }
    }
}
