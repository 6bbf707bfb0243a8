// Stand-in for androidx.work.ExistingWorkPolicy (AndroidX WorkManager, served only from Google's Maven repository).
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE, KEEP, APPEND, APPEND_OR_REPLACE
}
