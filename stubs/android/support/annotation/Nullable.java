// Stand-in for the support library's @Nullable annotation, which only Google's own repository serves.
package android.support.annotation;

public @interface Nullable {
}
