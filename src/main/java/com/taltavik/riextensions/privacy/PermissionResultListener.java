/*
 * Callback that receives a permission request's code, the permissions asked, and their matching
 * grant results.
 */
package com.taltavik.riextensions.privacy;

/**
 * Told the result of a runtime permission request.
 */
public interface PermissionResultListener {

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
