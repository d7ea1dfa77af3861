package com.example.vidly.ui.dashboard.chat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * منوی انتخاب پیام (Context Menu)
 *
 * ویژگی‌ها:
 * - دکمه‌های کپی، ویرایش، حذف برای من، حذف برای همه دارد.
 * - اگر بیش از یک پیام انتخاب شده باشد، گزینه‌های کپی و ویرایش نمایش داده نمی‌شوند.
 */
@Composable
fun MessageMenu(
    selectedCount: Int,                    // تعداد پیام‌های انتخاب‌شده
    show: Boolean,                         // وضعیت نمایش منو
    onDismiss: () -> Unit,                     // بستن منو
    onDeleteForMe: () -> Unit,                 // حذف فقط برای من
    onDeleteForEveryone: () -> Unit,           // حذف برای همه
    onEdit: () -> Unit = {},                   // ویرایش متن پیام (فقط برای یک پیام)
    onCopy: () -> Unit = {}                    // کپی متن پیام
) {
    // When hidden, the dialog leaves the composition entirely instead of rendering invisibly.
    if (!show) return // اگر باید نمایش داده نشود، چیزی رندر نکن

    // The action buttons never call onDismiss themselves, so the caller must set show to false
    // after handling one. Copy and edit appear only when exactly one message is selected; zero or
    // any other count shows just the two delete options. Tapping outside and the close button both
    // go to onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss, // با کلیک خارج از دیالوگ بسته شود

        // دکمه‌های وسط (کپی، ویرایش، حذف‌ها)
        confirmButton = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                // اگر فقط یک پیام انتخاب شده باشد، امکان کپی و ویرایش فعال میشه
                if (selectedCount == 1) {
                    // دکمه کپی
                    TextButton(onClick = onCopy) { Text("کپی پیام") }

                    // دکمه ویرایش
                    TextButton(onClick = onEdit) { Text("ویرایش پیام") }
                }
                // حذف فقط برای من
                TextButton(onClick = onDeleteForMe) { Text("حذف برای من") }

                // حذف برای همه
                TextButton(onClick = onDeleteForEveryone) { Text("حذف برای همه") }
            }
        },

        // دکمه پایین (بستن منو)
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("بستن") }
        },

        // عنوان (تعداد پیام‌های انتخاب‌شده)
        title = {
            Text(
                text = "$selectedCount پیام انتخاب شده",
                color = Color.White
            )
        },

        // متن دیالوگ
        text = { Text("یک گزینه را انتخاب کنید") },
    )
}
