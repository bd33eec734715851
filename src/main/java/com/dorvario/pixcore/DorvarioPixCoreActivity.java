package com.dorvario.pixcore;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.callbacks.Callback;

/**
 * Activity base of the screens that read or write pictures and videos; asks for the storage
 * permission on their behalf.
 */
public abstract class DorvarioPixCoreActivity extends DorvarioCoreActivity {

    /**
     * Picks this request's answer out of all permission results the activity receives.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 4322;

    /**
     * Held only while a request waits; cleared when its answer arrives.
     */
    private Callback onStorageGranted, onStorageDenied;

    /**
     * Returns true when the storage permission is already held; the callbacks are then not called.
     * Otherwise the permission is asked for and one of the callbacks is called once with the answer.
     * A later request replaces the callbacks of one still waiting.
     */
    public boolean requestStoragePermission(Callback onGranted, @Nullable Callback onDenied) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        onStorageGranted = onGranted;
        onStorageDenied = onDenied;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super first, so other request codes still reach the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return;
        }
        // An empty result means the request was interrupted, which counts as a refusal.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        Callback callback = granted ? onStorageGranted : onStorageDenied;
        onStorageGranted = null;
        // Cleared before the call, so a callback that asks again keeps its new callbacks.
        onStorageDenied = null;
        // onDenied may be null; a refusal then calls nothing.
        if (callback != null) {
            callback.call();
        }
    }
}
