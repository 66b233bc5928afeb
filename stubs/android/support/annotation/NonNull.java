// Stand-in for android.support.annotation.NonNull (Android support-annotations library).
package android.support.annotation;

public @interface NonNull {
}
