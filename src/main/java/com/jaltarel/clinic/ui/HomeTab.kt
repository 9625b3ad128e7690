package com.jaltarel.clinic.ui

import androidx.compose.ui.graphics.vector.ImageVector

// تبويب في الشاشة الرئيسة: عنوان وأيقونة ومسار ونص يظهر حين لا توجد بيانات.
internal data class HomeTab(val title: String, val icon: ImageVector, val path: String, val emptyText: String)
