// Stand-in for androidx.work.NetworkType (AndroidX WorkManager, served only from Google's Maven repository).
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED
}
