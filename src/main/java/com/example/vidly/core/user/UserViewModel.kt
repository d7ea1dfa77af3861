/*
 * Builds the list of server users to display, either every other user or only those whose phone
 * number is saved in the device's contacts, and exposes it together with a loading flag as state
 * flows. loadContacts reads the contacts provider on the IO dispatcher and fetches users from the
 * repository. It then keeps each user whose normalized phone equals some normalized contact
 * number. Both load methods raise the loading flag first and clear it in finally, and both drop
 * the user whose id equals the caller's id as well as any user with id 0.
 */
package com.example.vidly.core.user

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class UserViewModel : ViewModel() {
    
    private val TAG = "VidlyWebRTC"
    private val repository = UserRepository()
    
    private val _users = MutableStateFlow<List<User>>(emptyList())
    /**
     * Read-only view of _users; collectors receive each whole replacement list.
     */
    val users: StateFlow<List<User>> = _users
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    fun loadContacts(context: Context, currentUserId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Get phone contacts in the background
                val contacts = withContext(Dispatchers.IO) {
                    fetchPhoneContacts(context)
                }
                
                Log.d(TAG, "Total phone contacts read: ${contacts.size}")

                // Get existing users on the server
                val allUsers = repository.getUsers()
                Log.d(TAG, "Total users on server: ${allUsers.size}")
                
                // An id that does not parse as an integer, e.g. "abc", becomes -1, so only users
                // with id 0 (or -1) are excluded.
                val myId = currentUserId.toIntOrNull() ?: -1
                
                // Filter and show only if phone numbers match
                val registeredUsers = allUsers.filter { serverUser ->
                    val normalizedServerPhone = normalizePhoneNumber(serverUser.phone)
                    
                    // Ignore yourself or users with id 0
                    if (serverUser.id == myId || serverUser.id == 0) return@filter false
                    
                    // Search in contacts
                    contacts.any { phoneContact ->
                        val normalizedPhoneContact = normalizePhoneNumber(phoneContact.second)
                        normalizedPhoneContact == normalizedServerPhone
                    }
                }
                
                Log.d(TAG, "Matched registered contacts: ${registeredUsers.size}")
                _users.value = registeredUsers
                
            } catch (e: Exception) {
                Log.e(TAG, "Error in loadContacts", e)
                // A failure here, including an error reading contacts or fetching users, clears
                // any previously shown list.
                _users.value = emptyList()
            } finally {
                // Runs on success, failure and cancellation alike, so the loading flag never stays
                // raised.
                _isLoading.value = false
            }
        }
    }
    
    private fun fetchPhoneContacts(context: Context): List<Pair<String, String>> {
        val contacts = mutableListOf<Pair<String, String>>()
        val contentResolver: ContentResolver = context.contentResolver
        
        // With a null selection every phone row is returned, so a contact with several numbers
        // yields several pairs.
        val cursor: Cursor? = contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ),
            null, null, null
        )
        
        // A null cursor leaves the list empty; use closes the cursor after the loop.
        cursor?.use {
            val nameIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val numberIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            
            while (it.moveToNext()) {
                // A missing display name falls back to fixed text, while a missing number becomes
                // empty and is dropped below.
                val name = it.getString(nameIndex) ?: "بدون نام"
                val number = it.getString(numberIndex) ?: ""
                // Add only if the number is not blank
                if (number.isNotBlank()) {
                    contacts.add(Pair(name, number))
                }
            }
        }
        
        return contacts
    }
    
    /**
     * Keeps only digits and plus, then rewrites the local 09 form to +98. Example: "0912-345 6789"
     * becomes "09123456789" and then "+989123456789", "989123456789" gains a plus, and
     * "+989123456789" is unchanged, so all three compare equal.
     */
    private fun normalizePhoneNumber(phone: String): String {
        var num = phone.replace(Regex("[^0-9+]"), "")
        if (num.startsWith("09")) {
            num = "+98" + num.substring(1)
        } else if (num.startsWith("989") && !num.startsWith("+")) {
            num = "+$num"
        }
        return num
    }

    fun loadUsers(currentUserId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val allUsers = repository.getUsers()
                val myId = currentUserId.toIntOrNull() ?: -1
                
                _users.value = allUsers.filter { user ->
                    user.id != myId && user.id != 0
                }
            } catch (e: Exception) {
                // On failure _users keeps its previous list.
                Log.e(TAG, "Failed to load users", e)
            } finally {
                _isLoading.value = false
            }
        }
    }
}
