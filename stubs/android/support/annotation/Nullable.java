// Stand-in for android.support.annotation.Nullable (Android support-annotations library).
package android.support.annotation;

public @interface Nullable {
}
