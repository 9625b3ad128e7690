package com.jaltarel.clinic.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.jaltarel.clinic.R

// كحلي — اللون الأساس في السمة الفاتحة ولون النص فوق الألوان في الداكنة.
val Navy = Color(0xFF0B1B33)
// كحلي النص على الخلفية والأسطح في السمة الفاتحة.
val NavyText = Color(0xFF16233F)
// ذهبي — اللون الأساس في السمة الداكنة.
val Gold = Color(0xFFE0B050)
// ذهبي فاتح — اللون الثانوي في السمة الداكنة.
val GoldLight = Color(0xFFEBC06A)
// ذهبي عميق — اللون الثانوي في السمة الفاتحة.
val GoldDark = Color(0xFFB8862B)

// خلفية السمة الفاتحة ولون النص في الداكنة.
val Cream = Color(0xFFF5EFE3)
val Emerald = Color(0xFF0B8A6F)
// أخضر طبي — اللون الثالث في السمة الفاتحة.
val MedGreen = Color(0xFF007050)

// نص ثانوي على الأسطح المتغيّرة في السمة الفاتحة.
val SecondaryText = Color(0xFF5A6474)

// خطا Cairo وIBM Plex Sans Arabic بأوزانهما.
val CairoFamily: FontFamily = FontFamily(
    Font(R.font.cairo_regular, FontWeight.Normal),
    Font(R.font.cairo_bold, FontWeight.Bold),
    Font(R.font.plex_arabic_regular, FontWeight.Medium),
    Font(R.font.plex_arabic_bold, FontWeight.SemiBold),
)

/**
 * In light mode navy is primary with white over it, and text on the cream background and white
 * surfaces uses NavyText rather than Navy.
 */
private val LightColors = lightColorScheme(
    primary = Navy,
    onPrimary = Color.White,
    secondary = GoldDark,
    onSecondary = Color.White,
    tertiary = MedGreen,
    onTertiary = Color.White,
    background = Cream,
    onBackground = NavyText,
    surface = Color.White,
    onSurface = NavyText,
    surfaceVariant = Color(0xFFEFE7D5),
    onSurfaceVariant = SecondaryText,
    outline = Color(0xFFD8CDB4),
)

// نظير داكن: الذهبي هو «الأساس» والكحلي نصّ فوقه.
private val DarkColors = darkColorScheme(
    primary = Gold,
    onPrimary = Navy,
    secondary = GoldLight,
    onSecondary = Navy,
    tertiary = Color(0xFF3EC6A7),
    onTertiary = Navy,
    background = Color(0xFF0A1424),
    onBackground = Cream,
    surface = Color(0xFF12233F),
    onSurface = Cream,
    surfaceVariant = Color(0xFF1B2F52),
    onSurfaceVariant = Color(0xFFC9CFDB),
    outline = Color(0xFF33496E),
)

// مقياس أنواع بخط Cairo.
private val AppTypography = Typography(
    displaySmall = TextStyle(fontFamily = CairoFamily, fontWeight = FontWeight.Bold, fontSize = 30.sp),
    headlineSmall = TextStyle(fontFamily = CairoFamily, fontWeight = FontWeight.Bold, fontSize = 22.sp),
    titleLarge = TextStyle(fontFamily = CairoFamily, fontWeight = FontWeight.Bold, fontSize = 20.sp),
    titleMedium = TextStyle(fontFamily = CairoFamily, fontWeight = FontWeight.SemiBold, fontSize = 16.sp),
    bodyLarge = TextStyle(fontFamily = CairoFamily, fontSize = 16.sp),
    bodyMedium = TextStyle(fontFamily = CairoFamily, fontSize = 14.sp),
    bodySmall = TextStyle(fontFamily = CairoFamily, fontSize = 12.sp),
    labelLarge = TextStyle(fontFamily = CairoFamily, fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
)

/**
 * dark defaults to the system setting read at composition; passing it explicitly forces one scheme
 * regardless of the device.
 */
@Composable
fun JaltarelClinicTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Font weight picks the file: SemiBold styles (titleMedium, labelLarge) resolve to the Plex
    // Arabic bold font and Medium to Plex regular, so only Normal and Bold text renders in Cairo.
    MaterialTheme(
        colorScheme = if (dark) DarkColors else LightColors,
        typography = AppTypography,
        content = content,
    )
}
